/* Stand-in for the flow runtime's binary value: bytes. */
package com.tplus.transform.runtime;

public class Binary implements java.io.Serializable {
	private final byte[] bytes;

	public Binary(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getAsBytes() {
		return bytes;
	}
}
