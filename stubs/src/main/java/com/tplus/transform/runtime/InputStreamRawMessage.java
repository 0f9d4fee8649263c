/*
 * Stand-in for the flow runtime's raw message over a stream that a subclass opens; the stream is
 * opened once, and its bytes are kept when read.
 */
package com.tplus.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamRawMessage extends AbstractRawMessage implements java.io.Serializable {
	private final boolean close;
	private transient InputStream stream;
	private byte[] bytes;

	public InputStreamRawMessage(boolean close) {
		this.close = close;
	}

	protected abstract InputStream createStream() throws IOException;

	public synchronized InputStream getAsStream() throws IOException {
		if (stream == null) {
			stream = createStream();
		}
		return stream;
	}

	public synchronized byte[] getAsBytes() throws TransformException {
		if (bytes == null) {
			try {
				bytes = getAsStream().readAllBytes();
				if (close) {
					stream.close();
				}
			} catch (IOException e) {
				throw new TransformException("Cannot read the stream", e);
			}
		}
		return bytes;
	}
}
