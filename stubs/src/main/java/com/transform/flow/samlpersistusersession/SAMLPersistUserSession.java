/*
 * Stand-in flow: stores a user session (UserID, Token, RoleID, ActiveUntil) in the stand-in store under
 * "UserSession", and its user under the token as UserLogin does.
 */
package com.transform.flow.samlpersistusersession;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

import standin.Store;

public class SAMLPersistUserSession implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		DataObject session = new DataObjectImpl();
		session.setField("UserID", args[0]);
		session.setField("Token", args[1]);
		session.setField("RoleID", args[2]);
		session.setField("ActiveUntil", args[3]);
		Store.add("UserSession", session);
		Store.put("UserSession:" + args[1], args[0]);
		return new Object[0];
	}
}
