/*
 * Holds one shared store of DataObject entries keyed by reference code, each key mapping to an
 * insertion-ordered set that is searched by the "routeID" field. put grows a group or starts a new
 * one, the lookup methods scan a group for a route ID, and replace and the remove methods edit a
 * group, dropping it once it is empty. read logs the extracted conditions of the entries for each
 * name that MOPDataSetManager returns. clear wipes the store and logs through
 * genericClearACKKBLogger.
 */
package com.fentania.volante.services.camel.endpointassociates;

import com.tplus.transform.runtime.DataObject;
import com.fentania.volante.services.camel.datasetmanagers.MOPDataSetManager;
import com.fentania.volante.services.camel.logger.CommonLogger;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConditionalOutputEndpoints {
	
	private static ConditionalOutputEndpoints conditionalOutputEndpoints = new ConditionalOutputEndpoints();
	
	/**
	 * Groups entries by reference code; LinkedHashSet preserves the order in which they were put,
	 * and that order decides which entry wins a route ID search.
	 */
	private ConcurrentHashMap<String, Set<DataObject>> conditionalKnowledgeBaseMap = new ConcurrentHashMap<>();
	
	private ConditionalOutputEndpoints(){
		
	}

	public static ConditionalOutputEndpoints getInstance(){ return conditionalOutputEndpoints; }
	
    /**
     * The containment check and the insert run under the instance lock, so concurrent puts for a
     * code that is not yet stored cannot replace each other's new set.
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
				// Stops at the first entry whose routeID equals the argument; if several entries
				// share a route ID, only the oldest is ever returned or removed by route ID.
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
     * Hands back the live set held in the map, so callers that modify it modify the store; an
     * unknown code gives null.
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
            // A group that becomes empty is removed, so a missing key and an empty group never
            // both describe the same code.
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
    	
    	MOPDataSetManager mopDataSetManager = MOPDataSetManager.getInstance();
    	
    	Set<String> mopList = mopDataSetManager.readAll();
    	
    	for (String mopName : mopList) {
    			
			Set<DataObject> conditionalKBSet = conditionalKnowledgeBaseMap.get(mopName);
			
			if(conditionalKBSet != null){
				
				// Each stored entry for a MOP name produces one log line of its extracted
				// conditions; names with no stored group are skipped silently.
				for (DataObject conditionalKBObj : conditionalKBSet) {
					
					String routeID = (String) conditionalKBObj.getField("routeID");
					
					CommonLogger.genericKBLogger(mopName , CommonFunctions.extractConditions(conditionalKBObj) ); 
				}
			}
    	}
    	
    }
    
    public void replace(String referenceCode, String oldRouteID, DataObject newConditionalKBObj){
    	
    	// The group is created if absent before the lookup. When oldRouteID matches nothing,
    	// remove receives null and changes nothing, so the call becomes a plain add.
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
        CommonLogger.genericClearACKKBLogger();
    }

}
