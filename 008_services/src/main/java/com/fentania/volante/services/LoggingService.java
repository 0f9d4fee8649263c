/*
 * Applies logger levels and appenders to log4j loggers for one application, reading them as
 * LogConfig records from the "LogConfigPM" persistence manager, and can reapply them later.
 * initApplication fixes the application name and runs init, which applies each record and keeps a
 * snapshot of every changed logger's prior state in originalConfigs. reloadApplication runs reload
 * on the same instance, which reapplies the current records and rebuilds that snapshot list. One
 * shared instance is kept and getInstance refuses a second application name, so initApplication
 * must run before reloadApplication. Appenders are resolved by name through a cache filled from
 * the loggers log4j already knows.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.NormalizedObjectCollection;
import com.tplus.transform.runtime.PersistenceManager;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.util.ListUtil;
import com.tplus.transform.util.StringUtils;
import com.tplus.transform.util.log.Log;
import com.tplus.transform.util.log.LogFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoggingService
{
    /**
     * Field names read from each LogConfig DataObject; CATEGORY is also the key used to match
     * records across loads.
     */
    public static final String APPLICATION_NAME = "ApplicationName";
    public static final String CATEGORY = "Category";
    public static final String LEVEL = "LogLevel";
    public static final String APPENDERS = "Appenders";
    public static final String LOG_CONFIG = "LogConfig";

    /**
     * Upper-case level names that toLevel accepts and that toLevelName writes back into snapshots.
     */
    public final static String TRACE = "TRACE";
    public final static String DEBUG = "DEBUG";
    public final static String INFO  = "INFO";
    public final static String WARN  = "WARN";
    public final static String ERROR = "ERROR";
    public final static String FATAL = "FATAL";
    public final static String OFF   = "OFF";

    /**
     * Single instance created by getInstance; it stays bound to the first application name it was
     * given.
     */
    static LoggingService loggingService;

    /**
     * Name passed to initApplication, reused by reloadApplication to reach the same instance.
     */
    private static String myAppName;
    private String appName;

    /**
     * Cache of appenders found by name in getAppender. A name keeps resolving even after its
     * appender has been detached from every logger, provided it was found once before.
     */
    Map<String, Appender> appenderBag = new HashMap<String, Appender>();

    /**
     * Pre-change snapshots, one per applied record of this application: the record with its level
     * and appender fields replaced by what the logger had before it was changed.
     */
    List<DataObject> originalConfigs = new ArrayList<DataObject>();

    protected static Log log =
        LogFactory.getLog( "volante.runtime.volpay.logging" );

    /**
     *  Initialises application logging
     *
     * @param appName - Application name
     * @throws NamingException
     * @throws TransformException
     * @throws RemoteException
     */
    public static void initApplication(String appName) throws NamingException, TransformException, RemoteException {
        myAppName = appName;
        getInstance(appName).init();
    }

    public static void reloadApplication() throws NamingException, TransformException, RemoteException {
        log.info("Reload Application :"+myAppName);
        // getInstance with the stored name returns the existing instance; a different name would
        // make it throw.
        getInstance(myAppName).reload();
    }


    public LoggingService(String appName) {
       this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void init()
    throws NamingException, TransformException, RemoteException
    {
        log.info("Initializing Logging Service");
        LookupContext lookupContext = LookupContextFactory.getLookupContext();
        PersistenceManager logConfigPM = lookupContext.lookupPersistenceManager("LogConfigPM");
        // Every call fetches all stored records afresh; records of other applications are filtered
        // out later, in applyLogConfig.
        NormalizedObjectCollection allConfigs = logConfigPM.findAll();
        // Clearing first means a repeated init rebuilds the snapshots from the loggers' current
        // state instead of adding a second set.
        originalConfigs.clear();
        applyLogConfigs(allConfigs, originalConfigs, true);
    }

    public void reload() throws NamingException, TransformException, RemoteException {
        log.info("Reload Logging Service");
        LookupContext lookupContext = LookupContextFactory.getLookupContext();
        PersistenceManager logConfigPM = lookupContext.lookupPersistenceManager("LogConfigPM");
        NormalizedObjectCollection allConfigs = logConfigPM.findAll();

        List<DataObject> lastAppliedConfigs = new ArrayList<DataObject>();
        // Compared against the snapshot list before it is replaced: a category present at the last
        // apply but absent from the current records counts as deleted.
        List<DataObject> deletedConfigs = findDeletedConfig(allConfigs, this.originalConfigs);

        // Apply all the new configurations
        applyLogConfigs(allConfigs, lastAppliedConfigs, true);

        // Log the deleted log configurations
        if(deletedConfigs.size() > 0){
            // With saveLastApplied false, applyLogConfigs only writes an info line per record. The
            // loggers of deleted categories keep their current settings, and those categories drop
            // out of originalConfigs.
            applyLogConfigs(deletedConfigs, lastAppliedConfigs, false);
        }

        // Keep the earliest original values for categories that were already configured
        for(int i=0 ; i< lastAppliedConfigs.size();i++){
            DataObject lastAppliedConfig = lastAppliedConfigs.get(i);
            // Example: if init set INFO on category a.b, whose level was inherited (null), and
            // reload then sets DEBUG, the new snapshot would record INFO; keeping the init
            // snapshot preserves the null level instead.
            DataObject match = findByCategory(this.originalConfigs, lastAppliedConfig);
            if(match != null){
                lastAppliedConfigs.set(i, match);
            }
        }
        // Replaced wholesale, so only categories in the current record set stay tracked.
        this.originalConfigs = lastAppliedConfigs;
    }

    /**
     * Returns the entries of the second list whose category matches no entry of the first, in the
     * second list's order.
     */
    private List<DataObject> findDeletedConfig(List<DataObject> allConfigs, List<DataObject> lastAppliedConfigs) {
        List<DataObject> deletedConfigs = new ArrayList<DataObject>();
        for(DataObject lastAppliedConfig : lastAppliedConfigs){
            DataObject match = findByCategory(allConfigs, lastAppliedConfig);
            if(match == null){
                deletedConfigs.add(lastAppliedConfig);
            }
        }
        return deletedConfigs;
    }

    /**
     * Linear scan returning the first record with an equal Category field, or null; when
     * categories are duplicated, later records are never returned.
     */
    private DataObject findByCategory(List<DataObject> allConfigs, DataObject toFind) {
        for(DataObject config : allConfigs){
            if(StringUtils.equals((String)config.getField(CATEGORY),(String)toFind.getField(CATEGORY))){
                return config;
            }
        }
        return null;
    }

    /**
     * Apply a List of DataObject Configuration to a Log.
     * @param allConfigs List<DataObject> log configurations
     * @param lastAppliedConfigs List of original log configuration set by the previous apply.
     *                           Overwrite if new configuration is applied, otherwise don't.
     * @param saveLastApplied
     */
    private void applyLogConfigs(List<DataObject> allConfigs, List<DataObject> lastAppliedConfigs, boolean saveLastApplied) {
        if(allConfigs.size()>0){
            for(DataObject config : allConfigs){
                if(log.isInfoEnabled()){
                    log.info("Applying Logger "+toString(config));
                }
                // Loggers are changed only when saveLastApplied is true. Each non-null snapshot is
                // appended in record order, and records skipped as belonging to another
                // application add nothing.
                if(saveLastApplied){
                    DataObject oldConfig = applyLogConfig(config);
                    if(oldConfig !=null){
                        lastAppliedConfigs.add(oldConfig);
                    }
                }
            }
        }
    }

    /**
     * Builds text such as "com.example= DEBUG,FILE,CONSOLE"; the appender part is left out when
     * that field is empty.
     */
    public static String toString(DataObject config) {
        String details = config.getField(CATEGORY)+"= "+config.getField(LEVEL);
        if(StringUtils.isNotEmpty((String) config.getField(APPENDERS))){
            details+=","+config.getField(APPENDERS);
        }
        return details;
    }

    /**
     * Apply a Single LogConfiguration
     * @param config DataObject LogConfig
     */
    private DataObject applyLogConfig(DataObject config) {
        String applicationName = (String) config.getField(APPLICATION_NAME);
        String category = (String) config.getField(CATEGORY);
        String levelName = (String) config.getField(LEVEL);
        String appenderNames =  (String) config.getField(APPENDERS);

        // Skip configurations that belong to another application
        if(applicationName!=null && !applicationName.equals(appName)){
            // A record with no application name applies to every application.
            return null;
        }
        // The reserved category name selects the root logger; any other category gets or creates
        // the logger of that name.
        Logger logger = category.equals(ROOT_CATEGORY) ?  Logger.getRootLogger() : Logger.getLogger(category) ;

        // The snapshot starts as a copy of the record, so the application name and category carry
        // over and only the level and appenders are overwritten.
        DataObject	oldConfig =  (DataObject) config.clone();

        //Preserve logger levels
        Level oldLevel = logger.getLevel();
        // log4j gives null for a logger that inherits its level, and toLevelName maps that, and
        // any level outside the seven names, to null.
        oldConfig.setField(LEVEL,toLevelName(oldLevel));

        //Preserve Appenders
        List<String> oldAppenderNames = getAppenderNames(logger);
        oldConfig.setField(APPENDERS, ListUtil.toCSV(oldAppenderNames));

        // Unrecognised names fall back to TRACE: "Verbose" becomes Level.TRACE, while "warn"
        // becomes Level.WARN after upper-casing.
        Level level = toLevel(levelName);

        logger.setLevel(level);

        //Note Appender names need to be unique or else they cannot be identified to apply
        if(StringUtils.isNotEmpty(appenderNames)){
            //remove appenders (from a copy: removing shifts the logger's own list)
            Enumeration appenderEnum = Collections.enumeration(Collections.list(logger.getAllAppenders()));
            // The enumeration walks a copied list, so each removal leaves the iteration intact and
            // every appender attached to this logger is detached.
            while (appenderEnum !=null && appenderEnum.hasMoreElements()){
                Appender appender = (Appender) appenderEnum.nextElement();
                logger.removeAppender(appender);
            }
            //add appenders
            String[] appenders = StringUtils.split(appenderNames,",");
            for(String appenderName:appenders){
                appenderName = appenderName.trim();
                // Names are trimmed, so "FILE, CONSOLE" attaches FILE and then CONSOLE, in the
                // listed order.
                Appender appender = getAppender(appenderName);
                logger.addAppender(appender);
            }
        }
        // The snapshot is returned even when only the level changed; an empty Appenders field
        // leaves the logger's appenders as they were.
        return oldConfig;
    }

    private List<String> getAppenderNames(Logger logger) {
        List<String> appenderNames =  new ArrayList<String>();
        Enumeration allAppenders =  logger.getAllAppenders();
        if(allAppenders!=null){
            while (allAppenders.hasMoreElements()){
                Appender appender = (Appender) allAppenders.nextElement();
                 String name = appender.getName();
                 appenderNames.add(name);

             }
        }
        return appenderNames;
    }

    private Appender getAppender(String appenderName) {
        // Lookup order is the cache, then the root logger, then each logger from
        // LogManager.getCurrentLoggers until one holds an appender of that name. The first hit is
        // cached, and null is returned when no logger has it.
        Appender appender = appenderBag.get(appenderName);
        if(appender==null){
            Logger rootLogger = LogManager.getRootLogger();
            appender = rootLogger.getAppender(appenderName);
            if(appender!=null) appenderBag.put(appenderName, appender);
        }
        if(appender==null){
        	Enumeration currentLoggers = LogManager.getCurrentLoggers();
        	while(appender==null && currentLoggers.hasMoreElements()){
        		Logger logger = (Logger) currentLoggers.nextElement();
        		appender = logger.getAppender(appenderName);
        		if(appender!=null) appenderBag.put(appenderName, appender);
        	}
        }
        return appender;
    }

    /**
     * Compares by identity against log4j's shared Level constants.
     */
    private Object toLevelName(Level oldLevel) {

        if(oldLevel == Level.TRACE) return TRACE;
        if(oldLevel == Level.DEBUG) return DEBUG;
        if(oldLevel == Level.INFO)  return INFO;
        if(oldLevel == Level.WARN)  return WARN;
        if(oldLevel == Level.ERROR) return ERROR;
        if(oldLevel == Level.FATAL) return FATAL;
        if(oldLevel == Level.OFF)   return OFF;
        return null;
    }

    private Level toLevel(String levelName) {
        levelName = levelName.toUpperCase();
        if(levelName.equals(TRACE)) return Level.TRACE;
        if(levelName.equals(DEBUG)) return Level.DEBUG;
        if(levelName.equals(INFO))  return Level.INFO;
        if(levelName.equals(WARN))  return Level.WARN;
        if(levelName.equals(ERROR)) return Level.ERROR;
        if(levelName.equals(FATAL)) return Level.FATAL;
        if(levelName.equals(OFF))   return Level.OFF;
        return Level.TRACE;
    }

    /**
     * Example: getInstance("A") creates the instance and returns it for later "A" calls, while a
     * later getInstance("B") throws TransformException.
     */
    public static final LoggingService getInstance(String appName) throws TransformException {
        if(loggingService==null){
            loggingService = new LoggingService(appName);
        } else if(!loggingService.getAppName().equals(appName)) {
            throw new TransformException("Multiple Log application configuration not supported "+appName);
        }
        return loggingService;
    }

    /**
     * Compared case-sensitively with the Category field in applyLogConfig.
     */
    public static final String ROOT_CATEGORY = "rootlogger";

}
