package com.fentania.volante.services.camel.logger;

import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.collection.StringList;
import com.fentania.volante.services.ApplicationStartupListener;
import com.fentania.volante.services.camel.datasetmanagers.RouteManager;
import com.fentania.volante.services.camel.dbtask.VolanteDBTask;
import com.fentania.volante.services.camel.enumutils.StatusEnum;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.apache.camel.ServiceStatus;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.component.jms.JmsConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * This service is used to publish CamelContext routes which are actively running
 * to RouteRegistry using T-Plus transformation
 */
public class RouteRegistryMonitoringService {

	static Logger log = LogManager.getLogger(RouteRegistryMonitoringService.class.getName());
	private static CamelContext dynamicCamelContext;
	private static CamelContext staticCamelContext;
	private static WebApplicationContext webApplicationContext;
	private static WebApplicationContext context;
	private StringList activeList = new StringList();
	private static MessageFlow publishMessageFlow;
	private static MessageFlow dynamicRoutesMessageFlow;
	private static MessageFlow dynamicRoutesReloadFlow;

	private static MessageFlow producerTemplateMessageFlow;

	/**
	 * This method is used to get the route status using getRouteStatus method.
	 * We store active route ids in a StringList which is sent to
	 * Database. The processor name comes from ApplicationStartupListener and
	 * the Instance Id is the host address of this machine.
	 * TransformException is thrown if TransMessageflow fails.
	 * 
	 * @param Exchange
	 *            exchange object
	 * @throws TransformException
	 *             , RemoteException and NamingException
	 */
	public void publishStatusAndUpdatedTime(final Exchange exchange)
			throws TransformException, NamingException, RemoteException {

		String processor = ApplicationStartupListener.getProcessor();
		String instanceID = CommonFunctions.getThisHostAddress();
		// Ids left by a run that threw before its clear below are dropped first.
		activeList.clear();
		checkHealthOfStaticRoutes();
		// Only these four processors, compared ignoring case, also check dynamic routes. Every
		// other processor publishes static routes alone. A null processor would throw here.
		if (processor.equalsIgnoreCase("VOLPAYHUB")
				|| processor.equalsIgnoreCase("VOLPAYCHANNEL")
				|| processor.equalsIgnoreCase("VOLPAYINSTRPROCESSOR")
				|| processor.equalsIgnoreCase("VOLPAYTXNPROCESSOR")) {
			checkHealthOfDynamicRoutes();
		}
		publishToRouteRegistry(activeList, instanceID, processor);
		// Clearing after publishing means the next call starts with an empty list.
		activeList.clear();
	}
	
	public boolean getRouteStatus(){
		CamelContextManager manager=CamelContextManager.getInstance();
		return manager.getRouteStatus();
	}

	/**
	 * 
	 * @return void Calling this method helps us to fetch static Camel Routes in
	 *         Volpay Application
	 */
	
	 public void checkHealthOfStaticRoutes() {
	  
	  webApplicationContext = ContextLoader.getCurrentWebApplicationContext();
	  if (webApplicationContext == null) {
	   log.info(
	     "Web Application Context is not loaded yet. Skipping Health Check of Static Routes for now");
	  } else {
	   // Every CamelContext bean is scanned, and each adds its started routes to the same
	   // activeList. staticCamelContext ends up holding the last one found.
	   for (String bean : webApplicationContext.getBeanDefinitionNames()) {
	    if (webApplicationContext.getBean(bean) instanceof CamelContext) {
	     staticCamelContext = (CamelContext) webApplicationContext
	       .getBean(bean);
	     /**
	      * This method fetches static routes and dynamically loaded routes
	      */
	     List<Route> staticRoutes = staticCamelContext.getRoutes();
	     getStatusOfStaticRoutes(staticCamelContext, staticRoutes);
	    }
	   }
	  }
	 }

