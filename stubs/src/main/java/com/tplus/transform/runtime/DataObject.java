/* Stand-in for the flow runtime's data object: named, ordered fields, sections and meta info. */
package com.tplus.transform.runtime;

public interface DataObject {
	Object getField(int index);

	Object getField(String name);

	void setField(int index, Object value);

	void setField(String name, Object value);

	int getFieldCount();

	String getFieldName(int index);

	int getFieldIndex(String name);

	DataObjectSection getSection(String name);

	DataObjectMetaInfo getMetaInfo();

	DesignerType getFieldDesignerType(int index);

	String toXMLString();

	Object clone();

	String getRootXMLTag();

	void setNull(String name);

	DataObject getRootDataObject();

	void setProperty(String name, Object value);
}
