/* Stand-in flow: the UserID of the session stored with the token ("UserSession" in the stand-in store); no output for an unknown token. */
package com.transform.flow.getusersessionbytoken;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

import standin.Store;

public class GetUserSessionByToken implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		for (Object record : Store.records("UserSession")) {
			DataObject session = (DataObject) record;
			if (session.getField("Token").equals(args[0])) {
				return new Object[] { session.getField("UserID") };
			}
		}
		return new Object[0];
	}
}
