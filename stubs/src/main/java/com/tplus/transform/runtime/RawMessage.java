/* Stand-in for the flow runtime's raw message: bytes with named properties. */
package com.tplus.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

import com.tplus.transform.runtime.collection.StringList;

public interface RawMessage {
	byte[] getAsBytes() throws TransformException;

	String getAsString() throws TransformException, IOException;

	InputStream getInputStream() throws IOException;

	Object getProperty(String name);

	void setProperty(String name, Object value);

	StringList getPropertyNames();

	int getPropertyCount();

	/** The content in its own form; bytes unless the message holds another kind. */
	default Object getAsObject() throws TransformException {
		return getAsBytes();
	}

	default void addAttachment(String name, RawMessage attachment) {
		throw new UnsupportedOperationException("No attachments on " + getClass().getSimpleName());
	}
}
