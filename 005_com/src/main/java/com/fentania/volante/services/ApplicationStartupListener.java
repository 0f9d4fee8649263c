package com.fentania.volante.services;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the war's settings that the services read at run time: the processor this application
 * runs as (context param PROCESSOR) and the number of Camel redeliveries (context param
 * CAMEL_RETRY_COUNT, 3 when unset).
 */
public class ApplicationStartupListener implements ServletContextListener {

	static String processor;
	static int camelRetryCount = 3;
	static Logger log = LogManager.getLogger(ApplicationStartupListener.class.getName());

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext servletContext = sce.getServletContext();
		processor = servletContext.getInitParameter("PROCESSOR");
		String retryCount = servletContext.getInitParameter("CAMEL_RETRY_COUNT");
		if (retryCount != null) {
			camelRetryCount = Integer.parseInt(retryCount.trim());
		}
		log.info("Processor: " + processor + ", Camel retry count: " + camelRetryCount);
	}

	public void contextDestroyed(ServletContextEvent sce) {
	}

	public static String getProcessor() {
		return processor;
	}

	public static int getCamelRetryCount() {
		return camelRetryCount;
	}
}
