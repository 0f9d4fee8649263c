/*
 * Stand-in for WebSphere's transaction manager factory: hands out the Narayana JTA transaction
 * manager, its object store kept in the temporary folder unless set otherwise.
 */
package com.ibm.tx.jta;

import java.io.File;

import javax.transaction.TransactionManager;

public class TransactionManagerFactory {
	public static TransactionManager getTransactionManager() {
		String store = new File(System.getProperty("java.io.tmpdir"), "narayana-object-store").getPath();
		if (System.getProperty("ObjectStoreEnvironmentBean.objectStoreDir") == null) {
			System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", store);
			System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", store);
		}
		return com.arjuna.ats.jta.TransactionManager.transactionManager();
	}
}
