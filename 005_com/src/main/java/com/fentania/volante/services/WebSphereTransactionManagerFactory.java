/*
 * Obtains the WebSphere JTA TransactionManager by loading IBM's factory class through reflection
 * and calling its static no-argument getTransactionManager. Any failure is logged and reported as
 * a NamingException.
 */
package com.fentania.volante.services;

import com.tplus.transform.lang.ExceptionUtil;
import com.tplus.transform.util.log.Log;
import com.tplus.transform.util.log.LogFactory;
import com.cyrilin.component.server.transaction.TransactionManagerFactory;

import java.util.Properties;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public class WebSphereTransactionManagerFactory implements TransactionManagerFactory {

    private int version;

    protected static Log log = LogFactory.getLog(WebSphereTransactionManagerFactory.class);

    public TransactionManager getTransactionManager(Properties properties) throws NamingException {

        Class factoryClass = null;

        try {
            // If the class is absent, the trace is printed and factoryClass stays null. getMethod
            // below then throws a NullPointerException, which the outer catch turns into the
            // NamingException.
            try {
                factoryClass = Class.forName("com.ibm.tx.jta.TransactionManagerFactory");
                version = 8;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // invoke with a null target calls the static method, and the null argument array
            // counts as no arguments.
            return (TransactionManager) factoryClass.getMethod("getTransactionManager").invoke(null, null);


        } catch (Exception e) {
            System.out.println("Exception Message is " + e.getMessage());
            log.error("Could not obtain WebSphere JTSXA instance");
            log.error("[Exception:" + e.toString() +" ], Root Cause: "+ e.getCause()+" Stack Trace:"+ExceptionUtil.toTraceString(e));
            throw new NamingException("Could not obtain WebSphere JTSXA instance");
        }

    }
}
