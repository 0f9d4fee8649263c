/*
 * On web application start, reads the SCOPE and contextConfigLocation init parameters, stores the
 * servlet context for ServletContextAccessor, loads the scope's properties and configures the
 * shared CamelContextManager. For FILE or PAYMENT it adds default and startup routes, names the
 * context, starts it, then starts the routes of the Spring-defined contexts listed through
 * RouteManager. BANKSIMULATOR skips all of this; any other scope only configures the manager and
 * starts its routes. contextDestroyed stops the manager only if setup reached getInstance.
 */
package com.fentania.volante.services.camel.listerner;

import com.fentania.volante.services.camel.exchangerecover.RouteManager;
import com.fentania.volante.services.camel.routebuilders.ACKDefaultRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.AsyncInterfaceDefaultRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.PaymentDefaultRouteBuilder;
import com.fentania.volante.services.camel.routecreations.CreateRoutesForFile;
import com.fentania.volante.services.camel.routecreations.CreateRoutesForPayment;
import com.fentania.volante.services.camel.routecreations.CreateRoutesForResponse;
import com.fentania.volante.services.camel.routecreations.CreateRoutesForWS;
import com.fentania.volante.services.camel.utilites.CamelPropertiesLoader;
import com.fentania.volante.services.camel.utilites.ChangeStatusAtStartup;
import com.fentania.volante.services.camel.utilites.ServletContextAccessor;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class CamelContextStartupListener implements ServletContextListener {
	CamelContextManager manager=null;
	ServletContext servletContext=null;
	static Logger log = Logger.getLogger(CamelContextStartupListener.class.getName());
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		//Get config value from web.xml. Value of the <param-name>SCOPE</param-name> is e.g. FILE, PAYMENT or BANKSIMULATOR
		String processor=servletContextEvent.getServletContext().getInitParameter("SCOPE");
		//Get config value from web.xml.	
		String camelConfigLocation=servletContextEvent.getServletContext().getInitParameter("contextConfigLocation");
		servletContext=servletContextEvent.getServletContext();
        // Must come before RouteManager is constructed, since its constructor reads the servlet
        // context from the accessor.
        ServletContextAccessor.setCustomServletContext(servletContext);
        // A missing SCOPE parameter leaves processor null, and this call then throws outside the
        // try block below.
        if(!processor.equals("BANKSIMULATOR")){
	        //Load properties for particular processor
	        CamelPropertiesLoader camelPropertiesLoader=new CamelPropertiesLoader();
	        camelPropertiesLoader.loadAll(processor);
			try{
				manager = CamelContextManager.getInstance();
				//Set camel config path
				manager.setConfigLocation(camelConfigLocation);
				//Set processor type
				manager.setProcessor(processor);
				//set servlet context
				manager.setServletContext(servletContext);
				// Runs only after the manager holds the processor and servlet context.
				ChangeStatusAtStartup.process(processor);
				log.debug("Setting up routes...");
				if(processor.equals("FILE")){
					//Default routes
					manager.addRoutes(new ACKDefaultRouteBuilder("direct-vm:FILE.ACK","GenerateFileACK"));
					
					//Routes added at application startup.
					CreateRoutesForFile.process(manager,processor);
					CreateRoutesForResponse.process(manager,processor);
					// The name is set after the startup routes are added and before start.
					manager.setContextName("dynamic-camel-route-file");
					//Start CamelContext
					manager.start();
					//Start routes dynamically.
					new RouteManager().startAllRoutes();
					 
				}else if(processor.equals("PAYMENT")){
					//Routes added at application startup.
					CreateRoutesForPayment.process(manager,processor);
					CreateRoutesForWS.process(manager,processor);
					manager.setContextName("dynamic-camel-route-payment");
					//Default routes
					manager.addRoutes(new PaymentDefaultRouteBuilder("direct-vm:DistributionOutput","DistributionMOPName"));	
					manager.addRoutes(new AsyncInterfaceDefaultRouteBuilder("direct-vm:AsyncDistributionRequest","AsyncInvocationPointIdentifier"));
					//Start CamelContext
					manager.start();
					//Start routes dynamically.
					new RouteManager().startAllRoutes();
					
				}
				log.debug("Starting all routes");
				// Runs for every scope except BANKSIMULATOR, even where start has already run.
				manager.startAllRoutes();
			}catch(Exception e){
				e.printStackTrace();
			}
        }
	}
	public void contextDestroyed(ServletContextEvent sce) {
		try{
			// manager stays null for BANKSIMULATOR or when setup failed before getInstance.
			if(manager!=null){
				manager.stop();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
