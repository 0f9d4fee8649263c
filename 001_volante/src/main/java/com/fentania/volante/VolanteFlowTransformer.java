/*
 * Runs a Volante message flow over a Mule payload and maps the flow's result back onto the Mule
 * message. transformMessageProxy stores the context map and flow name on the instance, then
 * transformMessage collects the event's properties and attachments and builds the flow's input
 * DataObject through prepareInputParameters. It runs the flow and closes a stream-backed body.
 * Output field 0 becomes the new payload and the remaining output fields become outbound
 * properties. The flow object is looked up lazily and cached per instance until the name is set
 * again, and the static helpers convert values between Java classes and Volante designer types.
 */
package com.fentania.volante;

import com.tplus.transform.runtime.Binary;
import com.tplus.transform.runtime.ByteArrayInputSource;
import com.tplus.transform.runtime.CachedMessage;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.DesignerType;
import com.tplus.transform.runtime.FieldMetaInfo;
import com.tplus.transform.runtime.FileInputSource;
import com.tplus.transform.runtime.InputStreamRawMessage;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.Result;
import com.tplus.transform.runtime.StreamInputSource;
import com.tplus.transform.runtime.StringInputSource;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.VolanteFlowWrapper;
import com.tplus.transform.runtime.WrapperRawMessage;
import com.tplus.transform.runtime.collection.StringList;
import com.tplus.transform.util.log.Log;
import com.tplus.transform.util.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.naming.NamingException;

import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.MuleRuntimeException;
import org.mule.api.transformer.TransformerException;
import org.mule.api.transport.PropertyScope;
import org.mule.config.i18n.CoreMessages;
import org.mule.config.i18n.Message;
import org.mule.config.i18n.MessageFactory;

/**
 * This class VolanteFlowTransformer is entry point for transformation process. 
 * This class internally calling low level classes for transformation process.
 * 
 *
 */
public class VolanteFlowTransformer
{
  private static Log log = LogFactory.getLog(VolanteFlowTransformer.class);
  
  /**
   * Name used by getMessageFlow; setting it drops the flow looked up for the previous name.
   */
  private String messageFlow;
  /**
   * Cached flow for the current name; null means getMessageFlow must look it up.
   */
  private MessageFlow messageFlowObj;
  /**
   * Flags and properties for the run: getBooleanParameter reads option flags from it and
   * fillTransformContext copies every entry into the runtime context.
   */
  private Map<String, String> transformContext;
	  
  /**
   * This method transformMessageProxy is the entry point for actual transformation process.
   * It inturn call transformMessage method. 
   * 
   * @param transformContexts
   * @param messageFlowName
   * @param payload
   * @param event
   * @return
   * @throws TransformException
   * @throws TransformerException
   * @throws NamingException
   */
  public Object transformMessageProxy(Map<String, String> transformContexts, String messageFlowName, Object payload,  MuleEvent event) throws TransformException,TransformerException, NamingException
  { 
	// transformMessage reads its flags and properties through this field, so it must be set before
	// the call.
	setTransformContext(transformContexts);
    // Clears any cached flow, so getMessageFlow looks up this name rather than one from a previous
    // call.
    setMessageFlow(messageFlowName);
      
    // The encoding argument is null; the encoding given to the input CachedMessage comes from the
    // Mule message when an event is present.
    return transformMessage(transformContexts, messageFlowName,payload, null, event);

  }
  
  /**
   * 
   * @param messageFlow
   */
  public void setMessageFlow(String messageFlow)
  {
    this.messageFlow = messageFlow;
    // Without this reset a new name would keep running the flow already looked up for the old one.
    this.messageFlowObj = null;
  }
  
