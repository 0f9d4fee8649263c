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

	/** The value of this type that the text stands for. */
	public Object parse(String text) throws TransformException {
		if (this == DESIGNER_BINARY_TYPE) {
			return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
		if (this == DESIGNER_RAW_MESSAGE_TYPE) {
			return new StringInputSource(text);
		}
		if (this == DESIGNER_SECTION_TYPE) {
			throw new TransformException("No text form for type " + name);
		}
		return text;
	}

	/** The text form of a value of this type. */
	public String format(Object value) throws TransformException {
		if (value instanceof byte[]) {
			return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
		}
		if (value instanceof RawMessage) {
			try {
				return ((RawMessage) value).getAsString();
			} catch (java.io.IOException e) {
				throw new TransformException(e);
			}
		}
		return value == null ? null : String.valueOf(value);
	}

	public String toString() {
		return name;
	}
}
