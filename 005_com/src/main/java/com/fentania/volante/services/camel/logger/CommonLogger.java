/*
 * Formats ROUTE_MANAGER messages and writes them at info level for route, JMS, endpoint-rule,
 * thread-pool, template-cache, acknowledgement and output events. Each public method fills one
 * template with its arguments through String.format and logs the result. The interface, MOP and
 * PSA families follow the same pattern of added, none-configured and cleared messages. The
 * templates are package-visible, non-final static fields, so code in this package can replace them
 * and change every later message.
 */
package com.fentania.volante.services.camel.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonLogger {

	static Logger log = LogManager.getLogger(CommonLogger.class.getName());
	/**
	 * Takes route id, status and message in that order; for example "r1", "ACTIVE", "STARTED"
	 * gives "ROUTE_MANAGER: ROUTE ID: r1, STATUS: ACTIVE, LOG_MESSAGE: STARTED SUCCESSFULLY.".
	 */
	static String logRouteStatusInfo = "ROUTE_MANAGER: ROUTE ID: %s, STATUS: %s, LOG_MESSAGE: %s SUCCESSFULLY.";
	/**
	 * Four placeholders: route id, from, to and archive directory. The status is fixed as DOWN in
	 * the text.
	 */
	static String logRouteStatusOnStartUp = "ROUTE_MANAGER: ROUTE ID: %s, FROM: %s, TO: %s ARCHIVE DIRECTORY: %s STATUS: DOWN, LOG_MESSAGE: ADDED SUCCESSFULLY.";		
	/**
	 * JMS name, then the source and target of the binding.
	 */
	static String jmsBind = "ROUTE_MANAGER: JMS: %s, STATUS: ACTIVE, LOG_MESSAGE: BIND %s WITH %s COMPLETED SUCCESSFULLY.";
	static String logKB = "ROUTE_MANAGER: INTERFACE: %s, CONDITIONS: %s, LOG_MESSAGE: ADDED SUCCESSFULLY.";
	static String logDefKB = "ROUTE_MANAGER: INTERFACE: %s, ENDPOINT: %s, LOG_MESSAGE: ADDED SUCCESSFULLY.";
	static String logNoKB = "ROUTE_MANAGER: INTERFACE: %s, LOG_MESSAGE: NO CONDITIONAL ENDPOINTS CONFIGURED.";
	static String logNoDefKB = "ROUTE_MANAGER: INTERFACE: %s, LOG_MESSAGE: NO DEFAULT ENDPOINT CONFIGURED.";
	/**
	 * One placeholder, the thread pool profile name.
	 */
	static String logThread = "ROUTE_MANAGER: INITIALIZING VOLPAY THREADPOOL PROFILE, LOG_MESSAGE: %s INITIALIZED SUCCESSFULLY.";
	/**
	 * The clear templates down to the template-cache one hold no placeholders, so formatting them
	 * without arguments returns the text unchanged. Adding a % specifier to one would make its
	 * call throw.
	 */
	static String clearKB = "ROUTE_MANAGER: CLEARING INTERFACE CONDITION SET, LOG_MESSAGE: ALL INTERFACE RULES CLEARED SUCCESSFULLY.";
	static String clearDefKB = "ROUTE_MANAGER: CLEARING DEFAULT INTERFACE DEFAULT ENDPOINT, LOG_MESSAGE: ALL INTERFACE DEFAULT ENDPOINTS CLEARED SUCCESSFULLY.";
	static String clearACKKB = "ROUTE_MANAGER: CLEARING ACK CONDITION SET, LOG_MESSAGE: ALL ACK CONDITIONAL ENDPOINTS CLEARED SUCCESSFULLY.";
	static String clearACKDefKB = "ROUTE_MANAGER: CLEARING DEFAULT ACK DEFAULT ENDPOINT, LOG_MESSAGE: ALL ACK DEFAULT ENDPOINTS CLEARED SUCCESSFULLY.";	
	static String clearOUTPUTKB = "ROUTE_MANAGER: CLEARING OUTPUT CONDITION SET, LOG_MESSAGE: ALL OUTPUT CONDITIONAL ENDPOINTS CLEARED SUCCESSFULLY.";
	static String clearOUTPUTDefKB = "ROUTE_MANAGER: CLEARING DEFAULT OUTPUT DEFAULT ENDPOINT, LOG_MESSAGE: ALL OUTPUT  DEFAULT ENDPOINTS CLEARED SUCCESSFULLY.";	
	static String clearCPT = "ROUTE_MANAGER: CLEARING TEMPLATE CACHE, LOG_MESSAGE:TEMPLATE CACHE CLEARED SUCCESSFULLY.";
	static String createPT = "ROUTE_MANAGER: CREATING TEMPLATE CACHE FOR  %s, LOG_MESSAGE:TEMPLATE CACHE CREATED SUCCESSFULLY.";			
	static String cachePT = "ROUTE_MANAGER: USING TEMPLATE CACHE FOR %s, LOG_MESSAGE:USING TEMPLATE CACHE.";
	static String logACK = "ROUTE_MANAGER: ACK FOR PSA %s: CONFIGURED ENDPOINT %s, LOG_MESSAGE:ADDED SUCCESSFULLY.";
	static String logOutput = "ROUTE_MANAGER: MOP FOR OUTPUT %s: CONFIGURED ENDPOINT %s, LOG_MESSAGE:ADDED SUCCESSFULLY.";

	/**
	 * Single-placeholder messages naming a MOP or PSA that has no endpoint.
	 */
	static String logNoOutputTransport = "ROUTE_MANAGER: MOP FOR OUTPUT %s:, LOG_MESSAGE: NO CONFIGURED ENDPOINT.";
	static String logNoACKTransport = "ROUTE_MANAGER: ACK FOR PSA %s:, LOG_MESSAGE: NO ENDPOINT.CONFIGURED";
	
	/**
	 * Same added, none-configured and cleared messages as the interface set, keyed by MOP name.
	 */
	static String moplogKB = "ROUTE_MANAGER: MOP: %s, CONDITIONS: %s, LOG_MESSAGE: ADDED SUCCESSFULLY.";
	static String moplogDefKB = "ROUTE_MANAGER: MOP: %s, ENDPOINT: %s, LOG_MESSAGE: ADDED SUCCESSFULLY.";
	static String moplogNoKB = "ROUTE_MANAGER: MOP: %s, LOG_MESSAGE: NO CONDITIONAL ENDPOINTS CONFIGURED.";
	static String moplogNoDefKB = "ROUTE_MANAGER: MOP: %s, LOG_MESSAGE: NO DEFAULT ENDPOINT CONFIGURED.";
	static String mopclearKB = "ROUTE_MANAGER: CLEARING MOP RULE SET, LOG_MESSAGE: ALL MOP RULES CLEARED SUCCESSFULLY.";

	/**
	 * PSA counterpart of the MOP templates.
	 */
	static String psalogKB = "ROUTE_MANAGER: PSA: %s, CONDITIONS: %s, LOG_MESSAGE: ADDED SUCCESSFULLY.";
	static String psalogDefKB = "ROUTE_MANAGER: PSA: %s, ENDPOINT: %s, LOG_MESSAGE: ADDED SUCCESSFULLY.";
	static String psalogNoKB = "ROUTE_MANAGER: PSA: %s, LOG_MESSAGE: NO CONDITIONAL ENDPOINTS CONFIGURED.";
	static String psalogNoDefKB = "ROUTE_MANAGER: PSA: %s, LOG_MESSAGE: NO DEFAULT ENDPOINT CONFIGURED.";
	static String psaclearKB = "ROUTE_MANAGER: CLEARING PSA RULE SET, LOG_MESSAGE: ALL PSA RULES CLEARED SUCCESSFULLY.";
	/**
	 * Arguments fill the placeholders by position, and a null argument is written as the text null
	 * rather than failing.
	 */
	public static void genericRouteLogger(String routeId, String status,String message){
		log.info(String.format(logRouteStatusInfo, routeId, status,message));
	}
	/**
	 * Argument order must match jmsBind: JMS name, source, target.
	 */
	public static void genericJMSLogger(String jmsName, String source,String target){
		log.info(String.format(jmsBind, jmsName, source,target));
	}
	public static void genericKBLogger(String interfaceName, String conditions){
		log.info(String.format(logKB, interfaceName, conditions));
	}
	public static void genericDefKBLogger(String interfaceName, String endpoint){
		log.info(String.format(logDefKB, interfaceName, endpoint));
	}	
	public static void genericNoKBLogger(String interfaceName){
		log.info(String.format(logNoKB, interfaceName));
	}	
	public static void genericNoDefKBLogger(String interfaceName){
		log.info(String.format(logNoDefKB, interfaceName));
	}	
	public static void genericThreadPoolProfileLogger(String profileName){
		log.info(String.format(logThread, profileName));
	}
	public static void genericClearKBLogger(){
		// Formatting with no arguments leaves this template's text as is.
		log.info(String.format(clearKB));
	}
	public static void genericClearDefKBLogger(){
		log.info(String.format(clearDefKB));
	}
	public static void genericClearCPTKBLogger(){
		log.info(String.format(clearCPT));
	}
	/**
	 * A null archive directory is replaced by a fixed note. Any other value, empty included, is
	 * printed as given.
	 */
	public static void genericRouteLoggerOnStartUp(String routeId, String from, String to, String archiveDirectory){
		if(archiveDirectory != null){
		log.info(String.format(logRouteStatusOnStartUp, routeId, from, to, archiveDirectory));
		}else{
		log.info(String.format(logRouteStatusOnStartUp, routeId, from, to,"Archive Directory Not Configured"));
		}
	}
	
	/**
	 * Creating and reusing a template cache entry are logged with different templates, both naming
	 * the template.
	 */
	public static void genericCPTOnCreate(String templateName){
		log.info(String.format(createPT, templateName));
	}
	public static void genericCPTOnCache(String templateName){
		log.info(String.format(cachePT, templateName));
	}
	
	/**
	 * Output and acknowledgement endpoints are logged with the MOP or PSA name first, then the
	 * endpoint.
	 */
	public static void genericOutputLogger(String mopName, String endpoint){
		log.info(String.format(logOutput, mopName, endpoint));
	}
	public static void genericACKLogger(String psaName, String endpoint){
		log.info(String.format(logACK, psaName, endpoint));
	}
	/**
	 * Used when an output or acknowledgement has no endpoint; only the name is printed.
	 */
	public static void genericNoOutputTransport(String mopName){
		log.info(String.format(logNoOutputTransport, mopName));
	}
	public static void genericNoACKTransport(String psaName){
		log.info(String.format(logNoACKTransport, psaName));
	}	
	
	/**
	 * The four clear methods below print fixed text for acknowledgement and output condition sets
	 * and default endpoints.
	 */
	public static void genericClearACKKBLogger(){
		log.info(String.format(clearACKKB));
	}
	public static void genericClearDefACKKBLogger(){
		log.info(String.format(clearACKDefKB));
	}		
	public static void genericClearOUTPUTKBLogger(){
		log.info(String.format(clearOUTPUTKB));
	}
	public static void genericClearDefOUTPUTKBLogger(){
		log.info(String.format(clearOUTPUTDefKB));
	}	
	/**
	 * The MOP methods mirror the interface ones, using the moplog templates.
	 */
	public static void genericmopKBLogger(String mopName, String conditions){
		log.info(String.format(moplogKB, mopName, conditions));
	}
	public static void genericmopDefKBLogger(String mopName, String endpoint){
		log.info(String.format(moplogDefKB, mopName, endpoint));
	}	
	public static void genericmopNoKBLogger(String mopName){
		log.info(String.format(moplogNoKB, mopName));
	}	
	public static void genericmopNoDefKBLogger(String mopName){
		log.info(String.format(moplogNoDefKB, mopName));
	}	
	public static void genericmopClearKBLogger(){
		log.info(String.format(mopclearKB));
	}		
	/**
	 * The PSA methods mirror the MOP ones, using the psalog templates.
	 */
	public static void genericpsaKBLogger(String psaName, String conditions){
		log.info(String.format(psalogKB, psaName, conditions));
	}
	public static void genericpsaDefKBLogger(String psaName, String endpoint){
		log.info(String.format(psalogDefKB, psaName, endpoint));
	}	
	public static void genericpsaNoKBLogger(String psaName){
		log.info(String.format(psalogNoKB, psaName));
	}	
	public static void genericpsaNoDefKBLogger(String psaName){
		log.info(String.format(psalogNoDefKB, psaName));
	}	
	/**
	 * Fixed text with nothing to substitute.
	 */
	public static void genericpsaClearKBLogger(){
		log.info(String.format(psaclearKB));
	}		
}
