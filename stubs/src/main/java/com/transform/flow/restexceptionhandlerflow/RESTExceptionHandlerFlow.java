/* Stand-in for the flow RESTExceptionHandlerFlow: the error body (code, message, operation) as JSON, or XML for type xml. */
package com.transform.flow.restexceptionhandlerflow;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Json;

public class RESTExceptionHandlerFlow implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		DataObject error = new DataObjectImpl(new DataObjectMetaInfo("error"));
		error.setField("code", args[2]);
		error.setField("message", args[0]);
		error.setField("operation", args[1]);
		return new Object[] { "xml".equals(args[3]) ? error.toXMLString() : Json.write(error) };
	}
}
