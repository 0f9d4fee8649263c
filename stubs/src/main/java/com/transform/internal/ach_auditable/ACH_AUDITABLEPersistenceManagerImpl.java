/* Stand-in for the generated persistence manager of the ACH_AUDITABLE table: rows go to the stand-in store as "ACH_AUDITABLE". */
package com.transform.internal.ach_auditable;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformContext;

import standin.Store;

public class ACH_AUDITABLEPersistenceManagerImpl implements ACH_AUDITABLEPersistenceManager {
	public void persistOrUpdate(DataObject object, TransformContext cxt) {
		Store.add("ACH_AUDITABLE", object);
	}
}
