/* Stand-in for the flow PeristEncryptedInstructionData: stores its arguments under its name in the store. */
package com.transform.flow.peristencryptedinstructiondata;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class PeristEncryptedInstructionData implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		standin.Store.add("PeristEncryptedInstructionData", args);
		return new Object[0];
	}
}
