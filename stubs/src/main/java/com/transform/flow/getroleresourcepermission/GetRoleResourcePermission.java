/* Stand-in for the flow GetRoleResourcePermission: the REST resources a role may use, from the stand-in role permissions. */
package com.transform.flow.getroleresourcepermission;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Json;

public class GetRoleResourcePermission implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		DataObject permissions = (DataObject) Json.data("rolepermissions");
		return new Object[] { permissions.getFieldIndex((String) args[0]) < 0 ? null : permissions.getSection((String) args[0]) };
	}
}
