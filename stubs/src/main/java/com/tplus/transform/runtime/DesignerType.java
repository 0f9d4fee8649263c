/* Stand-in for the flow runtime's designer types of fields. */
package com.tplus.transform.runtime;

public class DesignerType {
	public static final DesignerType DESIGNER_STRING_TYPE = new DesignerType("String");
	public static final DesignerType DESIGNER_BINARY_TYPE = new DesignerType("Binary");
	public static final DesignerType DESIGNER_RAW_MESSAGE_TYPE = new DesignerType("RawMessage");
	public static final DesignerType DESIGNER_SECTION_TYPE = new DesignerType("Section");
	public static final DesignerType DESIGNER_OBJECT_TYPE = new DesignerType("Object");

	private final String name;

	private DesignerType(String name) {
		this.name = name;
	}

	static DesignerType of(Object value) {
		if (value instanceof String) {
			return DESIGNER_STRING_TYPE;
		}
		if (value instanceof byte[]) {
			return DESIGNER_BINARY_TYPE;
		}
		if (value instanceof RawMessage) {
			return DESIGNER_RAW_MESSAGE_TYPE;
		}
		if (value instanceof DataObjectSection) {
			return DESIGNER_SECTION_TYPE;
		}
		return DESIGNER_OBJECT_TYPE;
	}

	public String toString() {
		return name;
	}
}
