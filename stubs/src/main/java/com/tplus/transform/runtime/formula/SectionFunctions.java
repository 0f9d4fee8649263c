/* Stand-in for the flow runtime's section formula functions (the members the project calls). */
package com.tplus.transform.runtime.formula;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.DataObjectSectionImpl;

public final class SectionFunctions {
	private SectionFunctions() {
	}

	/** A new section of the elements whose field has the value (compared as text; a null section gives none). */
	public static DataObjectSection secFindFieldWithValue(DataObjectSection section, String field, Object value) {
		DataObjectSection found = newSection();
		for (DataObject element : section == null ? newSection() : section) {
			Object own = element.getField(field);
			if (own == null ? value == null : value != null && String.valueOf(own).equals(String.valueOf(value))) {
				found.add(element);
			}
		}
		return found;
	}

	public static DataObjectSection newSection() {
		return new DataObjectSectionImpl();
	}
}
