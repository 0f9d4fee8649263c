package com.fentania.volante.services.camel.endpointassociates;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.datasetmanagers.PSADataSetManager;
import com.fentania.volante.services.camel.logger.CommonLogger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

/*
 * Maintains reference code and its equivalent dynamic route
 */
public class ACKEndpoints {
		
	/**
	 * Holds one DataObject per reference code; a second put for the same code replaces the first.
	 */
	private ConcurrentHashMap<String,DataObject> ackEndpointMap = new ConcurrentHashMap<String,DataObject>();
	
	private static ACKEndpoints ackEndpoints = new ACKEndpoints();
	
	private ACKEndpoints() {
		
	}
	
	public static ACKEndpoints getInstance() {
		return ackEndpoints;
	}

	/**
	 * Creates a definite one-to-one association between a single reference code and a dynamic route
	 * 
	 * @param pSAName
	 * @param knowledgeBase
	 * @throws Exception
	 */
	public void put(String pSAName, DataObject knowledgeBase)
			throws Exception {
		// The key is trimmed here but not in get, remove or contains.
		ackEndpointMap.put(pSAName.trim(), knowledgeBase);
	}
	
	/**
	 * 
	 * @param key - the reference code
	 * @return the route which has a unique one-to-one association with the given reference code.
	 */
	public DataObject get(String key) {
		if (ackEndpointMap.containsKey(key)) {
			return ackEndpointMap.get(key);
		}
		return null;
	}

	/**
	 * 
	 * @param key - the reference code that requires to be deregistered or removed from this registry
	 * @throws TransformException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	public void remove(String key) throws TransformException,
			RemoteException, NamingException {
		// Removing an absent key does nothing.
		if(ackEndpointMap.containsKey(key)) {
			ackEndpointMap.remove(key);
		}				
	}

	/**
	 * Logs the content of this registry.
	 */
	public void read() {
		
		// Iterates the names known to PSADataSetManager and trims each before lookup, so untrimmed
		// names there still match.
		PSADataSetManager manager = PSADataSetManager.getInstance();
		Set<String> set = manager.readAll();
		Iterator iterator = set.iterator();
		while(iterator.hasNext()) {
			String psa = (String)iterator.next();
			if(ackEndpointMap.containsKey(psa.trim())) {
				DataObject dataObject = ackEndpointMap.get(psa.trim());
				String endpoint = (String)dataObject.getField("routeID");
				CommonLogger.genericACKLogger(psa, endpoint);
			} else {
				CommonLogger.genericNoACKTransport(psa);
			}
		}
	}
	
	/**
	 * Removes all entries.
	 */
	public void clear() {
		
		// Only this registry is emptied; the conditional registries are not touched.
		ackEndpointMap.clear();
		CommonLogger.genericClearDefACKKBLogger();
	}

	/**
	 * Checks to see if this reference code is already registered with this registry.
	 * @param key - the reference code
	 * @param routeId - the route id searched.
	 * @return true if this entry is found in this registry.
	 */
	public boolean contains(String key, String routeId) {
		// Requires both the key and an equal routeID field; the same code registered with another
		// route gives false.
		if(ackEndpointMap.containsKey(key)){
			DataObject ackObj = ackEndpointMap.get(key);
			String endpoint = (String)ackObj.getField("routeID");
			if(endpoint.equals(routeId)) {
				return true;
			}
		}
		return false;
	}
}
