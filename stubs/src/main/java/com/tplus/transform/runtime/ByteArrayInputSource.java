/* Stand-in for the flow runtime's raw message over a byte array. */
package com.tplus.transform.runtime;

public class ByteArrayInputSource extends AbstractRawMessage {
	private final byte[] bytes;

	public ByteArrayInputSource(byte[] bytes) {
		this.bytes = bytes;
	}

	public ByteArrayInputSource(byte[] bytes, String encoding) {
		this.bytes = bytes;
		this.encoding = encoding;
	}

	public byte[] getAsBytes() {
		return bytes;
	}
}
