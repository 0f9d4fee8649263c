/*
 * Stand-in for the flow runtime's data object: fields in the order their meta info gives; a field
 * set under a new name is added at the end.
 */
package com.tplus.transform.runtime;

import java.util.ArrayList;
import java.util.List;

public class DataObjectImpl implements DataObject {
	private final DataObjectMetaInfo metaInfo;
	private final List<Object> values = new ArrayList<>();
	private final java.util.Map<String, Object> properties = new java.util.LinkedHashMap<>();

	public DataObjectImpl() {
		this(new DataObjectMetaInfo("DataObject"));
	}

	public DataObjectImpl(DataObjectMetaInfo metaInfo) {
		this.metaInfo = metaInfo;
		for (int i = 0; i < metaInfo.getFieldCount(); i++) {
			values.add(null);
		}
	}

	public Object getField(int index) {
		return values.get(index);
	}

	public Object getField(String name) {
		int index = getFieldIndex(name);
		return index < 0 ? null : values.get(index);
	}

	public void setField(int index, Object value) {
		values.set(index, value);
	}

	public void setField(String name, Object value) {
		int index = getFieldIndex(name);
		if (index < 0) {
			metaInfo.addField(new FieldMetaInfo(name, DesignerType.of(value), false));
			values.add(value);
		} else {
			values.set(index, value);
		}
	}

	public int getFieldCount() {
		return values.size();
	}

	public String getFieldName(int index) {
		return metaInfo.getFieldMetaInfo(index).getName();
	}

	public int getFieldIndex(String name) {
		return metaInfo.getFieldIndex(name);
	}

	public DataObjectSection getSection(String name) {
		Object value = getField(name);
		if (value == null) {
			value = new DataObjectSectionImpl();
			setField(name, value);
		}
		return (DataObjectSection) value;
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	public DesignerType getFieldDesignerType(int index) {
		return metaInfo.getFieldMetaInfo(index).getDesignerType();
	}

	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		String tag = metaInfo.getName();
		sb.append('<').append(tag).append('>');
		for (int i = 0; i < values.size(); i++) {
			String name = getFieldName(i);
			Object value = values.get(i);
			if (value == null) {
				continue;
			}
			sb.append('<').append(name).append('>');
			if (value instanceof DataObjectSection) {
				for (DataObject element : (DataObjectSection) value) {
					sb.append(element.toXMLString());
				}
			} else if (value instanceof DataObject) {
				sb.append(((DataObject) value).toXMLString());
			} else {
				sb.append(escape(value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value)));
			}
			sb.append("</").append(name).append('>');
		}
		return sb.append("</").append(tag).append('>').toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A copy with its own fields, holding the same values. */
	public Object clone() {
		FieldMetaInfo[] fields = new FieldMetaInfo[metaInfo.getFieldCount()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = metaInfo.getFieldMetaInfo(i);
		}
		DataObjectImpl copy = new DataObjectImpl(new DataObjectMetaInfo(metaInfo.getName(), fields));
		for (int i = 0; i < values.size(); i++) {
			copy.values.set(i, values.get(i));
		}
		return copy;
	}

	/** The XML tag of this object: the name of its meta info. */
	public String getRootXMLTag() {
		return metaInfo.getName();
	}

	public void setNull(String name) {
		setField(name, null);
	}

	/** A stand-in data object is never nested under another: it is its own root. */
	public DataObject getRootDataObject() {
		return this;
	}

	/** Properties carried beside the fields (not part of the XML). */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public String toString() {
		return toXMLString();
	}
}
