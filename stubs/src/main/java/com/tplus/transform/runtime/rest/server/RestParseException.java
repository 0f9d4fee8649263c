/*
 * Stand-in for the flow runtime's REST body parse failure: an exception that is also a data object
 * (fields "message" and "exception", the parser's exception class), answered with status 400.
 */
package com.tplus.transform.runtime.rest.server;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.DesignerType;
import com.tplus.transform.runtime.TransformException;

public class RestParseException extends TransformException implements DataObject {
	private final DataObject data = new DataObjectImpl(new DataObjectMetaInfo("RestParseException"));

	public RestParseException(Exception cause) {
		super(cause.getMessage(), cause);
		data.setField("message", cause.getMessage());
		data.setField("exception", cause.getClass().getName());
		setProperty("response.code", "400");
	}

	public Object getField(int index) { return data.getField(index); }
	public Object getField(String name) { return data.getField(name); }
	public void setField(int index, Object value) { data.setField(index, value); }
	public void setField(String name, Object value) { data.setField(name, value); }
	public int getFieldCount() { return data.getFieldCount(); }
	public String getFieldName(int index) { return data.getFieldName(index); }
	public int getFieldIndex(String name) { return data.getFieldIndex(name); }
	public DataObjectSection getSection(String name) { return data.getSection(name); }
	public DataObjectMetaInfo getMetaInfo() { return data.getMetaInfo(); }
	public DesignerType getFieldDesignerType(int index) { return data.getFieldDesignerType(index); }
	public String toXMLString() { return data.toXMLString(); }
	public Object clone() { return data.clone(); }
	public String getRootXMLTag() { return data.getRootXMLTag(); }
	public void setNull(String name) { data.setNull(name); }
	public DataObject getRootDataObject() { return this; }
}
