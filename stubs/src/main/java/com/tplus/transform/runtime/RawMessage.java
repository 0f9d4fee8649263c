/* Stand-in for the flow runtime's raw message: bytes with named properties. */
package com.tplus.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

import com.tplus.transform.runtime.collection.StringList;

public interface RawMessage {
	byte[] getAsBytes() throws TransformException;

	String getAsString() throws TransformException;

	InputStream getInputStream() throws IOException;

	Object getProperty(String name);

	void setProperty(String name, Object value);

	StringList getPropertyNames();

	int getPropertyCount();
}
