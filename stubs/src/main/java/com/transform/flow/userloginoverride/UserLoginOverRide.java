/* Stand-in for the flow UserLoginOverRide: the same as UserLogin. */
package com.transform.flow.userloginoverride;

import com.transform.flow.userlogin.UserLogin;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class UserLoginOverRide implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		return new UserLogin().run(args, cxt);
	}
}
