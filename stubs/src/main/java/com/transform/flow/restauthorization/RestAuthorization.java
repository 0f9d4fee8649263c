/* Stand-in for the flow RestAuthorization: whether a role's permissions hold the path and method, with the approval count. */
package com.transform.flow.restauthorization;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class RestAuthorization implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		for (DataObject permission : (DataObjectSection) args[3]) {
			if (permission.getField("RESOURCEPATH").equals(args[1]) && permission.getField("METHOD").equals(args[2])) {
				return new Object[] { true, permission.getField("APPROVALCOUNT") };
			}
		}
		return new Object[] { false, 0 };
	}
}
