/*
 * Runs on web application start: derives an application name from the context path, optionally
 * reinitialises log4j from a location found in JNDI under "java:comp/env/LOG4J_<name>", then
 * starts LoggingService for that name so the stored log configs apply on top. A failure in either
 * step is logged or printed and does not stop startup.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.util.log.Log;
import com.tplus.transform.util.log.LogFactory;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Log4jConfigurer;

public class LoggingStartupListener implements ServletContextListener
{

	/**
	 * Shared static name, "UNKNOWN" until contextInitialized sets it.
	 */
	static String APPLICATION_NAME = "UNKNOWN";
	protected static Log log = LogFactory.getLog( "volante.runtime.volpay.logging" );
	protected static Logger logger = LoggerFactory.getLogger(LoggingStartupListener.class);

	public static String getApplicationName() {
		return APPLICATION_NAME;
	}

	public static void setApplicationName(String applicationName) {
		APPLICATION_NAME = applicationName;

	}

	public  void contextInitialized(ServletContextEvent sce)
	{
		// Every slash is removed, so context path "/pay" gives "pay" and the root context gives an
		// empty name.
		setApplicationName(sce.getServletContext().getContextPath().replace("/", ""));
		log.debug("Setting Up Application Name as "+getApplicationName());
        try {
    		InitialContext context = new InitialContext();
    		// An unbound name makes lookup throw a NamingException, which is logged below, and the
    		// existing log4j setup is kept.
    		String log4j_location = (String) context.lookup("java:comp/env/LOG4J_"+getApplicationName());
			if (log4j_location != null) {
	    		// Spring resolves the location and throws FileNotFoundException when the file
	    		// cannot be found.
	    		Log4jConfigurer.initLogging(log4j_location);
	    		log.info("log4j-external:INFO Setting External Log4J location for Application "+getApplicationName()+": "+log4j_location);
	    		logger.info("slf4j-external:INFO Setting External Log4J location for Application "+getApplicationName()+": "+log4j_location);
	    		System.out.println("log4j-external:INFO Setting External Log4J location for Application "+getApplicationName()+": "+log4j_location);
			}
		} catch (NamingException ex) {
			log.warn("log4j-external:ERROR Failed to resolve JNDI for log4j location.");
			log.warn("log4j-external:ERROR NamingException: "+ex);
		} catch (FileNotFoundException ex) {
			log.warn("log4j-external:ERROR Failed to resolve JNDI for log4j location.");
			log.warn("log4j-external:ERROR FileNotFoundException: "+ex);
		}

        try {
                // Runs after the log4j file is loaded, so the stored configs override its levels
                // and appenders; it runs even when the JNDI step failed.
                LoggingService.initApplication(getApplicationName());
        } catch (TransformException e) {
                e.printStackTrace();
        } catch (NamingException e) {
                e.printStackTrace();
        } catch (RemoteException e) {
                e.printStackTrace();
        }
	}

	/**
	 * Nothing is undone on shutdown, so logger changes made at startup stay in place.
	 */
	public  void  contextDestroyed(ServletContextEvent sce)
	{

	}
}
