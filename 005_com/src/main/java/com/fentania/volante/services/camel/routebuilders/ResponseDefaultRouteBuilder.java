/*
 * Builds a single route with the fixed id PACS002_Response. The route takes messages from the
 * given endpoint, waits DELAY milliseconds and moves to the dynamic-thread pool. It then sets the
 * header msgName to Pacs_002 and sends the message to the target. Only an exception handler is
 * installed, with no completion hook. log() runs after the route is defined to record its
 * endpoints.
 */
package com.fentania.volante.services.camel.routebuilders;

import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.utilites.CamelPropertiesLoader;
import com.fentania.volante.services.camel.utilites.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.utilites.RouteListLogger;
import com.fentania.volante.services.camel.utilites.RouteMetaInfo;

import javax.jms.JMSException;

import org.apache.camel.CamelException;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

public final class ResponseDefaultRouteBuilder extends RouteBuilder {

  /**
   * Package-private, so other classes in this package can read or change the endpoints before
   * configure() runs.
   */
  String from;
  String to;

  
  static Logger log = Logger.getLogger(ResponseDefaultRouteBuilder.class.getName());
  
   
  /**
   * Parsed at construction; a missing or non-numeric DELAY property makes Integer.valueOf throw
   * NumberFormatException.
   */
  private Integer delay =  Integer.valueOf(CamelPropertiesLoader.getProperty("DELAY")); 
  
  public ResponseDefaultRouteBuilder(String from,String to ) {
    super();
    this.from = from;
    this.to = to;
  }
	
        @Override
	public void configure() throws Exception {

          // These exceptions are marked handled, so they are not returned to the consumer. A new
          // ComposeLogMessageOnExchange logs them through composeExchangeException.
          onException(JMSException.class, TransformException.class, CamelException.class, RuntimeCamelException.class, RuntimeException.class)
                .handled(true)
                .bean(ComposeLogMessageOnExchange.class.newInstance(),"composeExchangeException");
           /*
            * Pacs002 Responses
            */
            from(from).routeId("PACS002_Response")
                      .delay(delay).threads().executorServiceRef("dynamic-thread")
                      .setHeader("msgName",constant("Pacs_002"))
                          .to(to);   
                      // Route ids must be unique per CamelContext, so only one instance of this
                      // builder can be added to a context.
                      log.info("Route id PACS002_Response"  + " from:" + this.from + " to " + to + " is added.");
                      log();
                       
	}
        
        public void log(){
          
          RouteMetaInfo routeMetaInfo = new RouteMetaInfo();
                        
            routeMetaInfo.setFromEndpoint(from);
            routeMetaInfo.setToEndpoint(to);
            routeMetaInfo.setStatus(null);
            
            RouteListLogger.addToRouteList("PACS002_Response", routeMetaInfo);
            
     }
        
        

}
