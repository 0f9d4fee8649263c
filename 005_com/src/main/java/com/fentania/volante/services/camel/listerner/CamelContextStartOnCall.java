/*
 * Handles a start or stop request for the Camel routes of this instance, taking an action and a
 * zone as its first two arguments. The request acts only when the Region environment variable
 * equals the zone, ignoring case, or is itself ALL; otherwise it is logged and dropped. The route
 * status flag on the shared CamelContextManager lets START proceed only when routes are not marked
 * running, and STOP only when they are. Every exception is caught and logged, and the result is
 * always null.
 */
package com.fentania.volante.services.camel.listerner;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;
import com.fentania.volante.services.camel.datasetmanagers.RouteManager;
import com.fentania.volante.services.camel.dbtask.VolanteDBTask;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CamelContextStartOnCall implements IInvokable{
	
	static Logger log = LogManager.getLogger(CamelContextStartOnCall.class.getName());
	/**
	 * Read once when the class loads. If the variable is unset this stays null, and every call
	 * ends in the catch block.
	 */
	static final String region = System.getenv("Region");
	Object[] flowargs;
	
	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		try{
		CamelContextManager manager = CamelContextManager.getInstance();
		flowargs= args;
		    String instanceId= manager.getIntanceId();
		    String processor=manager.getProcessor();
			// Fewer than two arguments, or non-String values, throw here and end in the catch
			// block.
			String action = (String) flowargs[0];
			String zone = (String) flowargs[1];
			log.info("The Camel route reload is received for zone "+region+" instance "+instanceId+" processor "+processor+" action as "+action+" zone as "+zone);
			log.info("The context details of the manager "+ manager.getContext().toString());
		 if(region.equalsIgnoreCase(zone) || region.equalsIgnoreCase("ALL")){
			 if(action.equalsIgnoreCase("START")){
				if(manager.getRouteStatus()!= true){ 
					manager.setRouteStatus(true);
					// Processors other than VOLPAYREST start all manager routes, while VOLPAYREST
					// only gets its JMS components added. Both then go on to the RouteManager
					// start below.
					if(!processor.equalsIgnoreCase("VOLPAYREST")){
						log.info("For Non Rest before start of the dynamic route initiate call");
						manager.startAllRoutes();
						}
						else{manager.addJMSComponents();}
					log.info("ROUTE_MANAGER: Starting all dynamic routes. LOG_MESSAGE: Started " + manager.getCount() + " routes.");
					 RouteManager routeMgr = new RouteManager(processor, instanceId,manager.getContext());
					routeMgr.startAllRoutes();
	    		}else{
	    			log.info("The Rest call to start routes was not processed as the routes status is  already "
	    			+ manager.getRouteStatus());
	    		}				 
			 }else if(action.equalsIgnoreCase("STOP")){
				 if(manager.getRouteStatus()== true){ 
					 manager.setRouteStatus(false);
					 if(manager != null){
						 CamelContextManager.forceShutdown();
					 }
					 // Runs after the forced context shutdown, for this processor and instance id.
					 VolanteDBTask.shutdownRegistry(processor,instanceId);
			    	log.info("Shut Down for all routes in zone"+zone);
			    	
			    	}else{
		    			log.info("The Rest call to stop routes was not processed as the routes status is "
		    			+ " already "+manager.getRouteStatus());
			    	}
			    }
			 
		 	}else{
		 		log.info("The Route Action of "+action+" can not be done as the zone is "+region
		 		+" but the rest call was for the zone "+zone);
		 	}
		}catch(Exception e){
		log.error(String.format("ROUTE_MANAGER: [Exception: %s ], [Root Cause: %s], [Stack Trace: %s]", e.toString(), String.valueOf(e.getCause()), CommonFunctions.getStackTrace(e)));
		System.err.println("In exception block"+e);
		e.printStackTrace();
		}	

		return null;
	}
	

}
