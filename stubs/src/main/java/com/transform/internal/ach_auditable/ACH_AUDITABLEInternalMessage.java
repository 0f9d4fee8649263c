/* Stand-in for the generated internal message of the ACH_AUDITABLE table: makes its normalized objects. */
package com.transform.internal.ach_auditable;

import java.rmi.RemoteException;

import com.tplus.transform.runtime.NormalizedObject;
import com.tplus.transform.runtime.TransformException;

public class ACH_AUDITABLEInternalMessage {
	public NormalizedObject createNormalizedObject() throws TransformException, RemoteException {
		return new ACH_AUDITABLENormalizedObject();
	}
}
