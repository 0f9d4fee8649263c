/* Stand-in flow: the RoleID of the user's profile (USERPROFILE of jdbc/VolPayDB, as GetRoleIDFromUserID reads it); no output for a user without one. */
package com.transform.flow.samlgetroleidbyuseridfromuserprofile;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.transform.flow.getroleidfromuserid.GetRoleIDFromUserID;

public class SAMLGetRoleIdByUserIdFromUserProfile implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Object role = new GetRoleIDFromUserID().run(args, cxt)[0];
		return role == null ? new Object[0] : new Object[] { role };
	}
}
