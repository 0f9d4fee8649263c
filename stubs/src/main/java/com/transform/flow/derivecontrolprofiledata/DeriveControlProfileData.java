/* Stand-in for the flow DeriveControlProfileData: the control file of a payload: its name, size and instruction, named after the payload with the control profile code as extension. */
package com.transform.flow.derivecontrolprofiledata;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class DeriveControlProfileData implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			com.tplus.transform.runtime.RawMessage payload = (com.tplus.transform.runtime.RawMessage) args[0];
			com.tplus.transform.runtime.RawMessage control = new com.tplus.transform.runtime.StringInputSource(
					args[3] + "|" + payload.getAsBytes().length + "|" + args[1]);
			control.setProperty("volpay.ControlFileName", args[3] + "." + args[2]);
			return new Object[] { control };
		} catch (Exception e) {
			throw new TransformException("DeriveControlProfileData failed", e);
		}
	}
}