	/**
	 * 
	 * @return void Calling this method helps us to fetch Dynamic Camel Routes
	 *         which are dynamically loaded into systems
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws TransformException
	 */
	public void checkHealthOfDynamicRoutes()
			 throws TransformException, RemoteException, NamingException {

		String processor = CamelContextManager.getInstance().getProcessor();
		String instanceID = CamelContextManager.getInstance().getIntanceId();
		if (processor != null && instanceID != null) {
			dynamicCamelContext = CamelContextManager.getInstance()
					.getCamelContext();
			String camelContextID = dynamicCamelContext.getName();
			// Only the part before the first underscore is used as the registry context id. For
			// example, "ABC_1" gives "ABC", and a name with no underscore is used whole.
			String[] split = camelContextID.split("_");
			List<String> dynamicRoutes = new ArrayList<>();

			DataObjectSection routeColl = getDynamicRoutes(processor, instanceID, split[0]);
			// If the registry has no rows, a reload runs only when getRouteStatus() is true, and
			// then the registry is read again. If it is still empty, dynamicRoutes stays empty and
			// no dynamic route is marked active.
			if(routeColl.isEmpty() || routeColl.getElementCount() == 0 ){
				if(getRouteStatus()){
					log.info("Dynamic Routes are not there for the ::processor::"+processor+" instanceID::"+instanceID+" camelContext::"+split[0]);
				ReloadRouteRegistry(processor,instanceID,split[0]);
				
				log.info("Dynamic Routes after reload for the ::processor::"+processor+" instanceID::"+instanceID+" camelContext::"+split[0]);
				
				routeColl = getDynamicRoutes(processor, instanceID, split[0]);
				if(!(routeColl.isEmpty() || routeColl.getElementCount() == 0 )){
					log.debug("length after reload::"+routeColl.getElementCount());
					for (int i = 0; i < routeColl.getElementCount(); i++) {
						dynamicRoutes
								.add((String) routeColl.getElement(i).getField("RouteID"));
					}
				}
				}
			}
			else {
			
			for (int i = 0; i < routeColl.getElementCount(); i++) {
				dynamicRoutes
						.add((String) routeColl.getElement(i).getField("RouteID"));
			}
			}
			getStatusOfDynamicRoutes(dynamicCamelContext, dynamicRoutes);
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
	 *            context only).The started ones are collected into the
	 *            active list
	 */
	private void getStatusOfStaticRoutes(final CamelContext camelContext,
			final List<Route> routes) {
		String processor = CamelContextManager.getInstance().getProcessor();
		String instanceID = CamelContextManager.getInstance().getIntanceId();
		log.debug("In getStatusOfStaticRoutes:: processor:: "+processor+" instanceID "+instanceID+" camelContext.getName() ::"+camelContext.getName());
		try {
			// Static contexts are looked up in the registry by their full name, not by the prefix
			// used for the dynamic context.
			DataObjectSection staticRouteColl = getDynamicRoutes(processor, instanceID, camelContext.getName());
			// An empty registry for this context triggers starting all routes and registering JMS
			// components, but only when getRouteStatus() is true.
			if(staticRouteColl.isEmpty() || staticRouteColl.getElementCount() == 0 ){
				if(getRouteStatus()){
					log.info("Static Routes are not there for the processor:: "+processor+" instanceID "+instanceID+" camelContext.getName() ::"+camelContext.getName());
					new RouteManager(processor, instanceID, ContextLoader.getCurrentWebApplicationContext()).startAllRoutes();
					log.info("Static Routes After Reload for the :: processor:: "+processor+" instanceID "+instanceID+" camelContext.getName() ::"+camelContext.getName());
					context = ContextLoader.getCurrentWebApplicationContext();

					// register every JMS component that has a matching "-configuration" bean
					for (String bean : context.getBeanDefinitionNames()) {
						if (context.getBean(bean) instanceof JmsComponent) {
							String configurationBean = bean + "-configuration";
							if (context.containsBean(configurationBean) && context.getBean(configurationBean) instanceof JmsConfiguration) {
								if (context.getBean(configurationBean) instanceof JmsConfiguration) {
									log.info("Component Registry Persist OR update for the processor:: "+processor+" instanceID "+instanceID);
									// Registered under the bean name, its prefix with a colon and
									// its upper-case form. For example, "jms" gives "jms:" and
									// "JMS", with status ACTIVE.
									VolanteDBTask.registerComponent(processor, instanceID, bean, addColon(bean), bean.toUpperCase(), String.valueOf(StatusEnum.ACTIVE));
									log.info("Component Registry After Persist OR update for the processor:: "+processor+" instanceID "+instanceID);
								}
								log.debug("jee:jndi-lookup Bean: "+context.getBean(configurationBean).getClass().getName());
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			log.error(String.format("ROUTE_MANAGER: [Exception: %s ], [Root Cause: %s], [Stack Trace: %s]",
					e.toString(), String.valueOf(e.getCause()), CommonFunctions.getStackTrace(e)));
			System.err.println("In exception block"+e);
			e.printStackTrace();
		}

		// Only routes in the Started state are added. Stopped, suspended or unknown routes are
		// left out of what gets published.
		for (Route route : routes) {
			String routeId = route.getId();
			ServiceStatus routeStatus = camelContext.getRouteStatus(routeId);
			if (routeStatus == ServiceStatus.Started) {
				activeList.add(routeId);
			}
		}
	}

	private void getStatusOfDynamicRoutes(final CamelContext camelContext,
			final List<String> routes) {

		for (String route : routes) {
			ServiceStatus routeStatus = camelContext.getRouteStatus(route);
			if (routeStatus == ServiceStatus.Started) {
				activeList.add(route);
			}
		}
	}

	/**
	 * Looks up the UpdateRouteStatusAndLastUpdatedTime MessageFlow once and
	 * caches it.
	 * @return a type of MessageFlow object
	 * @throws NamingException
	 */
	public static MessageFlow getPublishMessageFlow() throws NamingException {
		// The lookup happens on first use and the result is reused afterwards. Concurrent first
		// calls may each perform the lookup, and the last assignment is kept.
		if (publishMessageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			publishMessageFlow = lcxt.lookupMessageFlow("UpdateRouteStatusAndLastUpdatedTime");
		}
		return publishMessageFlow;
	}

	public static MessageFlow getDynamicRoutesMessageFlow()
			throws NamingException {
		if (dynamicRoutesMessageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			dynamicRoutesMessageFlow = lcxt
					.lookupMessageFlow("GetDynamicRoutesFromRouteRegistry");
		}
		return dynamicRoutesMessageFlow;
	}
	
	public static MessageFlow getDynamicRoutesReloadFlow()
			throws NamingException {
		
		log.debug("into getDynamicRoutesReloadFlow");
		if (dynamicRoutesReloadFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			dynamicRoutesReloadFlow = lcxt
					.lookupMessageFlow("ReloadDynamicRoutesForProcessor");
		}
		log.debug("end of getDynamicRoutesReloadFlow");
		return dynamicRoutesReloadFlow;
	}
	
/**
 * This method is used to call transformation flow for publishing Routes to DB.
 * @param activeRoutes, instanceID, processor
 * @throws NamingException, TransformException, RemoteException 
 */
	private void publishToRouteRegistry(final StringList activeRoutes,
			final String instanceID, final String processor)
			throws NamingException, TransformException, RemoteException {

		MessageFlow messageFlow = getPublishMessageFlow();
		TransformContext cxt = new TransformContextImpl();
		// The arguments are positional and must match the input order of
		// UpdateRouteStatusAndLastUpdatedTime.
		Object[] messageFlowArgs = { activeRoutes, instanceID, processor };
		messageFlow.run(messageFlowArgs, cxt);

	}
	
	/**
	 * This method is used to call transformation flow for Fetching Dynamic Routes from DB.
	 * @param processor, instanceID, camelContextID
	 * @throws NamingException, TransformException, RemoteException 
	 */
	protected static DataObjectSection getDynamicRoutes(
			final String processor,
			final String instanceID,
			final String camelContextID)
			throws TransformException, RemoteException, NamingException {

		MessageFlow messageFlow = getDynamicRoutesMessageFlow();
		TransformContext cxt = new TransformContextImpl();
		// The order processor, instance id, context id must match the inputs of
		// GetDynamicRoutesFromRouteRegistry.
		Object[] messageFlowArgs = { processor, instanceID, camelContextID };
		Object[] output = messageFlow.run(messageFlowArgs, cxt);
		// The first output of the flow is taken as the route collection. Any other type there
		// fails the cast.
		return (DataObjectSection) output[0];
	}

	
	/**
	 * This method is used to call transformation flow for Reloading Dynamic Routes from DB.
	 * @param processor, instanceID, camelContextID
	 * @throws NamingException, TransformException, RemoteException 
	 */
	private void ReloadRouteRegistry(
			final String processor,
			final String instanceID,
			final String camelContextID)
			throws NamingException, TransformException, RemoteException {

		log.debug("into ReloadRouteRegistry method");
		MessageFlow messageFlow = getDynamicRoutesReloadFlow();
		TransformContext cxt = new TransformContextImpl();
		// Same argument order as the registry read, passed to ReloadDynamicRoutesForProcessor.
		Object[] messageFlowArgs = { processor, instanceID, camelContextID };
		messageFlow.run(messageFlowArgs, cxt);
		log.debug("end of ReloadRouteRegistry method");
	}

	
	/**
	 * Builds a component prefix. For example, "jms" becomes "jms:".
	 */
	public static String addColon(String component) {
		return component + ":";
	}

}
