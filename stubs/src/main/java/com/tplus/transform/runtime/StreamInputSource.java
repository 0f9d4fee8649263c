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

	public synchronized byte[] getAsBytes() throws IOException {
		if (bytes == null) {
			bytes = in.readAllBytes();
			if (close) {
				in.close();
			}
		}
		return bytes;
	}

	public String getAsString() throws IOException {
		return new String(getAsBytes(), encoding);
	}
}
