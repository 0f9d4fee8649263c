/* Stand-in for the flow runtime's raw message over a stream, read once and kept. */
package com.tplus.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

public class StreamInputSource extends AbstractRawMessage {
	private final InputStream in;
	private final boolean close;
	private byte[] bytes;

	public StreamInputSource(InputStream in, boolean close) {
		this.in = in;
		this.close = close;
	}

	private synchronized byte[] read() throws IOException {
		if (bytes == null) {
			bytes = in.readAllBytes();
			if (close) {
				in.close();
			}
		}
		return bytes;
	}

	public byte[] getAsBytes() throws TransformException {
		try {
			return read();
		} catch (IOException e) {
			throw new TransformException("Cannot read the stream", e);
		}
	}

	public String getAsString() throws IOException {
		return new String(read(), encoding);
	}
}
