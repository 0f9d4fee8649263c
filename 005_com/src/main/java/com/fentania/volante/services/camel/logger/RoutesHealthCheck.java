package com.fentania.volante.services.camel.logger;

import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.collection.StringList;
import com.fentania.volante.services.ApplicationStartupListener;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import org.apache.camel.CamelContext;
import org.apache.camel.Route;
import org.apache.camel.ServiceStatus;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * All state is static, so every caller shares one set of lists and counts, and each run overwrites
 * the last one.
 */
public class RoutesHealthCheck {
	
	private static Logger log = LogManager.getLogger(RoutesHealthCheck.class.getName());
	private static RoutesHealthCheck routesHealthCheck = new RoutesHealthCheck();
	private static CamelContext dynamicCamelContext;
	private static CamelContext staticCamelContext;
	private static WebApplicationContext webApplicationContext;
	private static StringList activeList = new StringList();
	private static StringList inactiveList = new StringList();
	private static long activeRoutesCount=0;
	private static long inactiveRoutesCount=0;
	private static ConcurrentHashMap<String, Object> routesConcurrentHashMap = new ConcurrentHashMap<String, Object>();
	
	/**
	 * 
	 * @return RouteHealthCheck
	 * This method is used to get single instance of current class
	 */
	public RoutesHealthCheck getInstance() {
		return routesHealthCheck;
	}
	
	/**
	 * 
	 * @throws TransformException
	 * @throws NamingException
	 * @throws RemoteException
	 * This method is used to check whether there are any inactive routes in the system.
	 * We use activeList and inactiveList String List to hold the status of the routes.
	 */
	
	public static void checkStatusOfRoutes() throws TransformException, NamingException, RemoteException{
		
		// The previous run's lists and counters are reset so that the counts describe a single
		// run. Each counter rises only when its list grows, so when both lists are empty the
		// counters are already zero.
		if(activeList.size()>0||inactiveList.size()>0){
			activeList.clear();
			inactiveList.clear();
			activeRoutesCount=0;
			inactiveRoutesCount=0;
		}
		
		String processor = ApplicationStartupListener.getProcessor();
		String instanceID = CommonFunctions.getThisHostAddress();
		checkHealthStatusOfStaticRoutes();
		// The same four processors as in the monitoring service get the dynamic route check.
		if (processor.equalsIgnoreCase("VOLPAYHUB")
				|| processor.equalsIgnoreCase("VOLPAYCHANNEL")
				|| processor.equalsIgnoreCase("VOLPAYINSTRPROCESSOR")
				|| processor.equalsIgnoreCase("VOLPAYTXNPROCESSOR")) {
			checkHealthStatusOfDynamicRoutes();
		}
		
		// The counts are published only after both scans finish. Until then, the getters keep
		// returning the previous run's values.
		setActiveRoutesCount(activeRoutesCount);
		setInactiveRoutesCount(inactiveRoutesCount);
		
		log.info("Inactive routes count : "+inactiveList.size());
		log.info("Active routes count : "+activeList.size());
	}
	
	
	 /**
	  * Stores the active routes count
	  * @param activeRoutesCount
	  * 
	  */
	public static void setActiveRoutesCount(long activeRoutesCount) {
		// Either branch leaves the key mapped to the new value, which is stored as a boxed Long.
		if(routesConcurrentHashMap.containsKey("ActiveRoutesCount")){
			routesConcurrentHashMap.replace("ActiveRoutesCount", activeRoutesCount);
		}else{
			routesConcurrentHashMap.put("ActiveRoutesCount", activeRoutesCount);
		}

	}
	
	 /**
	  * Stores the inactive routes count
	  * @param inactiveRoutesCount
	  * 
	  */
	public static void setInactiveRoutesCount(long inactiveRoutesCount) {
		if(routesConcurrentHashMap.containsKey("InactiveRoutesCount")){
			routesConcurrentHashMap.replace("InactiveRoutesCount", inactiveRoutesCount);
		}else{
			routesConcurrentHashMap.put("InactiveRoutesCount", inactiveRoutesCount);
		}
	}
	/**
	 * Getter Method for activeRoutesCount
	 * @return activeRoutesCount
	 */
	public static long getActiveRoutesCount() {
		if(routesConcurrentHashMap.containsKey("ActiveRoutesCount")){
			// Unboxes the Long stored by the setter.
			return (long) routesConcurrentHashMap.get("ActiveRoutesCount");
		}
		else{
			// Zero until the first run has stored a count.
			return 0;
		}
	}
	
