/* Stand-in for the flow runtime's SPI that hands it the application server's transaction manager. */
package com.cyrilin.component.server.transaction;

import java.util.Properties;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public interface TransactionManagerFactory {
	TransactionManager getTransactionManager(Properties properties) throws NamingException;
}