  /**
   * 
   * @param inputObject
   * @throws TransformException
   * @throws IOException
   */
  private void closeStream(DataObject inputObject)
    throws TransformException, IOException
  {
    // Only the body in field 0 is checked; a stream-backed body has been consumed by the run and
    // is closed here, while other fields are left open.
    Object bodyParam = inputObject.getField(0);
    if ((bodyParam != null) && ((bodyParam instanceof InputStreamRawMessage)))
    {
      InputStreamRawMessage rawMessage = (InputStreamRawMessage)bodyParam;
      rawMessage.getAsStream().close();
    }
  }
  
  /**
   * The fillTransformContext method fills transform parameter with transformContext given in muleconfig flow.
   * 
   * @param volanteRuntimeContext
   */
  private void fillTransformContext(TransformContext volanteRuntimeContext)
  {
    // A null map copies nothing, so the runtime context then holds only what transformMessage adds
    // afterwards.
    if (this.transformContext != null)
    {
      for (Map.Entry<String, String> entry : this.transformContext.entrySet()) {
        volanteRuntimeContext.setProperty(entry.getKey(), entry.getValue());
      }
    }
  }
  
  /**
   * True only when the value is "true" in any letter case, as Boolean.valueOf decides; a null map,
   * a missing key or text such as "yes" or "1" all give false.
   */
  private boolean getBooleanParameter(String parameterName)
  {
    if (this.transformContext != null)
    {
      String boolStr = this.transformContext.get(parameterName);
      if (boolStr != null) {
        return Boolean.valueOf(boolStr).booleanValue();
      }
    }
    return false;
  }
  
  /**
   * Null or empty list gives null, meaning no error; a single TransformException is returned as
   * is; otherwise, for example two exceptions, all are wrapped in one new TransformException.
   */
  public static TransformException toTransformException(List<Exception> exceptions)
  {
    if ((exceptions != null) && (exceptions.size() > 0)) {
      if ((exceptions.size() == 1) && ((exceptions.get(0) instanceof TransformException))) {
        return (TransformException)exceptions.get(0);
      }
      return new TransformException(exceptions);
    }
    return null;
  }
  
