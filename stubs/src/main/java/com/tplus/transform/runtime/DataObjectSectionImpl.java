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
}
