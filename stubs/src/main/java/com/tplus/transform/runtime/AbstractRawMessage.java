/* Stand-in base of the flow runtime's raw messages: the properties and the text forms of the bytes. */
package com.tplus.transform.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.tplus.transform.runtime.collection.StringList;

public abstract class AbstractRawMessage implements RawMessage {
	private final Map<String, Object> properties = new LinkedHashMap<>();
	private final Map<String, RawMessage> attachments = new LinkedHashMap<>();
	protected String encoding = "UTF-8";

	public String getAsString() throws TransformException, IOException {
		return new String(getAsBytes(), encoding);
	}

	public InputStream getInputStream() throws IOException {
		try {
			return new ByteArrayInputStream(getAsBytes());
		} catch (TransformException e) {
			throw new IOException(e);
		}
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public StringList getPropertyNames() {
		return new StringList(properties.keySet());
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public void addAttachment(String name, RawMessage attachment) {
		attachments.put(name, attachment);
	}

	public RawMessage getAttachment(String name) {
		return attachments.get(name);
	}

	public String getEncoding() {
		return encoding;
	}

	public String toString() {
		try {
			return getAsString();
		} catch (TransformException | IOException e) {
			return super.toString();
		}
	}
}
