/* Stand-in for the flow ACHUserLogin: the login of the flow UserLogin. */
package com.transform.flow.achuserlogin;

import java.rmi.RemoteException;

import javax.naming.NamingException;

import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class ACHUserLogin implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException, RemoteException {
		try {
			return LookupContextFactory.getLookupContext().lookupMessageFlow("UserLogin").run(args, cxt);
		} catch (NamingException e) {
			throw new TransformException(e);
		}
	}
}
