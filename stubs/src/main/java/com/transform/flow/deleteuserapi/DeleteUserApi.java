/* Stand-in for the flow DeleteUserApi: deletes the body's UserID from USERROLEASSOCIATION and USERPROFILE of jdbc/VolPayDB; an id without a profile fails with 404. */
package com.transform.flow.deleteuserapi;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.transform.internal.responsemessage.ResponseMessageNormalizedObject;

import standin.Db;

public class DeleteUserApi implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Object id = ((DataObject) args[0]).getField("UserID");
		Db.update("DELETE FROM USERROLEASSOCIATION WHERE USER_ID = ?", id);
		if (Db.update("DELETE FROM USERPROFILE WHERE USERID = ?", id) == 0) {
			TransformException e = new TransformException("User " + id + " not found");
			e.setProperty("response.code", "404");
			throw e;
		}
		return new Object[] { new ResponseMessageNormalizedObject("User " + id + " deleted") };
	}
}