  /**
   * This transformMessage is core method of the Volante Transformation.
   * This method first reads mule message properties, attachements.
   * And calls further methods for payload replacement.
   * 
   * @param transformContexts
   * @param messageFlowName
   * @param payload
   * @param encoding
   * @param muleEvent
   * @return
   * @throws NamingException
   * @throws TransformerException
   */
  private Object transformMessage(Map<String, String> transformContexts, String messageFlowName, Object payload, String encoding, MuleEvent muleEvent) throws NamingException, TransformerException
  {

    log.info("transformMessage process is started:");
    
    Object outBody = null;
    Map<String, Object> rawHeader;
    try {
        Map<String, Object> outboundHeaders;
        Map<String, Object> outboundAttachments;
        
	    // These flags come from the transform context map; the connector's POJO entry point adds
	    // "input-as-pojo" as "true".
	    boolean outputAsXML = getBooleanParameter("output-as-xml");
	    boolean inputAsXML = getBooleanParameter("input-as-xml");
	    boolean inputAsPOJO = getBooleanParameter("input-as-pojo");
	    
        // Looked up before the event is read, so a naming failure reaches the catch below and is
        // rethrown as a TransformerException.
        MessageFlow messageFlow = getMessageFlow();
        
        // The maps start empty so a call without an event still passes empty maps to
        // prepareInputParameters.
        rawHeader = new HashMap<String, Object>();
        outboundHeaders = new HashMap<String, Object>();
        outboundAttachments = new HashMap<String, Object>();
        
        MuleMessage out = null;
        String encodingFromMuleEvent = null;
        
        // Without an event there are no headers, attachments or encoding, and out stays null.
        if(muleEvent!=null){
        	// out and muleMessage are the same message, so results are written back onto the
        	// message that supplied the input.
        	out = muleEvent.getMessage();
	        
	        MuleMessage muleMessage = muleEvent.getMessage();
	        encodingFromMuleEvent   = muleMessage.getEncoding();
	       
	        // Inbound properties are gathered into rawHeader, which later becomes the body's
	        // header properties and the source for input parameters.
	        Set<String> inboundPropertyNames = muleMessage.getInboundPropertyNames();
	        
	        Iterator<String> itrInboundProperties = inboundPropertyNames.iterator();
	
	        while(itrInboundProperties.hasNext()){
	        	String inboundPropertyName  = itrInboundProperties.next();
	        	Object inboundPropertyValue = muleMessage.getInboundProperty(inboundPropertyName);
	        	rawHeader.put(inboundPropertyName, inboundPropertyValue);
	        }
	        
	      Set<String> outboundPropertyNames = muleMessage.getOutboundPropertyNames();  
	      Iterator<String> itrOutboundProperties = outboundPropertyNames.iterator();
	      
	      while(itrOutboundProperties.hasNext()){
	      	String outboundPropertyName  = itrOutboundProperties.next();
	      	Object outboundPropertyValue = muleMessage.getOutboundProperty(outboundPropertyName);
	      	outboundHeaders.put(outboundPropertyName, outboundPropertyValue);
	      }
	      
	      Set<String> outboundAttachementNames = muleMessage.getOutboundAttachmentNames();  
	      Iterator<String> itrOutboundAttachments = outboundAttachementNames.iterator();
	      
	      while(itrOutboundAttachments.hasNext()){
	      	String outboundAttachmentName = itrOutboundAttachments.next();
	      	Object outboundAttachment     = muleMessage.getOutboundAttachment(outboundAttachmentName);
	      	outboundAttachments.put(outboundAttachmentName, outboundAttachment);
	      }
        	
        	// Writes the inbound headers back onto the message in both scopes and re-adds the
        	// outbound attachments before the flow runs.
        	copyMessagePropertiesAndAttachments(out, rawHeader,  outboundAttachments);
        }

        // Outbound headers take precedence over inbound ones when input parameters are filled by
        // name.
        DataObject inputObject = prepareInputParameters(payload, encodingFromMuleEvent, rawHeader, outboundHeaders, outboundAttachments, messageFlow, inputAsXML,inputAsPOJO);
        
        
        // A fresh runtime context is made for each call, so properties never carry over between
        // runs.
        TransformContext volanteRunTimeContext = new TransformContextImpl();
      
        fillTransformContext(volanteRunTimeContext);
        
        if(muleEvent!=null){
        	// Lets code inside the flow reach the Mule context under the "mule.context" property.
        	volanteRunTimeContext.setProperty("mule.context",muleEvent.getMuleContext());
        }
        
	    // XML output path: run2 collects errors in the Result instead of throwing, and both output
	    // and errors go to the XML mapper; no properties are copied onto the Mule message here.
	    if (outputAsXML)
	    {
	      Result result = messageFlow.run2(inputObject, volanteRunTimeContext);
	      closeStream(inputObject);
	      DataObject outputObject = (DataObject)result.getOutput();
	      
	      List<Exception> exceptions = result.getExceptions();
	      
 		  return VolanteFlowWrapper.mapOutputDataObjectToXML(outputObject, toTransformException(exceptions));
	    }
	    
	    // Plain path: output field 0 holds the body and the later fields hold output parameters.
	    DataObject outputObject = messageFlow.run(inputObject, volanteRunTimeContext);
	    closeStream(inputObject);
	    
 		// Field 0 becomes the payload and its header properties become outbound properties; fields
 		// from index 1 up are copied by prepareOutputParameters.
 		if (outputObject.getFieldCount() > 0)
 		{
 		  Object firstOutput = outputObject.getField(0);
 		  outBody = prepareOutputBody(firstOutput, outputObject.getFieldDesignerType(0));
 		  VolanteFlowTransformer.copyHeader(firstOutput, out);
 		  
 		  VolanteFlowTransformer.prepareOutputParameters(out, outputObject);
 		  
 		  return outBody;
 	    }
 		else if (muleEvent != null)
 		{
			  // With no output fields the Mule message itself is returned as the result.
			  return out;
 		}
		// Reached only with no output fields and no event, so the result here is null.
		log.info("transformMessage process is ended:");
		return outBody;
 
    }
    catch (Exception e)
    {
      // Every failure, lookup errors included, is logged and rethrown as one TransformerException
      // carrying the cause.
      log.error("Exception caught in volante transformation");
      log.error(e);
      Message message = MessageFactory.createStaticMessage("Exception caught in Volante transformation..");
      
      throw new TransformerException(message, e);
    }
  }
  
