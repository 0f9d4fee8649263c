/* Stand-in for the flow GetUserSessionByToken: user and role of the session that UserLogin stored under a token (nulls for none). */
package com.transform.flow.getusersessionbytoken;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.transform.flow.getroleidfromuserid.GetRoleIDFromUserID;

import standin.Store;

public class GetUserSessionByToken implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Object userId = Store.get("UserSession:" + args[0]);
		Object roleId = userId == null ? null : new GetRoleIDFromUserID().run(new Object[] { userId }, new TransformContextImpl())[0];
		return new Object[] { userId, roleId };
	}
}
