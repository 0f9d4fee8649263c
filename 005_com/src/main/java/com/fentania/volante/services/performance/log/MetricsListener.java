package com.fentania.volante.services.performance.log;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Opens the metrics writers when the servlet context starts so they are ready by the time they are used.
 */
public class MetricsListener implements ServletContextListener {
    /**
     * Opens Thread.csv, SystemStats.csv and SummaryStats.csv at startup, so their headers are
     * written before any data. CamelStats.csv is not opened here.
     */
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        LogTimeBean.getFileWrite();
        LogTimeBean.getStatsFileWriter();
        LogTimeBean.getSummaryFileWriter();
    }

    public void contextDestroyed(ServletContextEvent servletContextEvent) {

    }
}