  /**
   * 
   * @param out
   * @param inboundHeaders
   * @param outboundAttachments
   */
  private void copyMessagePropertiesAndAttachments(MuleMessage out, Map<String, Object> inboundHeaders, Map<String, Object> outboundAttachments){
	  
	  String inboundPropertyKey = null;
	  Object value = null;
	    // Each non-null header value is set twice, once per scope, so inbound headers also become
	    // outbound properties; entries with null values are skipped.
	    for (PropertyScope scope : new PropertyScope[] { PropertyScope.INBOUND, PropertyScope.OUTBOUND}) {
	    	try{
	    		Set<Map.Entry<String, Object>> inboundHeadersSet = inboundHeaders.entrySet();
	  	  		Iterator<Map.Entry<String, Object>> itr = inboundHeadersSet.iterator();
	  	  	

	  	  		while(itr.hasNext()){
	  	  			Map.Entry<String, Object> m = itr.next();
	  	  			inboundPropertyKey = m.getKey();
	  	  			value = inboundHeaders.get(inboundPropertyKey);
	  	  			if(value!=null){
	  	  				out.setProperty(inboundPropertyKey,value, scope);
	  	  			}
	  	  		}
        	}catch (IllegalArgumentException iae){
        		throw iae;
        	}
    	}
	    // Outbound attachments are added back after the properties.
	    copyAttachments(out, outboundAttachments);  
  }
  
  private void copyAttachments(MuleMessage out, Map<String, Object>  outboundAttachments){
	  
	  
	  // An empty map adds nothing.
	  if(outboundAttachments.size()>0){
		  Set<Map.Entry<String, Object>> outboundAttachmentsSet = outboundAttachments.entrySet();
	  
	  Iterator<Map.Entry<String, Object>> itr = outboundAttachmentsSet.iterator();
	 		  	

	 		  	while(itr.hasNext()){
	 		  		
	 		  		Map.Entry<String, Object> m = itr.next();
	 		  		String attachmentKey = m.getKey();
	 				try {
	 					// Each value is cast to DataHandler; any failure here, a
	 					// ClassCastException included, becomes a MuleRuntimeException naming the
	 					// attachment.
	 					out.addOutboundAttachment(attachmentKey,(DataHandler)m.getValue());
	 				} catch (Exception e) {
	 				 log.error(e);	
	 				 throw new MuleRuntimeException(CoreMessages.failedToReadAttachment(attachmentKey), e);
	 				}
	 		  }
	  }
  }
  
  /**
   * 
   * @param out
   * @param outputs
   * @throws NamingException
   * @throws RemoteException
   * @throws TransformException
   */
  static void prepareOutputParameters(MuleMessage out, DataObject outputs) throws NamingException, RemoteException, TransformException
  {
    // Index 0 is the body handled by prepareOutputBody, so the loop starts at 1; null outputs set
    // no property.
    DataObjectMetaInfo metaInfo = outputs.getMetaInfo();
    for (int i = 1; i < metaInfo.getFieldCount(); i++)
    {
      FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
      String name = fieldMetaInfo.getName();
      
      Object value = outputs.getField(i);
      
      if (value != null) {
        out.setOutboundProperty(name, value);
      }
    }
  }
  
