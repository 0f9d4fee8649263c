package com.fentania.volante.services;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Reads this application's processor name (context param SCOPE, as the Camel start-up does) and its Camel retry count
 * (context param CAMEL_RETRY_COUNT, 3 when absent) at start-up.
 */
public class ApplicationStartupListener implements ServletContextListener {

	private static String processor;
	private static int camelRetryCount = 3;

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		processor = servletContextEvent.getServletContext().getInitParameter("SCOPE");
		String retryCount = servletContextEvent.getServletContext().getInitParameter("CAMEL_RETRY_COUNT");
		if (retryCount != null) {
			camelRetryCount = Integer.parseInt(retryCount);
		}
	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}

	public static String getProcessor() {
		return processor;
	}

	public static int getCamelRetryCount() {
		return camelRetryCount;
	}
}
