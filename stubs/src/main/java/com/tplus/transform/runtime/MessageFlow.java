/* Stand-in for the flow runtime's message flow: a named flow run on arguments. */
package com.tplus.transform.runtime;

import java.rmi.RemoteException;

public interface MessageFlow {
	Object[] run(Object[] args, TransformContext cxt) throws TransformException, RemoteException;

	/** The flow's input fields, empty; a flow run on a data object gives its own. */
	default DataObject createInputDataObject() throws TransformException {
		throw new TransformException("The flow " + getClass().getSimpleName() + " takes no data object");
	}

	default DataObject run(DataObject input, TransformContext cxt) throws TransformException, RemoteException {
		throw new TransformException("The flow " + getClass().getSimpleName() + " takes no data object");
	}

	/** Runs the flow on a data object and gives its output with the errors raised, instead of throwing. */
	default Result run2(DataObject input, TransformContext cxt) throws RemoteException {
		try {
			return new Result(run(input, cxt), null);
		} catch (TransformException e) {
			return new Result(null, java.util.Collections.singletonList(e));
		}
	}
}
