/* Stand-in for the generated persistence manager of the ACH_AUDITABLE table. */
package com.transform.internal.ach_auditable;

import java.rmi.RemoteException;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public interface ACH_AUDITABLEPersistenceManager {
	void persistOrUpdate(DataObject object, TransformContext cxt) throws TransformException, RemoteException;
}
