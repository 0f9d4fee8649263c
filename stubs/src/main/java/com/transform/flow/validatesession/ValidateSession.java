/* Stand-in for the flow ValidateSession: whether a token has a session that UserLogin stored, with its role and user. */
package com.transform.flow.validatesession;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.transform.flow.getroleidfromuserid.GetRoleIDFromUserID;

import standin.Store;

public class ValidateSession implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Object userId = Store.get("UserSession:" + args[0]);
		Object roleId = userId == null ? null : new GetRoleIDFromUserID().run(new Object[] { userId }, new TransformContextImpl())[0];
		return new Object[] { userId != null, roleId, userId };
	}
}
