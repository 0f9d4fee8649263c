/*
 * Holds one process-wide Apache Camel context and its settings in static fields, so every caller
 * of getInstance works on the same context. Startup runs through start: each JmsComponent bean
 * found in the Spring web context is registered as a component, a thread pool profile is built
 * from properties, and then the context starts and each route's status is recorded. Routes are
 * added one at a time through the static addRoutes, which picks a route builder from the processor
 * value and a direction string. setServletContext must run before start, because addJMSComponents
 * reads that field. stop removes every route except three named ones and then stops the context.
 */
package com.fentania.volante.services.camel.listerner;

import com.fentania.volante.services.camel.routebuilders.ACKRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.AsyncInterfaceRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.BasicTransportRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.PaymentRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.ResponseRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.SyncInterfaceRouteBuilder;
import com.fentania.volante.services.camel.utilites.CamelPropertiesLoader;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.fentania.volante.services.camel.utilites.RouteListLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.jms.ConnectionFactory;
import javax.servlet.ServletContext;

import org.apache.camel.CamelContext;
import org.apache.camel.ExchangePattern;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.Route;
import org.apache.camel.RoutesBuilder;
import org.apache.camel.ServiceStatus;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.component.jms.JmsConfiguration;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.ExplicitCamelContextNameStrategy;
import org.apache.camel.spi.ExecutorServiceManager;
import org.apache.camel.spi.ThreadPoolProfile;
import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class CamelContextManager {
	static Logger log = Logger.getLogger(CamelContextManager.class.getName());
	private static String configLocation = null;
	/**
	 * Created when the class loads; the constructor is private, so getInstance hands out this
	 * object.
	 */
	private static CamelContextManager manager=new CamelContextManager();
	/**
	 * Shared by all static and instance methods; setCamelContext replaces it for every caller at
	 * once.
	 */
	private static CamelContext camelContext = new DefaultCamelContext();
	private static String domain_name=System.getenv("VOLPAY_DOMAIN");
	private static String processor=null;
	private static ServletContext servletContext=null;
	/**
	 * Set to true by start only after the context has started; if start throws, it keeps its
	 * previous value.
	 */
	private static boolean routeStatus=false;
	private String contextName=null;
	
	private CamelContextManager(){
		//Allow only one instance of CamelContextManager
	}
	
	public void setContextName(String contextName){
		log.debug("Using contextName "+contextName);
		this.contextName=contextName;
		// Applies the name to whichever context is current; a later setCamelContext replaces that
		// context, and the name is not carried over to the new one.
		camelContext.setNameStrategy(new ExplicitCamelContextNameStrategy(contextName));
	}
	
	public void setConfigLocation(String configLocation){
		CamelContextManager.configLocation=configLocation;
	}
	
	public void setProcessor(String identifier){
		CamelContextManager.processor=identifier;
	}
	
	/**
	 * Returns the same value as the no-argument form; scope is not read.
	 */
	public static String getProcessor(String scope){
		return processor;
	}

	public static String getProcessor(){
		return processor;
	}
	
	/**
	 * This instance is known by its host address, as in the route registry.
	 */
	public String getIntanceId(){
		return CommonFunctions.getThisHostAddress();
	}
	
	/**
	 * The Spring context of the web application; null before the servlet context is set.
	 */
	public WebApplicationContext getContext(){
		return servletContext==null ? null : WebApplicationContextUtils.getWebApplicationContext(servletContext);
	}
	
	public boolean getRouteStatus(){
		return routeStatus;
	}
	
	public void setRouteStatus(boolean routeStatus){
		CamelContextManager.routeStatus=routeStatus;
	}
	
	public int getCount(){
		// Counts routes stopped by forceShutdown as well, since that method stops routes without
		// removing them.
		return camelContext.getRoutes().size();
	}
	
	/**
	 * Stops every route of the context, giving in-flight exchanges one second before forcing.
	 */
	public static void forceShutdown() throws Exception{
		for (Route route : camelContext.getRoutes()) {
			camelContext.stopRoute(route.getId(), 1, TimeUnit.SECONDS);
		}
	}
	
	public static CamelContextManager getInstance(){
		// manager is filled when the class loads, so this normally returns that instance.
		if(manager!=null){
			return manager;
		}else{
			manager=new CamelContextManager();
			return manager;
		}	
	}
	public void startAllRoutes() throws Exception{
		camelContext.startAllRoutes();
	}
	
	public void setServletContext(ServletContext servletContext){
		CamelContextManager.servletContext=servletContext;
	}
	
	public void setCamelContext(CamelContext camelContext){
		CamelContextManager.camelContext=camelContext;
	}
	
	public CamelContext getCamelContext(){
		return camelContext;
	}
	
	public void start() throws Exception{
		// JMS components are registered first so that routes using those names can resolve their
		// endpoints when the context starts.
		addJMSComponents();
		// The profile is registered before the executor service manager and the context are
		// started.
		setupThreadPool();
		camelContext.getExecutorServiceManager().start();
	    camelContext.start();
	    routeStatus=true;
	    getStatusfAllRoutes();
	}
	
	public void stop() throws Exception{
		List<Route> routesObj = camelContext.getRoutes();
		for (Route route : routesObj) {
			// These three route ids stay in the context; only their status is logged, and every
			// other route is stopped and then removed.
			if(!route.getId().equals("MOP_OUTPUT_RECIPIENTS") && !route.getId().equals("ACK_RECIPIENTS") && !route.getId().equals("ASYNC_INTERFACE_RECIPIENTS")){
				camelContext.stopRoute(route.getId());
				log.debug("Status of route id "+route.getId()+": "+(camelContext.getRouteStatus(route.getId())== ServiceStatus.Stopped?"STOPPED":"NOT STOPPED"));
				camelContext.removeRoute(route.getId());
			}else{
				log.debug("Status of default route id "+route.getId()+": "+(camelContext.getRouteStatus(route.getId())== ServiceStatus.Stopped?"STOPPED":"RUNNING"));
			}
		}
		// The executor service manager is stopped before the context itself.
		camelContext.getExecutorServiceManager().stop();
		camelContext.stop();
	}
	
	public void addRoutes(RoutesBuilder routesBuilder) throws Exception{
		camelContext.addRoutes(routesBuilder);
	}
	
	public static String callWebService(String endpoint,String url,String body) throws Exception{
		ProducerTemplate template = camelContext.createProducerTemplate();
		try {
			// InOut waits for a reply, and the url value travels as a header. String.valueOf turns
			// a null endpoint or a null reply into the text "null".
			Object reply=template.sendBodyAndHeader(String.valueOf(endpoint), ExchangePattern.InOut,body,"url",url);
			return String.valueOf(reply);
		} finally {
			// Stopping the template in finally releases it even when the send throws.
			template.stop();
		}
	}

	/**
	 * Example: processor "FILE" with direction "RESPONSE" adds a ResponseRouteBuilder, and
	 * processor "PAYMENT" with "IN/OUT" adds a SyncInterfaceRouteBuilder. A processor or direction
	 * matching no branch adds nothing. Any exception, including one from a null processor, is
	 * printed here and not rethrown, so the caller sees no exception.
	 */
	public static void addRoutes(String from,String to,String header,String tc,String direction) throws Exception{
		try{
			if(processor.equals("FILE")){
				String type=from.substring(0,from.indexOf(":"));
				if(direction.equals("INPUT")){
						camelContext.addRoutes(new BasicTransportRouteBuilder(from,to,header,tc));
					
				}else if(direction.equals("RESPONSE")){
					camelContext.addRoutes(new ResponseRouteBuilder(from,to,header,tc));
				}
				else if(direction.equals("ACK")){
					camelContext.addRoutes(new ACKRouteBuilder(from,to,header,tc));
				}
			}else if(processor.equals("PAYMENT")){
				if(direction.equals("OUTPUT")){
					camelContext.addRoutes(new PaymentRouteBuilder(from,to,header,tc));
				}else if(direction.equals("IN/OUT")){
					camelContext.addRoutes(new SyncInterfaceRouteBuilder(from,to,header,tc));
				}else if(direction.equals("ASYNC-IN")||direction.equals("ASYNC-OUT")){
					camelContext.addRoutes(new AsyncInterfaceRouteBuilder(from,to,header,tc));
				}
			}
		}catch(Exception e){
			System.out.println("Exception at adding routes of "+processor);
			e.printStackTrace();
		}
	}
	
	public static void addJMSComponents(){
		// Needs setServletContext to have run first.
		WebApplicationContext wat=WebApplicationContextUtils.getWebApplicationContext(servletContext);
		log.info("Number of bean id's found: "+wat.getBeanDefinitionCount());
		for(String bean : wat.getBeanDefinitionNames()){
			Object beanInstance=wat.getBean(bean);
			// Every bean definition is instantiated through getBean. Names already registered as
			// components are skipped, so a second call does not add them again.
			if(beanInstance instanceof JmsComponent && !camelContext.getComponentNames().contains(bean) ){
				// A bean named with the suffix -configuration is preferred, then one with
				// -connection-factory, and otherwise the JmsComponent bean itself. Example: bean
				// "jms" with a "jms-configuration" bean becomes component "jms", built from that
				// configuration.
				if(wat.containsBean(bean+"-configuration")){
					addJMSConfiguration(wat,bean);
				}else if(wat.containsBean(bean+"-connection-factory")){
					addJMSConnectionFactory(wat,bean);
				}else{
					addJMS(wat,bean);
				}
			}
		}
		
		String components="Components available: "+camelContext.getComponentNames().toString();
		CommonFunctions.composeNonExchangeLog("COMPONENTS", components, "ADDED");
		log.info(components);
	}
	
	public static void addJMSConfiguration(WebApplicationContext wat,String bean){
		String configurationBean=bean+"-configuration";
		// If the bean is not a JmsConfiguration, nothing is registered under the name and a FAILED
		// line is logged instead.
		if(wat.getBean(configurationBean) instanceof JmsConfiguration){
				camelContext.addComponent(bean, JmsComponent.jmsComponent((JmsConfiguration)wat.getBean(configurationBean)));
				CommonFunctions.logStatement("JMS BINDING", CamelContextManager.print(bean,configurationBean), "COMPELETED");
		}else{
			CommonFunctions.logStatement("JMS BINDING", CamelContextManager.print(bean,configurationBean), "FAILED");
		}
	}
	
	public static void addJMSConnectionFactory(WebApplicationContext wat,String bean){
		String connectionFactoryBean=bean+"-connection-factory";
		// As with the configuration case, a bean of any other type leaves the name unregistered
		// and logs FAILED.
		if(wat.getBean(connectionFactoryBean) instanceof ConnectionFactory){
			camelContext.addComponent(bean, JmsComponent.jmsComponent((ConnectionFactory)wat.getBean(connectionFactoryBean)))	;
			CommonFunctions.logStatement("JMS BINDING", CamelContextManager.print(bean,connectionFactoryBean), "COMPELETED");
		}else{
			CommonFunctions.logStatement("JMS BINDING", CamelContextManager.print(bean,connectionFactoryBean), "FAILED");
		}
	}
	
	public static void addJMS(WebApplicationContext wat,String bean){
		// The cast holds when called from addJMSComponents, which passes only names whose bean is
		// a JmsComponent.
		camelContext.addComponent(bean, (JmsComponent) wat.getBean(bean));
		CommonFunctions.logStatement("JMS BINDING", "Found JmsComponent with no bindings", "COMPLETED");
	}
	
	public void getStatusfAllRoutes(){
		List<Route> routesObj = camelContext.getRoutes();
		for (Route route : routesObj) {
			String routeId = route.getId();
			// Any status other than Started, such as Stopped or Suspended, is reported as NOT
			// STARTED.
			String status = camelContext.getRouteStatus(route.getId()) == ServiceStatus.Started ? "STARTED": "NOT STARTED";					
			log.info("Status of route id "+routeId+": "+status);
			RouteListLogger.updateStatus(routeId, status);
		}
		// RouteListLogger is updated for each route first, and then the whole list is logged once.
		RouteListLogger.logRouteList();
	}
	
	public void setupThreadPool(){
		// Integer.valueOf throws NumberFormatException when a property is missing or not a number,
		// so start fails before the context is started.
		Integer poolSize=Integer.valueOf(CamelPropertiesLoader.getProperty("POOLSIZE"));
		Integer maxQueueSize=Integer.valueOf(CamelPropertiesLoader.getProperty("MAXQUEUESIZE"));
		Integer maxPoolSize=Integer.valueOf(CamelPropertiesLoader.getProperty("MAXPOOLSIZE"));
		log.info("Thread properties: "+poolSize+" "+maxQueueSize+" "+maxPoolSize);
		ThreadPoolProfile customProfile = new ThreadPoolProfile("DynamicThreadPool");
	    customProfile.setPoolSize(poolSize);
	    customProfile.setMaxPoolSize(maxPoolSize);
	    customProfile.setMaxQueueSize(maxQueueSize);
	    // This replaces the id given to the constructor, so routes find the profile as
	    // dynamic-thread.
	    customProfile.setId("dynamic-thread");
	    ExecutorServiceManager executorServiceManager = camelContext.getExecutorServiceManager();
	    // Camel fills in #camelId# with the context name and #counter# with a running number for
	    // each thread.
	    executorServiceManager.setThreadNamePattern("#camelId# thread-#counter#");
	    executorServiceManager.registerThreadPoolProfile(customProfile);
	}
	
	public static String print(String bean,String configurationBean){
		// Example: "jms" and "jms-configuration" give "jms with jms-configuration".
		return bean+" with "+configurationBean;
	}
}
