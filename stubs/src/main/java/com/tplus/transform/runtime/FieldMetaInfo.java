/* Stand-in for the flow runtime's field meta info: name, designer type, in-out flag. */
package com.tplus.transform.runtime;

public class FieldMetaInfo {
	private final String name;
	private final DesignerType designerType;
	private final boolean inOut;

	public FieldMetaInfo(String name, DesignerType designerType, boolean inOut) {
		this.name = name;
		this.designerType = designerType;
		this.inOut = inOut;
	}

	public String getName() {
		return name;
	}

	public DesignerType getDesignerType() {
		return designerType;
	}

	public boolean isInOut() {
		return inOut;
	}

	/** The field's design properties; "scope" is "inout" or "in". */
	public String getStringProperty(String name) {
		return "scope".equals(name) ? (inOut ? "inout" : "in") : null;
	}
}
