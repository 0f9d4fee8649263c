/* Stand-in for the flow GetRoleIDFromUserID: the role of a user from the stand-in users. */
package com.transform.flow.getroleidfromuserid;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Json;

public class GetRoleIDFromUserID implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		for (DataObject user : (DataObjectSection) Json.data("users")) {
			if (user.getField("UserID").equals(args[0])) {
				return new Object[] { user.getField("RoleID") };
			}
		}
		return new Object[] { null };
	}
}
