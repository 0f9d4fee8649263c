/*
 * Stores one output endpoint DataObject per trimmed reference code in a single shared instance; a
 * later put for the same code replaces the earlier object. read walks the names from
 * MOPDataSetManager and logs each one's routeID field, or that it has no output transport.
 * contains checks whether a code's stored routeID equals a given value.
 */
package com.fentania.volante.services.camel.endpointassociates;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.datasetmanagers.MOPDataSetManager;
import com.fentania.volante.services.camel.logger.CommonLogger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

/**
 * Holds the output endpoint object of each MOP, keyed by reference code.
 */
public class OutputEndpoints {

    /**
     * Trimmed reference code to its one endpoint object; there are no sets here, so each code has
     * at most one.
     */
    private ConcurrentHashMap<String, DataObject> outputEndpointMap = new ConcurrentHashMap<>();
    private static OutputEndpoints outputEndpoints = new OutputEndpoints();

    private OutputEndpoints(){

    }

    public static OutputEndpoints getInstance(){
        return outputEndpoints;
    }

    /**
     * Keys are trimmed on insert, but get, remove and contains use the key as given, so callers
     * must pass trimmed codes.
     */
    public void put(String referenceCode, DataObject endpoint) throws Exception {
        outputEndpointMap.put(referenceCode.trim(), endpoint);
    }

    public DataObject get(String key){
        if(outputEndpointMap.containsKey(key)){
            return outputEndpointMap.get(key);
        }
        return null;
    }

    public void remove(String key) throws TransformException, RemoteException, NamingException {
		if (outputEndpointMap.containsKey(key)) {
			outputEndpointMap.remove(key);
		}
    }


    public void read(){
        MOPDataSetManager manager = MOPDataSetManager.getInstance();

        Set<String> set = manager.readAll();

        Iterator iterator = set.iterator();
        while(iterator.hasNext()){
            String mop = (String) iterator.next();
            // Names are trimmed before lookup but logged as MOPDataSetManager returned them.
            if(outputEndpointMap.containsKey(mop.trim())){
                DataObject mopDataObject = outputEndpointMap.get(mop.trim());
                // The routeID field serves as the endpoint text in the log line.
                String endpoint = (String)mopDataObject.getField("routeID");
                CommonLogger.genericOutputLogger(mop, endpoint);
            }else{
                CommonLogger.genericNoOutputTransport(mop);
            }
        }
    }

    public void clear(){
        outputEndpointMap.clear();
        CommonLogger.genericClearDefOUTPUTKBLogger();
    }

    /**
     * False when the code is absent or its stored routeID differs from routeID.
     */
    public boolean contains(String referenceCode, String routeID){
        if(outputEndpointMap.containsKey(referenceCode)){
        	DataObject outputObj = outputEndpointMap.get(referenceCode);
        	String endpoint = (String)outputObj.getField("routeID");
        	if(endpoint.equals(routeID)) {
        		return true;
        	}
        }
        return false;
    }

}
