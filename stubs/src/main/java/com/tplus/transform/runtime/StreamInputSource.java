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

	public synchronized byte[] getAsBytes() throws TransformException {
		if (bytes == null) {
			try {
				bytes = in.readAllBytes();
				if (close) {
					in.close();
				}
			} catch (IOException e) {
				throw new TransformException("Cannot read the stream", e);
			}
		}
		return bytes;
	}
}
