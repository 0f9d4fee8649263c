package com.fentania.volante.services.camel.endpointassociates;

import com.tplus.transform.runtime.DataObject;
import com.fentania.volante.services.camel.datasetmanagers.PSADataSetManager;
import com.fentania.volante.services.camel.logger.CommonLogger;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Maintains the conditional knowledge base objects of each reference code in a single data structure.
 */
public class ConditionalACKEndpoints {
	
	private static ConditionalACKEndpoints conditionalACKEndpoints = new ConditionalACKEndpoints();
	/**
	 * Each reference code maps to a LinkedHashSet, so objects keep insertion order and duplicates
	 * are decided by DataObject equality. Keys are not trimmed.
	 */
	private ConcurrentHashMap<String, Set<DataObject>> conditionalKnowledgeBaseMap = new ConcurrentHashMap<String, Set<DataObject>>();
	
	private ConditionalACKEndpoints() {
		
	}
		
	public static ConditionalACKEndpoints getInstance() {
		return conditionalACKEndpoints;
	}
	
	public synchronized void put(String pSAName, DataObject knowledgeBaseObject) {
		
		// A new code gets a fresh set holding this object as its first element.
		if(conditionalKnowledgeBaseMap.containsKey(pSAName)) {
			Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.get(pSAName);
			conditionalKnowledgeBaseSet.add(knowledgeBaseObject);
		} else {
			Set<DataObject> conditionalKnowledgeBaseSet  = new LinkedHashSet<DataObject>();
			conditionalKnowledgeBaseSet.add(knowledgeBaseObject);
			conditionalKnowledgeBaseMap.put(pSAName, conditionalKnowledgeBaseSet);
		}
	}
	
	/**
	 * 
	 * @param referenceCode - the key, the ReferenceCode
	 * @param routeID - the unique route ID
	 * @return the matching object; null if none
	 */
	public DataObject getConditionalKBObjByReferenceCodeAndRouteID(String referenceCode, String routeID) {
		// Returns the earliest-added object whose routeID field equals the given id.
		DataObject knowledgeBaseObj = null;
		Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.get(referenceCode);
		if(conditionalKnowledgeBaseSet != null) {
			for(DataObject conditionalkbObj: conditionalKnowledgeBaseSet) {
				if(conditionalkbObj.getField("routeID").equals(routeID)) {
					knowledgeBaseObj = conditionalkbObj; 
					break;
				}
			}
		}
		return knowledgeBaseObj;
	}
	
	/**
	 * 
	 * @param referenceCode - the key, the referenceCode
	 * @param routeID - the destination
	 * @return true only if this entry (conditional) is exactly already registered here.
	 */
	public boolean conditionalKBObjExists(String referenceCode, String routeID){
		boolean exists = false;
		Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.get(referenceCode);
		if(conditionalKnowledgeBaseSet != null) {
			for(DataObject conditionalkbObj: conditionalKnowledgeBaseSet) {
				if(conditionalkbObj.getField("routeID").equals(routeID)) {
					exists = true; 
					break;
				}
			}
		}
		return exists;
	}

	/**
	 * 
	 * @param pSAName - the ReferenceCode, the Key
	 * @return - the set that contains all the conditional Knowledge base Objects.
	 */
	public Set<DataObject> get(String pSAName) {
		if(conditionalKnowledgeBaseMap.containsKey(pSAName)) {
			return conditionalKnowledgeBaseMap.get(pSAName);
		}
		else {
			return null;
		}
	}
	
	/**
	 * 
	 * @param pSAName - the ReferenceCode, the Key
	 * @param knowledgeBaseObj - the DataObject to be removed
	 */
	public void remove(String pSAName, DataObject knowledgeBaseObj) {
		// When the last object is removed, the code itself is dropped, so get returns null rather
		// than an empty set.
		if(conditionalKnowledgeBaseMap.containsKey(pSAName)) {
			conditionalKnowledgeBaseMap.get(pSAName).remove(knowledgeBaseObj);
			if(conditionalKnowledgeBaseMap.get(pSAName).size() == 0) {
				conditionalKnowledgeBaseMap.remove(pSAName);
			}
		}
	}
	
	/**
	 * 
	 * @param routeID - the routeID to be removed
	 * Removes a single conditional knowledge base object of the reference code by the routeID 
	 */
	public void removeConditionalKBObjByReferenceCodeAndRouteID(String pSAName, String routeID) {
		
		//first retrieve the conditional KB object being removed via its routeID
		DataObject conditionalObjToRemove = getConditionalKBObjByReferenceCodeAndRouteID(pSAName, routeID);
		if (null!=conditionalObjToRemove) {
			//next remove that conditional KB object
			remove(pSAName, conditionalObjToRemove);
		}
		

	}

	/**
	 * Logs the conditions of each object, only for codes known to PSADataSetManager that have
	 * entries here.
	 */
	public void read() {
		
		PSADataSetManager psaDataSetManager = PSADataSetManager.getInstance();
		Set<String> psaList = psaDataSetManager.readAll();
		for(String psaName : psaList) {
			Set<DataObject> conditionalKBSet = conditionalKnowledgeBaseMap.get(psaName);
			if(conditionalKBSet != null) {
				for(DataObject conditionalKBObj : conditionalKBSet) {
					String routeID = (String) conditionalKBObj.getField("routeID");
					CommonLogger.genericKBLogger(psaName, CommonFunctions.extractConditions(conditionalKBObj));
				}
			}
		}
	}
	
	/**
	 * 
	 * @param pSAName - the ReferenceCode, the Key
	 * @param routeID
	 * @param nxtConditionalDataObj 
	 */
	public void replace(String pSAName, String routeID, DataObject nxtConditionalDataObj) {
		Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.computeIfAbsent(pSAName, k -> new LinkedHashSet<DataObject>());
		// get object to be deleted
		DataObject oldObj = getConditionalKBObjByReferenceCodeAndRouteID(pSAName,  routeID);
		// When no object has the routeID, oldObj is null and nothing is removed, but the new
		// object is still added. The replacement goes to the end of the set, so the order changes.
		conditionalKnowledgeBaseSet.remove(oldObj);
		conditionalKnowledgeBaseSet.add(nxtConditionalDataObj);
	}
	
	/**
	 * 
	 * @param pSAName - the ReferenceCode, the Key
	 */
	public void removeFromMap(String pSAName) {
		// Drops every conditional object of the code at once.
		if(conditionalKnowledgeBaseMap.containsKey(pSAName)) {
			conditionalKnowledgeBaseMap.remove(pSAName);
		}
	}
	
	public void clear() {
		
		// Empties every reference code; nothing is written to the registry.
		conditionalKnowledgeBaseMap.clear();
		CommonLogger.genericClearACKKBLogger();
	}
}
