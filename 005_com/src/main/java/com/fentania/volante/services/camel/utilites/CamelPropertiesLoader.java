/*
 * Keeps one static string map of Camel tuning settings, seeded with six defaults when the class
 * loads and then overlaid by loadAll with the properties file chosen for a scope. loadAll reads
 * that file through the context held by ServletContextAccessor, so that context must be set first.
 * Any failure restores the defaults and logs why, and the whole map is then logged.
 */
package com.fentania.volante.services.camel.utilites;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public final class CamelPropertiesLoader {

    private static Integer DEFALUT_REDELIVERY_ATTEMPTS = 3;
    private static Integer DEFAULT_THREADPOOL = 10;
    private static int DEFAULT_POOLSIZE = 4;
    private static int DEFAULT_MAXQUEUESIZE = -1;
    private static int DEFAULT_MAXPOOLSIZE = 8;
    private static int DEFAULT_DELAY = 1000;

    /**
     * Shared by every instance and static caller; file entries are added over the defaults and
     * stay until overwritten, since nothing removes keys.
     */
    private static HashMap<String, String> propertyMap = new HashMap<String, String>();

    static Logger log = Logger.getLogger(CamelPropertiesLoader.class.getName());

    static {
        // Seeding here lets getProperty return defaults even if loadAll never runs.
        loadDefalutMap();
    }

    public void loadAll(String scope) {
        ServletContext servletContext = null;
        Properties properties = new Properties();
        String value = null;

        try {
            servletContext = ServletContextAccessor.getCustomServletContext();

            String findFileName = resolveFileName(scope);
            if (findFileName != null) {
                // A missing resource gives a null stream, so load throws and control goes to the
                // default fallback.
                try (InputStream in = servletContext.getResourceAsStream("/WEB-INF/classes/" + findFileName)) {
                    properties.load(in);
                }

                Enumeration nameEnumeration = properties.propertyNames();
                while (nameEnumeration.hasMoreElements()) {
                    String propertyName = (String) nameEnumeration.nextElement();
                    value = properties.getProperty(propertyName);
                    // A file key matching a default, such as POOLSIZE=6, replaces the stored "4";
                    // other keys are added.
                    propertyMap.put(propertyName, value);
                }
            }

            log.info("Properties loaded successfully");
        } catch (Exception e) {
            // Rewrites only the six default keys; keys already copied from the file before the
            // failure stay.
            loadDefalutMap();
            log.error("Unable to complete loading properties. Setting up default values for all properties");
            log.error("Reason " + e.getMessage());
        }

        // log binding
        logPropertiesBinding();
    }

    private void logPropertiesBinding() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
            stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        }

        CommonFunctions.composeNonExchangeLog("PROPERTIES BINDING", stringBuilder.toString(), "ADDED");
    }

    /*
     * Add properties file name here in the event of a new module
     */
    public static String resolveFileName(String scope) {
        String fileName = null;

        // Any other scope, such as REST, gets the rest config; a null scope throws here, which
        // inside loadAll leads to the fallback.
        if (scope.equals("PAYMENT")) {
            fileName = "dev_paymentprocessing_config.properties";
        } else if (scope.equals("FILE")) {
            fileName = "dev_fileprocessing_config.properties";
        } else {
            fileName = "dev_rest_config.properties";
        }

        return fileName;
    }

    public static void loadDefalutMap() {
        propertyMap.put("REDELIVERY_ATTEMPTS", String.valueOf(DEFALUT_REDELIVERY_ATTEMPTS));
        propertyMap.put("THREADPOOL", String.valueOf(DEFAULT_THREADPOOL));
        propertyMap.put("POOLSIZE", String.valueOf(DEFAULT_POOLSIZE));
        propertyMap.put("MAXQUEUESIZE", String.valueOf(DEFAULT_MAXQUEUESIZE));
        propertyMap.put("MAXPOOLSIZE", String.valueOf(DEFAULT_MAXPOOLSIZE));
        propertyMap.put("DELAY", String.valueOf(DEFAULT_DELAY));
    }

    public static String getProperty(String property) {
        // Null for a key that is neither a default nor loaded from a file.
        return propertyMap.get(property);
    }
}
