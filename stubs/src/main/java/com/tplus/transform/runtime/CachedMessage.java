/* Stand-in for the flow runtime's in-out raw message: a buffer that a flow writes and its caller reads. */
package com.tplus.transform.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CachedMessage extends AbstractRawMessage {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public CachedMessage(String encoding) {
		if (encoding != null) {
			this.encoding = encoding;
		}
	}

	public OutputStream getOutputStream() {
		return buffer;
	}

	public byte[] getAsBytes() {
		return buffer.toByteArray();
	}

	public InputStream getAsStream() {
		return new ByteArrayInputStream(getAsBytes());
	}
}
