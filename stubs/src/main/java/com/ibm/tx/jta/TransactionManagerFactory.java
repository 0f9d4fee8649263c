/* Stand-in for WebSphere's transaction manager factory: hands out the Narayana JTA transaction manager. */
package com.ibm.tx.jta;

import javax.transaction.TransactionManager;

public class TransactionManagerFactory {
	public static TransactionManager getTransactionManager() {
		return com.arjuna.ats.jta.TransactionManager.transactionManager();
	}
}