  /**
   * 
   * @param output
   * @param type
   * @return
   * @throws IOException
   * @throws TransformException
   */
  public static Object prepareOutputBody(Object output, DesignerType type)
    throws IOException, TransformException
  {
    Object outBody;
    // A CachedMessage, the kind prepareInputParameters gives in-out raw fields, is returned as its
    // stream.
    if ((output instanceof CachedMessage))
    {
      CachedMessage outputMessage = (CachedMessage)output;
      outBody = outputMessage.getAsStream();
    }
    else
    {
      outBody = toPayload(output, type);
    }
    return outBody;
  }
  
  public static Object toPayload(Object body, DesignerType type)
    throws TransformException
  {
    // Raw messages are unwrapped: a WrapperRawMessage gives back the object it wraps, such as a
    // POJO input, and other raw messages their object form.
    if ((body instanceof RawMessage))
    {
      Object object;
      if ((body instanceof WrapperRawMessage)) {
        object = ((WrapperRawMessage)body).getObject();
      } else {
        object = ((RawMessage)body).getAsObject();
      }
      return processPayLoad(object);
    }
    // Byte arrays and data objects pass through unchanged; any other value is formatted as text by
    // its designer type.
    if ((body instanceof byte[])) {
      return body;
    }
    if (((body instanceof DataObject)) || ((body instanceof DataObjectSection))) {
      return body;
    }
    return type.format(body);
  }

  public static Object processPayLoad(Object object)
  {
    if ((object instanceof String)) {
      return object;
    }
    if ((object instanceof byte[])) {
      return object;
    }
    // A Binary becomes its bytes; strings, byte arrays and all other objects are returned
    // unchanged.
    if ((object instanceof Binary)) {
      Binary binary = (Binary)object;
      return binary.getAsBytes();
    }
    return object;
  }
  
  /**
   * The prepareInputParameters method prepare input parameter object for Input to Volante Message Flow.
   * 
   * @param payLoad
   * @param messageEncoding
   * @param inboundHeaders
   * @param outboundHeaders
   * @param outboundAttachments
   * @param flow
   * @param inputAsXML
   * @return
   * @throws NamingException
   * @throws IOException
   * @throws TransformException
   */
  static DataObject prepareInputParameters(Object payLoad, String messageEncoding, Map<String, Object> inboundHeaders,  Map<String, Object> outboundHeaders,  Map<String, Object> outboundAttachments, MessageFlow flow, boolean inputAsXML, boolean inputAsPOJO)
    throws NamingException, IOException, TransformException
  {
    // The flow supplies an empty input object with its own field layout.
    DataObject inputDataObject = flow.createInputDataObject();
    
    Object paramValue = null;
    
    // In XML mode the whole payload is parsed into the input object; headers and attachments are
    // not applied.
    if (inputAsXML)
    {
      VolanteFlowWrapper.parseInputObjectFromXML(inputDataObject, toRawMessage(payLoad));
      return inputDataObject;
    }
    DataObjectMetaInfo metaInfo = inputDataObject.getMetaInfo();
    // The designer type of field 0 decides how the payload is converted into the body.
    DesignerType firstParamType = metaInfo.getFieldMetaInfo(0).getDesignerType();
    
    Object bodyParam = getBody(payLoad, firstParamType, inputAsPOJO);
    // Headers and attachments only reach the body when it ends up as a RawMessage.
    copyHeader(inboundHeaders, bodyParam);
    copyAttachments(outboundAttachments, bodyParam);
    
    inputDataObject.setField(0, bodyParam);
    for (int i = 1; i < metaInfo.getFieldCount(); i++)
    {
      FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
      String name = fieldMetaInfo.getName();
      // In-out raw-message fields get an empty CachedMessage in the message encoding for the flow
      // to write into; prepareOutputBody later returns it as a stream.
      if ((isInOut(fieldMetaInfo)) && (fieldMetaInfo.getDesignerType() == DesignerType.DESIGNER_RAW_MESSAGE_TYPE))
      {
        CachedMessage outputStreamRawMessage = new CachedMessage(messageEncoding);
        inputDataObject.setField(i, outputStreamRawMessage);
      }
      else
      {
         // Outbound value wins: if both scopes hold "id", the outbound one is used; if neither has
         // it, null is stored.
         paramValue = outboundHeaders.get(name);
         
        if (paramValue == null) {
          paramValue = inboundHeaders.get(name);
        }
        Object param = toType(paramValue, fieldMetaInfo.getDesignerType());
        inputDataObject.setField(i, param);
      }
    }
    return inputDataObject;
  }
  
