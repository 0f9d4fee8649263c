/*
 * Starts the routes of every Camel context whose Spring bean id is registered for the scope named
 * by the "SCOPE" init parameter, then logs each route's status. The constructor resolves the id
 * list and the Spring web context from the servlet context held by ServletContextAccessor, so that
 * accessor must already hold it when this bean is built. startAllRoutes fetches each id as a bean
 * into the shared camelContext field, which getStatus then reads.
 */
package com.fentania.volante.services.camel.exchangerecover;

import com.fentania.volante.services.camel.utilites.CamelContextIDRegistry;
import com.fentania.volante.services.camel.utilites.ServletContextAccessor;

import java.util.List;

import javax.servlet.ServletContext;

import org.apache.camel.CamelContext;
import org.apache.camel.CamelContextAware;
import org.apache.camel.Route;
import org.apache.camel.ServiceStatus;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Service
public class RouteManager implements CamelContextAware {
	private static ServletContext servletContext=null;
	WebApplicationContext context=null;
	private List<String> camelContextIDList=null;
	private String processor=null;
	private CamelContext camelContext=null;
	Logger log = Logger.getLogger(RouteManager.class.getName());
	
	public RouteManager(){
		processor=ServletContextAccessor.getInitParameter("SCOPE");
		camelContextIDList=CamelContextIDRegistry.getIDs(processor);
		servletContext=ServletContextAccessor.getCustomServletContext();
		context=WebApplicationContextUtils.getWebApplicationContext(servletContext);
	}
	
	@Override
	public CamelContext getCamelContext() {
		return camelContext;
	}

	@Override
	public void setCamelContext(CamelContext camelContext) {
		this.camelContext=camelContext;
	}
	
	public void startAllRoutes() throws Exception{
		for(String id: camelContextIDList){
			// This overwrites the field, including any value given through setCamelContext;
			// getStatus depends on it pointing at the context just started.
			camelContext=(CamelContext)context.getBean(id);
			List<Route> routesObj = camelContext.getRoutes();
			camelContext.startAllRoutes();	
			getStatus(routesObj);			
		}
	}
	
	public void getStatus(List<Route> routesObj){
		for (Route route : routesObj) {
			String routeId = route.getId();
			// Any state other than Started, such as Stopped or Suspended, is logged as NOT
			// STARTED.
			String status = camelContext.getRouteStatus(route.getId()) == ServiceStatus.Started ? "STARTED": "NOT STARTED";					
			log.info("Status of route id "+routeId+": "+status);
		}
	}
}
