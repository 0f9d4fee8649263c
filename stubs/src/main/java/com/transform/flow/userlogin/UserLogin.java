/* Stand-in for the flow UserLogin: stores a new session for the body's UserId and answers the body, without its Password, with its SessionToken. */
package com.transform.flow.userlogin;

import java.util.UUID;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Store;

public class UserLogin implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		DataObject login = (DataObject) args[args.length - 1];
		String token = UUID.randomUUID().toString();
		Store.put("UserSession:" + token, login.getField("UserId"));
		login.setField("Password", null);
		login.setField("SessionToken", token);
		return new Object[] { login };
	}
}
