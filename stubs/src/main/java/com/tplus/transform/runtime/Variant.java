/* Stand-in for the flow runtime's variant value: any value, given as text by toText(). */
package com.tplus.transform.runtime;

public class Variant {
	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public String toText() {
		return value == null ? null : String.valueOf(value);
	}
}
