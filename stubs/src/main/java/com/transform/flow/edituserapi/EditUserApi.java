/* Stand-in for the flow EditUserApi: stores the user id and body as "EditUserApi" and answers that the user was updated. */
package com.transform.flow.edituserapi;

import java.util.Arrays;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.transform.internal.responsemessage.ResponseMessageNormalizedObject;

import standin.Store;

public class EditUserApi implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		Store.add("EditUserApi", Arrays.asList(args));
		return new Object[] { new ResponseMessageNormalizedObject("User " + args[0] + " updated") };
	}
}
