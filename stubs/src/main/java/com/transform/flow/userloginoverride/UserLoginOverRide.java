/* Stand-in for the flow UserLoginOverRide: the same as UserLogin. */
package com.transform.flow.userloginoverride;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.transform.flow.userlogin.UserLogin;

public class UserLoginOverRide implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		return new UserLogin().run(args, cxt);
	}
}
