package com.fentania.volante.services.camel.datasetmanagers;

import com.fentania.volante.services.camel.dbtask.VolanteDBTask;
import com.fentania.volante.services.camel.enumutils.StatusEnum;
import com.fentania.volante.services.camel.logger.CommonLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.CamelContextAware;
import org.apache.camel.Route;
import org.apache.camel.ServiceStatus;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.model.ToDefinition;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;

/**
 * Scans every bean of the web application context and starts and registers the routes of each
 * CamelContext found. The camelContext field is overwritten by each context in turn, and
 * getStatus, getFromEndpoint and getToEndpoint read that field.
 */
@Service
public class RouteManager implements CamelContextAware {

	WebApplicationContext context = null;
	private String processor = null;
	/**
	 * Holds the CamelContext for subsequent use in the processing of a dynamic rule
	 */
	private CamelContext camelContext = null;

	/**
	 * Properties file to be used here.
	 */
	private Properties props = null;
	/**
	 * hold the server name
	 */
	private String serverName = null; 

	Logger log = LogManager.getLogger(RouteManager.class.getName());
	/**
	 * Creates a Route Manager instance.
	 * @param processor the name of the processor.
	 * @param serverName the name of the server where this instance is executing.
	 * @param webApplicationContext the application context searched for camel contexts.
	 */
	public RouteManager(String processor,String serverName,WebApplicationContext webApplicationContext) {
		this.processor = processor;
		this.context = webApplicationContext;
		this.serverName = serverName;
	}

	/**
	 * Returns the CamelContext
	 * @return the current CamelContext
	 */
	public CamelContext getCamelContext() {
		return camelContext;
	}

	/**
	 * Sets the CamelContext
	 */
	public void setCamelContext(CamelContext camelContext) {
		this.camelContext = camelContext;
	}
	
	/**
	 * Starts the routes that's defined under all camel contexts and store the details in the internal DB
	 */
	public void startAllRoutes() throws Exception {

		// Counts every bean definition, not only camel contexts; it is used only in the log line.
		int i = 0;
		for(String bean : context.getBeanDefinitionNames()) {
			log.info("counter of the context "+i+"::"+bean);
			if(context.getBean(bean) instanceof CamelContext) {
				// Must be assigned before getStatus runs, since the route lookups below use this
				// field rather than the contextId passed along.
				camelContext = (CamelContext)context.getBean(bean);
				List<Route> routesObj = camelContext.getRoutes();
				getStatus(routesObj, camelContext.getName());
			}
			i++;
		}
	}

	/**
	 * Starts every route that is not started yet and registers its status.
	 * @param routesObj the routes of the context
	 * @param contextId the name of the camel context
	 * @throws Exception
	 */
	public void getStatus(List<Route> routesObj, String contextId) throws Exception {
		for(Route route : routesObj) {
			String  routeId   = route.getId();
			ServiceStatus routeStatus = camelContext.getRouteStatus(routeId);
			// Routes already started are left alone. The status is read again after startRoute
			// because only Started is registered as ACTIVE; any other state is registered as DOWN.
			if (routeStatus != ServiceStatus.Started) {
				camelContext.startRoute(routeId);
				routeStatus = camelContext.getRouteStatus(routeId);
			}
			StatusEnum status = (routeStatus == ServiceStatus.Started) ? StatusEnum.ACTIVE : StatusEnum.DOWN;
			VolanteDBTask.registerRoute(this.processor, this.serverName, contextId, routeId, getFromEndpoint(routeId), getToEndpoint(routeId), status);
			CommonLogger.genericRouteLogger(routeId, "ACTIVE", "STARTED");
		}
	}


	/**
	 * Starts the routes under all camel contexts whose ids match one of the given prefixes
	 * (all routes if the list is empty) and store the details in the internal DB
	 */
	public void startRoutesByPrefix(List<String> prefixList) throws Exception {

		int i = 0;
		for(String bean : context.getBeanDefinitionNames()) {
			log.info("counter of the context "+i+"::"+bean);
			log.info(bean+" instanceof CamelContext "+(context.getBean(bean) instanceof CamelContext));
			if(context.getBean(bean) instanceof CamelContext) {
				camelContext = (CamelContext)context.getBean(bean);
				List<Route> routesObj = camelContext.getRoutes();
				log.info(" instanceof CamelContext route size :"+routesObj.size());
				getStatusByPrefix(routesObj, camelContext.getName(), prefixList);
			}
			i++;
		}
	}

	/**
	 * Starts every stopped route whose id matches a prefix and registers the status of all routes.
	 * @param routesObj the routes of the context
	 * @param contextId the name of the camel context
	 * @param prefixList the accepted route id prefixes
	 * @throws Exception
	 */
	public void getStatusByPrefix(List<Route> routesObj, String contextId, List<String> prefixList) throws Exception {
		for(Route route : routesObj) {
			String  routeId   = route.getId();
			ServiceStatus routeStatus = camelContext.getRouteStatus(routeId);
			log.info("already started:"+routeId+", "+(routeStatus != ServiceStatus.Started));
			// Routes whose id matches no prefix are not started but are still registered, with
			// their current status.
			if (routeStatus != ServiceStatus.Started && isEligibleRouteId(prefixList, routeId)) {
				camelContext.startRoute(routeId);
				log.info("started dynamic routeID :"+routeId);
				routeStatus = camelContext.getRouteStatus(routeId);
			}
			StatusEnum status = (routeStatus == ServiceStatus.Started) ? StatusEnum.ACTIVE : StatusEnum.DOWN;
			VolanteDBTask.registerRoute(this.processor, this.serverName, contextId, routeId, getFromEndpoint(routeId), getToEndpoint(routeId), status);
			CommonLogger.genericRouteLogger(routeId, "ACTIVE", "STARTED");
		}
	}
	/**
	 * Checks whether the route id starts with one of the prefixes.
	 * @param prefixList the accepted prefixes
	 * @param routeId the route id
	 * @return true if a prefix matches or the list is empty
	 */
	private boolean isEligibleRouteId(List<String> prefixList, String routeId) {

		boolean isEligible = false;
		// An empty list makes every route eligible. Otherwise the first matching prefix returns
		// true, and no match returns false. Example: prefixes [ack, ord] with id ordIn matches on
		// the second prefix.
		if(prefixList.size() <= 0) {
			isEligible = true;
		}
		for(String prefix : prefixList) {
			isEligible = routeId.startsWith(prefix);
			if(isEligible) return isEligible;
		}
		return isEligible;
	}

	/**
	 * Returns the from endpoint of a given route.
	 * @param routeId
	 * @return the from endpoint uri
	 */
	public String getFromEndpoint(String routeId) {
		Route route = camelContext.getRoute(routeId);
		// The from endpoint is the consumer endpoint the route was built with.
		return route.getEndpoint().getEndpointUri();
	}

	/**
	 * Returns the to endpoint
	 * @param routeId
	 * @return the uri of the first to definition; empty if none
	 */
	public String getToEndpoint(String routeId) {
		// Only the top-level outputs are scanned and the first ToDefinition wins, so a to nested
		// inside another block is not found. Returns an empty string when there is none.
		RouteDefinition routeDefinition = camelContext.getRouteDefinition(routeId);
		@SuppressWarnings("rawtypes")
		List outputs = routeDefinition.getOutputs();
		Iterator iterator = outputs.iterator();
		while(iterator.hasNext()){
			Object output = iterator.next();
			if(output instanceof ToDefinition){
				ToDefinition toDefinition = (ToDefinition)output;
				return toDefinition.getEndpointUri();
			}
		}
		return "";
	}
}
