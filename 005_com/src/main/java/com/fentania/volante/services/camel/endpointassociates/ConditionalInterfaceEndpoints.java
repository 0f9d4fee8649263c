/*
 * Keeps one shared store of DataObject entries grouped by reference code, each group an
 * insertion-ordered set searched by its "routeID" field. Callers reach the single instance through
 * getInstance. put adds to a group or creates it, replace swaps one entry by route ID, and the
 * remove methods drop entries or whole groups, deleting a group once it is empty. read walks the
 * names returned by InterfaceSetManager and logs the conditions extracted from every entry stored
 * under each name, and clear empties the store and logs that it did so.
 */
package com.fentania.volante.services.camel.endpointassociates;

import com.tplus.transform.runtime.DataObject;
import com.fentania.volante.services.camel.datasetmanagers.InterfaceSetManager;
import com.fentania.volante.services.camel.logger.CommonLogger;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConditionalInterfaceEndpoints {
	private static ConditionalInterfaceEndpoints conditionalInterfaceEndpoints = new ConditionalInterfaceEndpoints();
	
	/**
	 * Maps a reference code to its entries; the LinkedHashSet keeps them in insertion order, so a
	 * route ID lookup returns the earliest added match.
	 */
	private ConcurrentHashMap<String, Set<DataObject>> conditionalKnowledgeBaseMap = new ConcurrentHashMap<>();
	
	private ConditionalInterfaceEndpoints(){
		
	}

	public static ConditionalInterfaceEndpoints getInstance(){ return conditionalInterfaceEndpoints; }
	
    /**
     * Synchronized so that two concurrent put calls for a new code cannot each build a set while
     * one overwrites the other. An object equal to one already in the group is not added a second
     * time.
     */
    public synchronized void put(String referenceCode, DataObject knowledgeBaseObject){
    	
    	if(conditionalKnowledgeBaseMap.containsKey(referenceCode)) {
    		Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.get(referenceCode);
    		conditionalKnowledgeBaseSet.add(knowledgeBaseObject);
    	}else {
    		Set<DataObject> conditionalKnowledgeBaseSet = new LinkedHashSet<>();
    		conditionalKnowledgeBaseSet.add(knowledgeBaseObject);
    		conditionalKnowledgeBaseMap.put(referenceCode, conditionalKnowledgeBaseSet);
    	}
    	
    }

    public DataObject getConditionalKBObjByReferenceCodeAndRouteID(String referenceCode, String routeID){
    	
    	Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.get(referenceCode);
    	
    	if(conditionalKnowledgeBaseSet != null){
    		for (DataObject conditionalKbObj: conditionalKnowledgeBaseSet) {
				// Compares the routeID field of each entry in turn and returns the first match in
				// insertion order, so an earlier entry with the same route ID hides later ones.
				if(conditionalKbObj.getField("routeID").equals(routeID)) {
					return conditionalKbObj;
				}
			}
    	}
    	
    	return null;
    	
    }
    
    public boolean conditionalKBObjExists(String referenceCode, String routeID){
    	
    	Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.get(referenceCode);
    	
    	if(conditionalKnowledgeBaseSet != null){
    		
    		for (DataObject conditionalKbObj: conditionalKnowledgeBaseSet) {
				if(conditionalKbObj.getField("routeID").equals(routeID)) {
					return true;
				}
			}
    	}
    	
    	return false;
    	
    }
    
    /**
     * Returns the stored set itself, so changes made through it alter the store; returns null when
     * the code has no group.
     */
    public Set<DataObject> get(String referenceCode){
        if(conditionalKnowledgeBaseMap.containsKey(referenceCode)){
            return conditionalKnowledgeBaseMap.get(referenceCode);
        }
        return null;
    }

    public void remove(String referenceCode, DataObject knowledgeBaseObj){
    	
        if(conditionalKnowledgeBaseMap.containsKey(referenceCode)){
            conditionalKnowledgeBaseMap.get(referenceCode).remove(knowledgeBaseObj);
            // Dropping the emptied group means get returns null, not an empty set, for a code with
            // no entries left.
            if(conditionalKnowledgeBaseMap.get(referenceCode).size() == 0)
                conditionalKnowledgeBaseMap.remove(referenceCode);
        }
        
    }

    public void removeConditionalKBObjByReferenceCodeAndRouteID(String referenceCode, String routeID){
    	
    	DataObject conditionalObjToRemove = this.getConditionalKBObjByReferenceCodeAndRouteID(referenceCode, routeID);
    	
    	if(conditionalObjToRemove != null) {
    		this.remove(referenceCode, conditionalObjToRemove);
    	}
    	
    }
    
    public void read(){
    	InterfaceSetManager interfaceManager = InterfaceSetManager.getInstance();
    	
    	Set<String> interfaceList = interfaceManager.readAll();
    	
    	for (String interfaceName : interfaceList) {
    			
			Set<DataObject> conditionalKBSet = conditionalKnowledgeBaseMap.get(interfaceName);
			
			if(conditionalKBSet != null){
				
				// Logs one line per entry under the interface name; names that have no group log
				// nothing.
				for (DataObject conditionalKBObj : conditionalKBSet) {
					
					String routeID = (String) conditionalKBObj.getField("routeID");
					
					CommonLogger.genericKBLogger(interfaceName , CommonFunctions.extractConditions(conditionalKBObj) ); 
				}
			}
    	}
    }
    
    public void replace(String referenceCode, String oldRouteID, DataObject newConditionalKBObj){
    	
    	// computeIfAbsent creates the group first, so replace also works for a new code. If no
    	// entry carries oldRouteID, the lookup yields null, nothing is removed and the new object
    	// is simply added.
    	Set<DataObject> conditionalKnowledgeBaseSet = conditionalKnowledgeBaseMap.computeIfAbsent(referenceCode, k -> new LinkedHashSet<>());
    	
    	DataObject oldObj = this.getConditionalKBObjByReferenceCodeAndRouteID(referenceCode, oldRouteID);
    	
    	conditionalKnowledgeBaseSet.remove(oldObj);
    	
    	conditionalKnowledgeBaseSet.add(newConditionalKBObj);
    	
    }
    
    public void removeFromMap(String referenceCode) {
    	
    	if(conditionalKnowledgeBaseMap.containsKey(referenceCode)) {
			conditionalKnowledgeBaseMap.remove(referenceCode);
		}
    	
    }
    
    
    public void clear(){
    	conditionalKnowledgeBaseMap.clear();
        CommonLogger.genericClearKBLogger();
    }

}
