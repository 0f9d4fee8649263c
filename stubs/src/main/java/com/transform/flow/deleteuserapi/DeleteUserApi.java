/* Stand-in for the flow DeleteUserApi: stores the body's UserID as "DeleteUserApi"; an id not in the stand-in users fails with 404. */
package com.transform.flow.deleteuserapi;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.formula.SectionFunctions;
import com.transform.internal.responsemessage.ResponseMessageNormalizedObject;

import standin.Json;
import standin.Store;

public class DeleteUserApi implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Object id = ((DataObject) args[0]).getField("UserID");
		if (SectionFunctions.secFindFieldWithValue((DataObjectSection) Json.data("users"), "UserID", id).isEmpty()) {
			TransformException e = new TransformException("User " + id + " not found");
			e.setProperty("response.code", "404");
			throw e;
		}
		Store.add("DeleteUserApi", id);
		return new Object[] { new ResponseMessageNormalizedObject("User " + id + " deleted") };
	}
}
