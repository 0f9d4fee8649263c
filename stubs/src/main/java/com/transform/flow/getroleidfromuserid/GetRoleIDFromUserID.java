/* Stand-in for the flow GetRoleIDFromUserID: the role of a user's profile (USERPROFILE of jdbc/VolPayDB), null for none. */
package com.transform.flow.getroleidfromuserid;

import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Db;

public class GetRoleIDFromUserID implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		List<DataObject> rows = Db.query("UserProfile", "SELECT ROLEID FROM USERPROFILE WHERE USERID = ?", args[0]);
		return new Object[] { rows.isEmpty() ? null : rows.get(0).getField(0) };
	}
}
