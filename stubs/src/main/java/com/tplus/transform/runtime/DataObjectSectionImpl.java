/* Stand-in for the flow runtime's section: an ordered list of data objects. */
package com.tplus.transform.runtime;

import java.util.ArrayList;

public class DataObjectSectionImpl extends ArrayList<DataObject> implements DataObjectSection {
	public int getElementCount() {
		return size();
	}

	public DataObject getElement(int index) {
		return get(index);
	}

	public void addElement(DataObject element) {
		add(element);
	}

	/** Empties the section. */
	public void reset() {
		clear();
	}

	/** The elements' XML one after another. */
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		for (DataObject element : this) {
			sb.append(element.toXMLString());
		}
		return sb.toString();
	}
}
