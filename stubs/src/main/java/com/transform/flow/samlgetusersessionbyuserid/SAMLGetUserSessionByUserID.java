/*
 * Stand-in flow: whether the user has a stored session ("UserSession" in the stand-in store) and,
 * if so, the token of the latest one.
 */
package com.transform.flow.samlgetusersessionbyuserid;

import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

import standin.Store;

public class SAMLGetUserSessionByUserID implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		List<Object> sessions = Store.records("UserSession");
		for (int i = sessions.size() - 1; i >= 0; i--) {
			DataObject session = (DataObject) sessions.get(i);
			if (session.getField("UserID").equals(args[0])) {
				return new Object[] { Boolean.TRUE, session.getField("Token") };
			}
		}
		return new Object[] { Boolean.FALSE };
	}
}
