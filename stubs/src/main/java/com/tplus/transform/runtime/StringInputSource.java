/* Stand-in for the flow runtime's raw message over a string. */
package com.tplus.transform.runtime;

import java.nio.charset.StandardCharsets;

public class StringInputSource extends AbstractRawMessage {
	private final String text;

	public StringInputSource(String text) {
		this.text = text;
	}

	public byte[] getAsBytes() {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public String getAsString() {
		return text;
	}
}
