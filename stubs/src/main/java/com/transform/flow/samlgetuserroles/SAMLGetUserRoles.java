/* Stand-in flow: the user's roles (RoleID of each row of standin/UserRoles.json for the UserID), as one list. */
package com.transform.flow.samlgetuserroles;

import java.util.ArrayList;
import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

import standin.Json;

public class SAMLGetUserRoles implements MessageFlow {
	@SuppressWarnings("unchecked")
	public Object[] run(Object[] args, TransformContext cxt) {
		List<String> roles = new ArrayList<>();
		for (DataObject row : (List<DataObject>) Json.data("UserRoles")) {
			if (row.getField("UserID").equals(args[0])) {
				roles.add((String) row.getField("RoleID"));
			}
		}
		return new Object[] { roles };
	}
}
