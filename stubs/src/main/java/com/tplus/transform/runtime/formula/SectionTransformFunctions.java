/* Stand-in for the flow runtime's section transform functions (the members the project calls). */
package com.tplus.transform.runtime.formula;

import com.tplus.transform.runtime.DataObjectSection;

public final class SectionTransformFunctions {
	private SectionTransformFunctions() {
	}

	/** The elements of the section whose field has the value. */
	public static DataObjectSection secFind(DataObjectSection section, String field, Object value) {
		return SectionFunctions.secFindFieldWithValue(section, field, value);
	}
}
