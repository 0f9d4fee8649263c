package com.fentania.volante;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.util.log.Log;
import com.tplus.transform.util.log.LogFactory;
import com.fentania.volante.config.AbstractVolanteConfiguration;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.annotations.param.Payload;
import org.mule.api.transformer.TransformerException;
import org.mule.config.i18n.Message;
import org.mule.config.i18n.MessageFactory;

/**
 * 
 * This class acts an entry point for Volante related process.
 * This class internally method invocation(calling) for transformation process.
 * 
 *
 */
public class VolanteConnector {
	
	 /**
	  * Injected by the container; nothing in this class reads it except the accessor pair below.
	  */
	 @Inject
	 private  MuleContext muleContext;
	 
	 /**
	  * One shared text for every failure below, so the log and the thrown error read the same
	  * whichever entry point failed, even when the cause was not the flow lookup.
	  */
	 private static String errorMessage =  "Exception occurred during lookingup for MessageFlow!";
	 
	 private static Log log = LogFactory.getLog(VolanteConnector.class);
	
	 /**
	  * Supplies the flow name and the transform-context map on every call; the methods use it
	  * without a null check, so a missing config ends up as the wrapped TransformerException.
	  */
	 private AbstractVolanteConfiguration config;
	 
	 public  AbstractVolanteConfiguration getConfig() {
	        return config;
	 }
	
	 public void setConfig(AbstractVolanteConfiguration config) {
	        this.config = config;
	 }

	 /**
	  * This volanteTransformer method takes its payload goes to the VolanteFlowTransformer class for do transformation.
	  * 
	  * @param payload
	  * @param event
	  * @return
	  * @throws TransformException
	  * @throws TransformerException
	  */
    public Object volanteTransformer(@Payload Object payload, MuleEvent event) throws TransformException,TransformerException {

  	  log.info("Volante Transformer is started...");

  	  VolanteFlowTransformer volanteFlowTransformer;
    	// A fresh transformer per call: it keeps the flow name, context map and looked-up flow in
    	// instance fields, so one shared instance would mix the state of concurrent events. As a
    	// result the flow lookup is repeated on every call.
    	try {
   		  volanteFlowTransformer =  new VolanteFlowTransformer();

   		  return volanteFlowTransformer.transformMessageProxy(config.getTransformContexts(),config.getMessageFlow(),payload, event);

    	} catch (Exception e) {
      	  // Every failure, including a TransformerException raised inside, is rewrapped with the
      	  // generic message; only the cause keeps the original detail.
      	  log.error(errorMessage);
      	  log.error(e);
   		  Message muleErrorMsg = MessageFactory.createStaticMessage(errorMessage);
          throw new TransformerException(muleErrorMsg, e);
    	}
    }
    
    /**
     * This volanteStringTransformer method takes its payload goes to the VolanteFlowTransformer class for do transformation,
     * It is indentified when mule payload is String.
     * 
     * @param payload
     * @param event
     * @return
     * @throws TransformException
     * @throws TransformerException
     */
    public Object volanteStringTransformer(@Payload String payload, MuleEvent event) throws TransformException,TransformerException {
      	  
      	  log.info("Volante String Transformer is started...");
      	  
      	  VolanteFlowTransformer volanteFlowTransformer;
      	  
        	try {
	       		 volanteFlowTransformer =  new VolanteFlowTransformer();
	       		  
	       		 return volanteFlowTransformer.transformMessageProxy(config.getTransformContexts(),config.getMessageFlow(),payload, event);
        	} catch (Exception e) {
           	  log.error(errorMessage);
           	  log.error(e);
	       	  Message muleErrorMsg = MessageFactory.createStaticMessage(errorMessage);
	          throw new TransformerException(muleErrorMsg, e);
        	}
    	 
    }
    
    /**
     * This volanteByteArrayTransformer method takes its payload goes to the VolanteFlowTransformer class for do transformation,
     * It is indentified when mule payload is byte[].
     * 
     * @param payload
     * @param event
     * @return
     * @throws TransformException
     * @throws TransformerException
     */
    public Object volanteByteArrayTransformer(@Payload byte[] payload, MuleEvent event) throws TransformException,TransformerException {
      	  
      	  log.info("Volante Byte Array Transformer is started...");
      	  
      	  VolanteFlowTransformer volanteFlowTransformer;
      		 
        	try {
	       		 volanteFlowTransformer =  new VolanteFlowTransformer();
	       		  
	       		 return volanteFlowTransformer.transformMessageProxy(config.getTransformContexts(),config.getMessageFlow(),payload, event);
        	} catch (Exception e) {
           	  log.error(errorMessage);
           	  log.error(e);
	       	  Message muleErrorMsg = MessageFactory.createStaticMessage(errorMessage);
	          throw new TransformerException(muleErrorMsg, e);
        	}
    	 
    }
    
    /**
     * This volantePOJOTransformer method takes its payload goes to the VolanteFlowTransformer class for do transformation,
     * It is indentified when mule payload is POJO.
     * 
     * @param payload
     * @param event
     * @return
     * @throws TransformException
     * @throws TransformerException
     */
    public Object volantePOJOTransformer(@Payload Object payload, MuleEvent event) throws TransformException,TransformerException {
      	  
      	  log.info("Volante POJO Transformer is started...");
      	  
      	 // Checked before the try, so this TransformException reaches the caller as is instead of
      	 // being rewrapped as a TransformerException.
      	 if(payload instanceof byte[] || payload instanceof String)
      	  {
      		 String muleErrorMsg =  "Exception occurred during Transformation!: Payload expected as POJO";
      		 throw new TransformException(muleErrorMsg);
      	  }
      	 
        	try {
             		  
	           	   Map<String, String> transformContexts = config.getTransformContexts();
	           	   // The flag goes into a map made for this call only, so the configured map, which the
	           	   // other transformers share, stays as it is.
	           	   if(transformContexts==null){
	            	 transformContexts = new HashMap<String, String>();
	           	   } else {
	           	     transformContexts = new HashMap<String, String>(transformContexts);
	           	   }
	           	   // Read back by getBooleanParameter; it makes getBody wrap a payload with no
	           	   // raw-message form in a WrapperRawMessage instead of serializing it.
	           	   transformContexts.put("input-as-pojo", "true");
	           	   VolanteFlowTransformer volanteFlowTransformer = new  VolanteFlowTransformer();
	           	   return volanteFlowTransformer.transformMessageProxy(transformContexts,config.getMessageFlow(),payload, event);
        	} catch (Exception e) {
           	  log.error(errorMessage);
           	  log.error(e);
	       	  Message muleErrorMsg = MessageFactory.createStaticMessage(errorMessage);
	          throw new TransformerException(muleErrorMsg, e);
        	}
    	 
    }

    public MuleContext getMuleContext() {
        return muleContext;
    }

    public void setMuleContext(MuleContext muleContext) {
        this.muleContext = muleContext;
    }
    
   
}
