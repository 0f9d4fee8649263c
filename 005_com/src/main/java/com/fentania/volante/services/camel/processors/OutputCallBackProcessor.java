/*
 * Turns a Camel exchange body into a RawMessage and copies the exchange properties, then the
 * in-message headers, onto it as properties. It then runs the "GetPropertiesCallBackFlow" message
 * flow with that message and the direction given at construction. The flow is cached in a static
 * field shared across instances, and its result is ignored.
 */
package com.fentania.volante.services.camel.processors;

import com.tplus.transform.runtime.ByteArrayInputSource;
import com.tplus.transform.runtime.FileInputSource;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.StringInputSource;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.WrappedFile;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutputCallBackProcessor {
	static MessageFlow messageFlow;
	final static Logger logger = LogManager.getLogger("volante.runtime.OutputCallBackProcessor");
	/**
	 * The direction fixed at construction, passed as the flow's second argument on every process
	 * call.
	 */
	private String direction;

	public OutputCallBackProcessor(String direction){
		this.direction=direction;
	}
	public static MessageFlow getMessageFlow() throws NamingException {
		if(messageFlow == null){
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("GetPropertiesCallBackFlow");
		}
		return messageFlow;
	}

	/**
	 * Flow failures are logged or printed and never rethrown, so process returns normally even
	 * when the callback flow fails.
	 */
	public static void  callMessageFlow(RawMessage rawMessage,String direction) {
		MessageFlow messageFlow;
		try {
			messageFlow = getMessageFlow();

			TransformContext cxt = new TransformContextImpl();

			Object[] messageFlowArgs = {rawMessage,direction};
			messageFlow.run(messageFlowArgs, cxt);
		} catch (TransformException e) {
			logger.error(e.toXMLString());
		}
		catch (NamingException e) {
			e.printStackTrace();
		}catch (RemoteException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return;

	}

	/**
	 * String and byte[] bodies become in-memory input sources; File and WrappedFile bodies become
	 * file sources read from the absolute path. A body that is null or of any other type returns
	 * null, as does a WrappedFile whose getFile is not a java.io.File. IOException from opening a
	 * file source is rethrown as TransformException.
	 */
	private static RawMessage toRawMessage(Object body) throws TransformException{
		RawMessage rawMessage = null;
		if (body instanceof RawMessage) {
			logger.debug("InstanceOf Rawmessage");
			rawMessage = (RawMessage) body;
		}
		else if (body instanceof String) {
			logger.debug("InstanceOf String");
			return (new StringInputSource((String)body));
		}
		else if (body instanceof byte[]) {
			logger.debug("InstanceOf byte");
			return (new ByteArrayInputSource(((byte[]) body)));
		}
		else if (body instanceof File) {
			try {
				logger.debug("InstanceOf file");
				rawMessage = (new FileInputSource(((File) body).getAbsolutePath()));
			}
			catch (IOException e) {
				throw new TransformException(e.getMessage(), e);
			}
		}
		else if (body instanceof WrappedFile) {
			logger.debug("InstanceOf wrapped file");
			try {
				Object file = ((WrappedFile<?>) body).getFile();
				if(file instanceof File) {
					File inFile = (File) file;
					String fileName = inFile.getAbsolutePath();
					rawMessage = new FileInputSource(fileName);
				}
			}
			catch (IOException e) {
				throw new TransformException(e.getMessage(), e);
			}
		}
		return rawMessage;
	}


	@SuppressWarnings("unchecked")
	public void process( @SuppressWarnings("rawtypes") Exchange exchange) throws TransformException {
		org.apache.camel.Message in = exchange.getIn();
		Object body = in.getBody();
		Map.Entry<String, Object> entry;
		String name;
		Object value;
		// rawIn may be null; copying is then skipped, but the flow is still run with a null
		// message.
		RawMessage rawIn = toRawMessage(body);
		Map<String, Object> propertiesMap = exchange.getProperties();
		Iterator<Map.Entry<String, Object>>  propertiesIterator = propertiesMap.entrySet().iterator();
		Map<String, Object> headersMap = exchange.getIn().getHeaders();
		Iterator<Map.Entry<String, Object>> headersIterator = headersMap.entrySet().iterator();

		if(rawIn!=null){

			while(propertiesIterator.hasNext())
			{
				entry = propertiesIterator.next();
				name = entry.getKey();
				value = entry.getValue();
				logger.debug("Propertykey: "+name+"Propertyvalue: "+value);
				rawIn.setProperty(name, value);
			}

			// Headers are copied after properties with the same setProperty call, so a header
			// sharing a name with an exchange property is applied last.
			while(headersIterator.hasNext())
			{
				entry = headersIterator.next();
				name = entry.getKey();
				value = entry.getValue();
				logger.debug("Headerkey: "+name+" HeaderValue: "+value);
				rawIn.setProperty(name, value);
			}
		}
		callMessageFlow(rawIn,direction);
	}
}
