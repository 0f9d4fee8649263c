/*
 * Builds one Camel route with the fixed id MOP_OUTPUT_RECIPIENTS. The route reads from the given
 * endpoint and sends each message to every endpoint listed in a header chosen at construction.
 * configure() installs the exception handler, defines the route and then calls log() to register
 * the endpoints with RouteListLogger.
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

public final class PaymentDefaultRouteBuilder extends RouteBuilder {

  private String from;
  /**
   * Holds a header name. The value of that header on each message is the recipient list, not this
   * field.
   */
  private String recipientList; 

	
  static Logger log = Logger.getLogger(PaymentDefaultRouteBuilder.class.getName());
  
  public PaymentDefaultRouteBuilder(String from,String recipientList) {
    super();
    this.from = from;
    this.recipientList = recipientList;
    
  }
	
        /*
         * For the route configure recipientHeader method
         */
        @Override
	public void configure() throws Exception {
           
           // handled(true) keeps these exceptions from reaching the consumer. A freshly created
           // ComposeLogMessageOnExchange handles them through composeExchangeException.
           onException(JMSException.class, TransformException.class, CamelException.class, RuntimeCamelException.class, RuntimeException.class)
                .handled(true)
                .bean(ComposeLogMessageOnExchange.class.newInstance(),"composeExchangeException");
           
            // Because the id is fixed and route ids must be unique in a CamelContext, a context
            // can hold only one instance. A value like "jms:queue:X,file:out" is split on commas
            // into two sends.
            from(from).routeId("MOP_OUTPUT_RECIPIENTS")
                      .recipientList(header(recipientList))
                      ;   
                      log.info("Route id MOP_OUTPUT_RECIPIENTS" + " from:" + this.from + " recipientHeader "+ this.recipientList +" is added.");
                     
                      log();
                       
	}
        
        public void log(){
          
          RouteMetaInfo routeMetaInfo = new RouteMetaInfo();
                        
            routeMetaInfo.setFromEndpoint(from);
            routeMetaInfo.setToEndpoint(recipientList);
            routeMetaInfo.setStatus(null);
            
            RouteListLogger.addToRouteList("MOP_OUTPUT_RECIPIENTS", routeMetaInfo);
            
     }
        

}
