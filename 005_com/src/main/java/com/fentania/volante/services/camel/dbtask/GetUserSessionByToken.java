/*
 * Resolves a user session for a token by running the message flow looked up under
 * "GetUserSessionByToken", caching that flow in a static field after the first lookup. process
 * builds a fresh transform context for each call, passes the token as the only argument, and
 * returns the first output as a String. Each checked failure is logged with a "[SAML-AUTH]" tag
 * and rethrown as a TransformException.
 */
package com.fentania.volante.services.camel.dbtask;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class GetUserSessionByToken {

	static Logger log= LogManager.getLogger(GetUserSessionByToken.class.getName());
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException{
		if(messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext(); 
			messageFlow = lcxt.lookupMessageFlow("GetUserSessionByToken");
		}
		return messageFlow;
	}

	/**
	 * Looks up the user session for the given token.
	 * @param Token
	 * @return the first output of the message flow; null if there is none
	 * @throws TransformException
	 */
	public static String process(String Token) throws TransformException {

		try{
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = new Object[]{Token};
			Object[] output = messageFlow.run(messageFlowArgs, cxt);

			// An empty output array yields null rather than an index error; a non-String first
			// element fails the cast below.
			if(output.length <= 0) return null;
			return (String) output[0];

		}catch(TransformException e){
			// Only the logged copy is HTML-encoded; the rethrown message carries the raw XML text.
			log.error("[SAML-AUTH] TransformException"+ESAPI.encoder().encodeForHTML(e.toXMLString()));
			throw new TransformException("TransformException"+e.toXMLString());

		}catch(NamingException e){
			log.error("[SAML-AUTH] NamingException:"+e);
			throw new TransformException("NamingException"+e);

		}catch(RemoteException e){
			log.error("[SAML-AUTH] RemoteException:"+e);
			throw new TransformException("RemoteException:"+e);

		}catch(IOException e){
			log.error("[SAML-AUTH] IOException:"+e);
			throw new TransformException("IOException:"+e);
		}
	}
}
