/* Stand-in flow: the RoleID of the user's profile in standin/UserProfile.json; no output for a user without one. */
package com.transform.flow.samlgetroleidbyuseridfromuserprofile;

import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

import standin.Json;

public class SAMLGetRoleIdByUserIdFromUserProfile implements MessageFlow {
	@SuppressWarnings("unchecked")
	public Object[] run(Object[] args, TransformContext cxt) {
		for (DataObject row : (List<DataObject>) Json.data("UserProfile")) {
			if (row.getField("UserID").equals(args[0])) {
				return new Object[] { row.getField("RoleID") };
			}
		}
		return new Object[0];
	}
}
