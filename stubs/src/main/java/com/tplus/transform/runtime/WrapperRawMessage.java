/* Stand-in for the flow runtime's raw message around an object; its bytes are the object's text. */
package com.tplus.transform.runtime;

import java.io.UnsupportedEncodingException;

public class WrapperRawMessage extends AbstractRawMessage {
	private final Object object;

	public WrapperRawMessage(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public Object getAsObject() {
		return object;
	}

	public byte[] getAsBytes() throws TransformException {
		try {
			return String.valueOf(object).getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new TransformException(e);
		}
	}
}
