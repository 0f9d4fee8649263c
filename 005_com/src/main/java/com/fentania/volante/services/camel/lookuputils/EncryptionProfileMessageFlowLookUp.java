/*
 * Runs the "QueryEncryptionProfileByEncryptionCode" message flow for an encryption profile code
 * and returns the flow's first output as a string in a new map under the key "ARNMap". The flow is
 * looked up by name through the runtime lookup context on every call. Any failure is printed and
 * yields an empty map.
 */
package com.fentania.volante.services.camel.lookuputils;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.naming.NamingException;

public class EncryptionProfileMessageFlowLookUp {
	/**
	 * Does no caching, so each call performs a fresh lookup of the named flow.
	 */
	public static MessageFlow getMessageFlow(String messageFlowName) throws NamingException {
		LookupContext lcxt = LookupContextFactory.getLookupContext();
		return lcxt.lookupMessageFlow(messageFlowName);
	}
	
	/**
	 * The returned map holds either one entry ("ARNMap") or none. A null first output, or an empty
	 * output array, throws inside the try block; the final Exception catch handles it, so the
	 * caller gets the empty map, not an exception.
	 */
	public static HashMap<String, String> process(String encryptionProfileCode) {
		
		MessageFlow messageFlow;
		String ARN = null;
		Object[] outObj = null;
		HashMap<String, String> encryptionProfileDetailMap = new HashMap<String, String>();		
		
		try {
			messageFlow = getMessageFlow("QueryEncryptionProfileByEncryptionCode");
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = {encryptionProfileCode};
			outObj = messageFlow.run(messageFlowArgs, cxt);
			ARN=outObj[0].toString();
			
			encryptionProfileDetailMap.put("ARNMap", ARN);
			return encryptionProfileDetailMap;
		} catch (TransformException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		e.printStackTrace();
	}
		return encryptionProfileDetailMap;
	}
}