	/**
	 * Getter Method for inactiveRoutesCount
	 * @return inactiveRoutesCount
	 */
	public static long getInactiveRoutesCount() {
		if(routesConcurrentHashMap.containsKey("InactiveRoutesCount")){
			return (long) routesConcurrentHashMap.get("InactiveRoutesCount");
		}
		else{
			return 0;
		}
	}
	
	
public static void checkHealthStatusOfStaticRoutes() {
	  
	  webApplicationContext = ContextLoader.getCurrentWebApplicationContext();
	  if (webApplicationContext == null) {
	   log.info(
	     "Web Application Context is not loaded yet. Skipping Health Check of Static Routes for now");
	  } else {
	   for (String bean : webApplicationContext.getBeanDefinitionNames()) {
	    if (webApplicationContext.getBean(bean) instanceof CamelContext) {
	     staticCamelContext = (CamelContext) webApplicationContext
	       .getBean(bean);
	     /**
	      * This method fetches static routes and dynamically loaded routes
	      */
	     List<Route> staticRoutes = staticCamelContext.getRoutes();
	     getHealthStatusOfStaticRoutes(staticCamelContext, staticRoutes);
	    }
	   }
	  }
	 }

	/**
	 * 
	 * @return void 
	 * Calling this method helps us to fetch Dynamic Camel Routes
	 *         which are dynamically loaded into systems
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws TransformException
	 */
	public static void checkHealthStatusOfDynamicRoutes()
			 throws TransformException, RemoteException, NamingException {

		String processor = CamelContextManager.getInstance().getProcessor();
		String instanceID = CamelContextManager.getInstance().getIntanceId();
		if (processor != null && instanceID != null) {
			dynamicCamelContext = CamelContextManager.getInstance()
					.getCamelContext();
			String camelContextID = dynamicCamelContext.getName();
			String[] split = camelContextID.split("_");
			List<String> dynamicRoutes = new ArrayList<>();

			DataObjectSection routeColl = RouteRegistryMonitoringService.getDynamicRoutes(processor, instanceID, split[0]);
			// Unlike the monitoring service, an empty registry triggers no reload here. In that
			// case no dynamic route is counted as either active or inactive.
			if(!(routeColl.isEmpty() || routeColl.getElementCount() == 0 )){
			
			for (int i = 0; i < routeColl.getElementCount(); i++) {
				dynamicRoutes
						.add((String) routeColl.getElement(i).getField("RouteID"));
			}
			}
			getHealthStatusOfDynamicRoutes(dynamicCamelContext, dynamicRoutes);
		} else {
			log.info("Dynamic Camel Context is not Loaded yet. Skipping Health Check of Dynamic Camel Routes for now");
		}
	}

	/**
	 * 
	 * @param camelContext
	 * @param routes
	 *            As an input argument it comes with list of all routes that are
	 *            available with the currently loaded camel context(static
	 *            context only).These routes are then separated into active
	 *            and inactive routes
	 */
	public static void getHealthStatusOfStaticRoutes(final CamelContext camelContext,
			final List<Route> routes) {
		for (Route route : routes) {
			String routeId = route.getId();
			ServiceStatus routeStatus = camelContext.getRouteStatus(routeId);
			// Any status other than Started counts as inactive, including a null status for an id
			// the context does not hold.
			if (routeStatus == ServiceStatus.Started) {
				activeList.add(routeId);
				activeRoutesCount++;
			}
			else { 
				inactiveList.add(routeId);
				inactiveRoutesCount++;
				log.info("Inactive Static Route Id  : " + routeId);
			}
		}
	}

	private static void getHealthStatusOfDynamicRoutes(final CamelContext camelContext,
			final List<String> routes) {

		for (String route : routes) {
			ServiceStatus routeStatus = camelContext.getRouteStatus(route);
			if (routeStatus == ServiceStatus.Started) {
				activeList.add(route);
				activeRoutesCount++;
			} 
			else { 
				inactiveList.add(route);
				inactiveRoutesCount++;
				log.info("Inactive Dynamic Route Id  : " + route); 
			}
		}
	}

}
