/* Stand-in for the flow runtime's section: an ordered list of data objects. */
package com.tplus.transform.runtime;

import java.util.List;

public interface DataObjectSection extends List<DataObject> {
	int getElementCount();

	DataObject getElement(int index);

	void addElement(DataObject element);

	void reset();

	Object clone();

	String toXMLString();
}
