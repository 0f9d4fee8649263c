/* Stand-in for the flow AssignPermissionToAvailableRoles: records each call in the stand-in store. */
package com.transform.flow.assignpermissiontoavailableroles;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Store;

public class AssignPermissionToAvailableRoles implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Store.add("AssignPermissionToAvailableRoles", System.currentTimeMillis());
		return new Object[0];
	}
}
