/* Stand-in for the flow runtime's persistence manager of a normalized object's table. */
package com.tplus.transform.runtime;

import java.rmi.RemoteException;

public interface PersistenceManager {
	NormalizedObjectCollection findAll() throws TransformException, RemoteException;
}