  private static boolean isInOut(FieldMetaInfo fieldMetaInfo) {
    // A field is in-out when its scope text contains "out" in any letter case, for example "InOut"
    // or "OUT".
    String scope = fieldMetaInfo.getStringProperty("scope");
	
	return scope.toLowerCase().indexOf("out") != -1;
}
  
  /**
   * The copy header method copies payload headers to parameter headers.
   * 
   * @param inboundPropertyHeaders
   * @param bodyParam
   * @throws IOException
   */
  private static void copyHeader(Map<String, Object> inboundPropertyHeaders, Object bodyParam) throws IOException
  {
    // Bodies that are not RawMessage are left untouched.
    if ((bodyParam instanceof RawMessage))
    {
      RawMessage rawMessage = (RawMessage)bodyParam;
      for (Map.Entry<String, Object> entry : inboundPropertyHeaders.entrySet()) {
        rawMessage.setProperty(entry.getKey(), entry.getValue());
      }
    }
  }
  
  private static void copyAttachments(Map<String, Object> outboundAttachments, Object bodyParam) throws IOException
  {
    if ((bodyParam instanceof RawMessage))
    {
      RawMessage rawMessage = (RawMessage)bodyParam;
      for (Map.Entry<String, Object> entry : outboundAttachments.entrySet()) {
        // Each attachment is both set as a property and added as an attachment read from its
        // DataHandler's stream.
        rawMessage.setProperty(entry.getKey(), entry.getValue());
        DataHandler inboundAttachment = (DataHandler)entry.getValue();
        StreamInputSource attachmentMessage = new StreamInputSource(inboundAttachment.getInputStream(), true);
        rawMessage.addAttachment(entry.getKey(), attachmentMessage);
      }
    }
  }
  
  /**
   * Copies every property of a raw output body onto the Mule message as an outbound property;
   * other bodies copy nothing.
   */
  static void copyHeader(Object bodyParam, MuleMessage out)
  {
    if ((bodyParam instanceof RawMessage))
    {
      RawMessage raw = (RawMessage)bodyParam;
      StringList propertyNames = raw.getPropertyNames();
      for (int i = 0; i < propertyNames.size(); i++)
      {
        String name = (String)propertyNames.get(i);
        Object value = raw.getProperty(name);
        out.setOutboundProperty(name, value);
      }
    }
  }

