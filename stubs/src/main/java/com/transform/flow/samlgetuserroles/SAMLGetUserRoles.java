/* Stand-in flow: the user's roles (USERROLEASSOCIATION of jdbc/VolPayDB), as one list. */
package com.transform.flow.samlgetuserroles;

import java.util.ArrayList;
import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Db;

public class SAMLGetUserRoles implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		List<String> roles = new ArrayList<>();
		for (DataObject row : Db.query("UserRole", "SELECT ROLEID FROM USERROLEASSOCIATION WHERE USER_ID = ?", args[0])) {
			roles.add((String) row.getField(0));
		}
		return new Object[] { roles };
	}
}
