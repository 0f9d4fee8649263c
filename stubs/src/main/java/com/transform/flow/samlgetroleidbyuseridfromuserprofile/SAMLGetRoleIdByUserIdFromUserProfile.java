/* Stand-in flow: the RoleID of the user's profile (USERPROFILE of jdbc/VolPayDB); no output for a user without one. */
package com.transform.flow.samlgetroleidbyuseridfromuserprofile;

import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Db;

public class SAMLGetRoleIdByUserIdFromUserProfile implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		List<DataObject> rows = Db.query("UserProfile", "SELECT ROLEID FROM USERPROFILE WHERE USERID = ?", args[0]);
		return rows.isEmpty() ? new Object[0] : new Object[] { rows.get(0).getField(0) };
	}
}
