/* Stand-in for the flow CheckJSONParseException: "true" when the exception's data names an exception of the JSON parser. */
package com.transform.flow.checkjsonparseexception;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class CheckJSONParseException implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		return new Object[] { String.valueOf(String.valueOf(((DataObject) args[0]).getField("exception")).startsWith("com.fasterxml.jackson.")) };
	}
}