  /**
   * The getBody method returns the payload based on the DesignerType.
   * 
   * @param payLoad
   * @param firstParamType
   * @return
   * @throws TransformException
   * @throws IOException
   */
  public static Object getBody(Object payLoad, DesignerType firstParamType, boolean inputAsPOJO) throws TransformException, IOException
  {
    // A null payload passes through unconverted.
    Object body = payLoad;
    if (body == null) {
      return body;
    }
    // Streams go through toType whatever the target type; for a raw-message field a stream becomes
    // an InputStreamRawMessage that reads it.
    if ((body instanceof InputStream)) {
      return toType(body, firstParamType);
    }
    try
    {
      // For a String field a non-String payload fails the cast, which the catch below turns into a
      // TransformException.
      if (firstParamType == DesignerType.DESIGNER_STRING_TYPE)
      {
        if (!(body instanceof String)) {
          body = (String)payLoad;
        }
        return body;
      }
      // For a binary field the payload is returned as given, whatever its class.
      if (firstParamType == DesignerType.DESIGNER_BINARY_TYPE)
      {
        if (!(body instanceof byte[]))
        {
          body = payLoad;
        }
        
        return body;
      }
      // For a raw-message field, strings, byte arrays, files, streams and raw messages are wrapped
      // by toRawMessage; other objects are wrapped as POJOs in POJO mode or serialized otherwise.
      if (firstParamType == DesignerType.DESIGNER_RAW_MESSAGE_TYPE)
      {
        RawMessage rawMessage = toRawMessage(body);
        if (rawMessage != null) {
          body = rawMessage;
        }
        else {
          if (inputAsPOJO){
        	  body = new WrapperRawMessage(body);
          }else{
        	  return processBodyOfByteArray(body);
          }
        }
        return body;
      }
      // Data objects for other field types go through toType, which checks section fields.
      if (((body instanceof DataObject)) || ((body instanceof DataObjectSection))) {
        return toType(body, firstParamType);
      }    
      // Any other payload is used as is.
      return body;
    } catch (Exception ex) {
      log.error(ex);
      // The message names the payload class that could not be converted.
      throw new TransformException("Conversion error found class " + 
        body.getClass().getName() + ". Cannot convert to byte[] or String");
    }
  }

  /**
   * Serializes the body with Java serialization and wraps the bytes as a ByteArrayInputSource; a
   * non-Serializable body throws NotSerializableException, which getBody turns into a
   * TransformException.
   */
  public static Object processBodyOfByteArray(Object body) throws IOException {
    Object newBodyObj = null;
    byte[] bodyBytes = toByteArray(body);
    if (bodyBytes != null)
    {
      newBodyObj = new ByteArrayInputSource(bodyBytes);
    }
    else {
      String bodyString = (String)body;
      newBodyObj = new StringInputSource(bodyString);
    }

    return newBodyObj;
  }

  /**
   * The toType method returns the return object based on the DesignerType.
   * 
   * @param value
   * @param type
   * @return
   * @throws TransformException
   * @throws IOException
   */
  public static Object toType(Object value, DesignerType type) throws TransformException, IOException {
    // Null values, such as parameters absent from both header maps, stay null.
    if (value == null) {
      return value;
    }
    if (type == DesignerType.DESIGNER_RAW_MESSAGE_TYPE) {
      // toRawMessage gives null for unsupported classes, and those fall through to the text
      // conversion below.
      RawMessage rawMessage = toRawMessage(value);
      if (rawMessage != null) {
        return rawMessage;
      }
    } else if (type == DesignerType.DESIGNER_BINARY_TYPE) {
      // A File is read fully into bytes.
      byte[] fileBytes = processFile(value);
      if (fileBytes != null) {
        return fileBytes;
      }
      if ((value instanceof byte[])) {
        return value;
      }
      // a stream can only be read once, so its bytes are the result
      if ((value instanceof InputStream)) {
        return processInputstream(value);
      }
    } else if (type == DesignerType.DESIGNER_SECTION_TYPE) {
      // Section fields accept only DataObject or DataObjectSection values and throw for anything
      // else.
      if (!(value instanceof DataObject) && !(value instanceof DataObjectSection))
      {
        throw new TransformException("Data Object type expected."); }
      return value;
    }
    // Fallback for all types: strings, streams and byte arrays are turned into text and parsed by
    // the designer type; any other class throws.
    String str = toText(value);
    if (str != null) {
      return type.parse(str);
    }
    throw new TransformException("Error converting parameter to type " + type);
  }
  
  /**
   * Returns null for anything other than a File, so toType goes on to its next case.
   */
  public static byte[] processFile(Object value) throws IOException, TransformException {
    byte[] byteArray = null;
    if ((value instanceof File)) {
      byteArray = new FileInputSource(((File)value).getAbsolutePath()).getAsBytes();
    }
    return byteArray;
  }
  
