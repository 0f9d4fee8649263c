/* Stand-in for the flow runtime's message flow: a named flow run on arguments. */
package com.tplus.transform.runtime;

import java.rmi.RemoteException;

public interface MessageFlow {
	Object[] run(Object[] args, TransformContext cxt) throws TransformException, RemoteException;
}
