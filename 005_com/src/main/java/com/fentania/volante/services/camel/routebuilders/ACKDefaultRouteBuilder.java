/*
 * Builds one Camel route with the fixed id ACK_RECIPIENTS. The route reads from the given endpoint
 * and forwards each message to every endpoint named in a message header. configure() first
 * installs the exception handler, then defines the route, then calls log() to record its endpoints
 * with RouteListLogger.
 */
package com.fentania.volante.services.camel.routebuilders;

import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.utilites.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.utilites.RouteListLogger;
import com.fentania.volante.services.camel.utilites.RouteMetaInfo;

import javax.jms.JMSException;

import org.apache.camel.CamelException;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

public final class ACKDefaultRouteBuilder extends RouteBuilder {

  private String from;
  /**
   * Holds a header name, not an endpoint; the value of that header on each message decides where
   * the message goes.
   */
  private String recipientList; 

	
  static Logger log = Logger.getLogger(ACKDefaultRouteBuilder.class.getName());
  
  public ACKDefaultRouteBuilder(String from,String recipientList) {
    super();
    this.from = from;
    this.recipientList = recipientList;
    
  }
	
        /*
         * For the route configure recipientHeader method
         */
        @Override
	public void configure() throws Exception {
            
            // handled(true) stops these exceptions from going back to the consumer. A new
            // ComposeLogMessageOnExchange, created through its no-argument constructor, processes
            // the failed exchange instead.
            onException(JMSException.class, TransformException.class, CamelException.class, RuntimeCamelException.class, RuntimeException.class)
                .handled(true)
                .bean(ComposeLogMessageOnExchange.class.newInstance(),"composeExchangeException");
            
            // Route ids must be unique within a CamelContext, so a context can hold only one
            // instance of this builder. Camel splits the header value on commas, so
            // "jms:queue:A,file:out" sends each message to two endpoints.
            from(from).routeId("ACK_RECIPIENTS")
                      .recipientList(header(recipientList))
                      ;   
                      log.info("Route id ACK_RECIPIENTS" + " from:" + this.from + " recipientHeader "+ this.recipientList +" is added.");
                     
                      log();
                       
	}
        
        public void log(){
          
          RouteMetaInfo routeMetaInfo = new RouteMetaInfo();
                        
            routeMetaInfo.setFromEndpoint(from);
            routeMetaInfo.setToEndpoint(recipientList);
            routeMetaInfo.setStatus(null);
            
            RouteListLogger.addToRouteList("ACK_RECIPIENTS", routeMetaInfo);
            
     }
        

}