  public static Object processInputstream(Object value) throws TransformException, IOException
  {
    Object returnObj = null;
    if ((value instanceof InputStream))
      returnObj = new StreamInputSource((InputStream)value, true).getAsBytes();
    else if ((value instanceof String)) {
      // The String is encoded with the platform default charset.
      returnObj = ((String)value).getBytes();
    }
    return returnObj;
  }
  
  /**
   * The toText method returns the String object based on the type of the body.
   * 
   * @param body
   * @return
   * @throws TransformException
   */
  public static String toText(Object body) throws TransformException
  {
    // Byte arrays are decoded with the platform default charset; classes not handled here give
    // null.
    if ((body instanceof String)) {
      return (String)body;
    }
    if ((body instanceof InputStream)) {
      try {
        return new StreamInputSource((InputStream)body, true).getAsString();
      } catch (IOException e) {
        throw new TransformException("Error reading input stream", e);
      }
    }
    if ((body instanceof byte[]))
    {
      return new String((byte[])body);
    }
    return null;
  }
  
  /**
   * The toRawMessage method returns the RawMessage object based on the type of the body.
   * 
   * @param body
   * @return
   * @throws TransformException
   */
  public static RawMessage toRawMessage(Object body) throws TransformException {
    RawMessage rawMessage = null;
    // Raw messages are returned as is, strings and byte arrays are wrapped directly, files are
    // opened by path, and streams are wrapped; any other value, null included, gives null.
    if ((body instanceof RawMessage)) {
      rawMessage = (RawMessage)body;
    }
    else {
      if ((body instanceof String)) {
        return new StringInputSource((String)body);
      }
      if ((body instanceof byte[])) {
        return new ByteArrayInputSource((byte[])body);
      }
      if ((body instanceof File)) {
        try {
          rawMessage = new FileInputSource(((File)body).getAbsolutePath());
        } catch (IOException e) {
          throw new TransformException(e.getMessage(), e);
        }
      } else if ((body instanceof InputStream)) {
        try {
          // The wrapper hands back the same caller-supplied stream each time it is asked for one.
          rawMessage = new InputStreamRawMessage(true) {
			private static final long serialVersionUID = 1L;

			protected InputStream createStream()
              throws IOException
            {
              return (InputStream)body;
            }
          };
        } catch (Exception e) {
      	  log.error(e);
      	  throw new TransformException("Error reading input stream", e);
        }
      }
    }
    return rawMessage;
  }
  
  /**
   * A failed lookup throws NamingException before the assignment, so the cache stays empty and the
   * next call tries again.
   */
  private MessageFlow getMessageFlow() throws NamingException
  {
    // Looked up lazily and cached until the flow name is set again.
    if (this.messageFlowObj == null)
    {
      LookupContext lookupContext = LookupContextFactory.getLookupContext();
      this.messageFlowObj = lookupContext.lookupMessageFlow(this.messageFlow);
    }
    return this.messageFlowObj;
  }
  
  public void setTransformContext(Map<String, String> transContext)
  {
    // The map is kept by reference; the connector's POJO entry point hands in a per-call copy.
    this.transformContext = transContext;
  }
  
  public Map<String, String> getTransformContext()
  {
    return this.transformContext;
  }
  
  /**
   * Produces the Java serialization form, stream header and class data included, not the raw
   * content: a String gives more bytes than its characters; the streams are closed even when
   * writing fails.
   */
  public static byte[] toByteArray(Object obj) throws IOException {
    byte[] bytes = null;
    ByteArrayOutputStream bos = null;
    ObjectOutputStream oos = null;
    try {
      bos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(bos);
      oos.writeObject(obj);
      oos.flush();
      bytes = bos.toByteArray();
    } finally {
      if (oos != null)
        oos.close();
      if (bos != null) {
        bos.close();
      }
    }
    return bytes;
  }
  
}
