/* Stand-in for the flow runtime's meta info of a data object: its name and ordered fields. */
package com.tplus.transform.runtime;

import java.util.ArrayList;
import java.util.List;

public class DataObjectMetaInfo {
	private final String name;
	private final List<FieldMetaInfo> fields = new ArrayList<>();

	public DataObjectMetaInfo(String name, FieldMetaInfo... fields) {
		this.name = name;
		for (FieldMetaInfo field : fields) {
			this.fields.add(field);
		}
	}

	public String getName() {
		return name;
	}

	public int getFieldCount() {
		return fields.size();
	}

	public FieldMetaInfo getFieldMetaInfo(int index) {
		return fields.get(index);
	}

	public int getFieldIndex(String name) {
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	void addField(FieldMetaInfo field) {
		fields.add(field);
	}
}
