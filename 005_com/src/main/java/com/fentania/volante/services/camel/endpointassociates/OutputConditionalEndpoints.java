/*
 * Caches, per MOP name, a DataObjectSection of knowledge-base elements, each pairing a
 * "Predicates" section with a "connectionString", together with readable rule text built from that
 * section. put stores a section under the trimmed code and immediately rebuilds that code's rule
 * text. read logs the cached text, or notes that none exists, for each name from
 * InterfaceSetManager, and contains checks whether any element targets a given connection string.
 * remove drops both cached values and marks each OUTPUT route ID for the key as DOWN through
 * VolanteDBTask, while clear drops both maps without updating route status.
 */
package com.fentania.volante.services.camel.endpointassociates;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.collection.StringList;
import com.fentania.volante.services.camel.datasetmanagers.InterfaceSetManager;
import com.fentania.volante.services.camel.dbtask.VolanteDBTask;
import com.fentania.volante.services.camel.enumutils.StatusEnum;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.logger.CommonLogger;
import com.fentania.volante.services.camel.utilites.ConstructRouteIDList;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

public class OutputConditionalEndpoints {
    private static OutputConditionalEndpoints outputConditionalEndpoints = new OutputConditionalEndpoints();
    /**
     * kbmap and mopRuleMap share keys and are kept in step by put, remove and clear, so each
     * stored section has rule text built from it.
     */
    private ConcurrentHashMap<String, DataObjectSection> kbmap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String,String> mopRuleMap = new ConcurrentHashMap<>();
    /**
     * Overwritten for every element while rule text is built, so it holds the last connection
     * string seen by the most recent rebuild.
     */
    private String toEndpoint = null;
    private static final String sectionName = "Predicates";
    private static final String RULEAND = " && " ;

    private OutputConditionalEndpoints (){
    }

    public static OutputConditionalEndpoints getInstance(){
        return outputConditionalEndpoints;
    }

    // Builds a readable, numbered list of the rules of a MOP and caches it in mopRuleMap.
    private void showPredicatesAsList(String mopName) {
        DataObjectSection knowledgeBaseSection = kbmap.get(mopName);
        StringBuilder ruleBuilder = new StringBuilder();
        int ruleNumber = 1;
        for(int i=0;i< knowledgeBaseSection.getElementCount();i++) {
            DataObject knowledgeBaseSingleObj = knowledgeBaseSection.getElement(i);
            DataObjectSection predicateSec = knowledgeBaseSingleObj.getSection(sectionName);
            // Only elements with at least one predicate get a number; an element with none still
            // adds its arrow and endpoint, but with no number before them.
            if (predicateSec.getElementCount() > 0) {
                ruleBuilder.append(ruleNumber).append(".");
                ruleNumber++;
            }
            for(int k=0;k<predicateSec.getElementCount();k++) {
                DataObject predicateInnerSection = predicateSec.getElement(k);
                String predicateName = (String)predicateInnerSection.getField(0);
                String predicateValue = (String)predicateInnerSection.getField(1);
                if (k > 0) {
                    ruleBuilder.append(RULEAND);
                }
                // Fields 0 and 1 of each predicate are taken as its name and value. For predicates
                // (A, x) and (B, y) with connection c1, the element yields "1.( A == x) && ( B ==
                // y) -> c1" followed by a newline.
                ruleBuilder.append("( " + predicateName + " == " + predicateValue).append(")");
            }
            toEndpoint = (String)knowledgeBaseSingleObj.getField("connectionString");
            ruleBuilder.append(" -> " + toEndpoint).append("\n");
        }
        // Every element appends at least its arrow and endpoint, so the fallback text appears only
        // when the section has no elements; trim removes the final newline.
        if(ruleBuilder.length() == 0) {
            mopRuleMap.put(mopName, " -> No Conditions found!");
        }else {
            mopRuleMap.put(mopName, ruleBuilder.toString().trim());
        }
    }

    public void put(String referenceCode, DataObjectSection dataObjectSection) throws Exception {
        // Only the stored key is trimmed; get, remove and contains use their argument as given, so
        // callers must pass the trimmed code to find the entry.
        kbmap.put(referenceCode.trim(), dataObjectSection);
        showPredicatesAsList(referenceCode.trim());
    }

    /**
     * Returns the live map itself, so callers see and can change the stored sections directly,
     * outside the rule-text rebuild.
     */
    public ConcurrentHashMap<String, DataObjectSection> get(){
        return kbmap;
    }

    public DataObjectSection get(String mopName){
        if(kbmap.containsKey(mopName)) {
            return kbmap.get(mopName);
        }
        return null;
    }

    public void remove(String key) throws TransformException, RemoteException, NamingException {
        DataObjectSection tobeDeleted = kbmap.get(key);
        if (tobeDeleted != null) {
            kbmap.remove(key);
            mopRuleMap.remove(key);
            // Route status is updated only when an entry existed. Each OUTPUT route ID built for
            // the key is marked DOWN using the processor and instance ID from CamelContextManager.
            StringList routeIDList = ConstructRouteIDList.getRouteID(key, "OUTPUT");
            for (int i=0; i<routeIDList.size(); i++) {
                String routeID = routeIDList.get(i).toString();
                VolanteDBTask.updateRouteRegisterStatus(CamelContextManager.getInstance().getProcessor(), CamelContextManager.getInstance().getIntanceId(), routeID, StatusEnum.DOWN);
            }
        }
    }

    public void read(){
        InterfaceSetManager manager = InterfaceSetManager.getInstance();
        Set<String> set = manager.readAll();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String mopName = (String) iterator.next();
            if (mopRuleMap.containsKey(mopName)) {
                CommonLogger.genericmopKBLogger(mopName,mopRuleMap.get(mopName));
            } else {
                CommonLogger.genericmopNoKBLogger(mopName);
            }
        }
    }

    public void clear(){
        kbmap.clear();
        mopRuleMap.clear();
        CommonLogger.genericmopClearKBLogger();
    }

    /**
     * Scans elements in section order and returns true at the first whose connectionString equals
     * the argument; an unknown code returns false.
     */
    public boolean contains(String referenceCode, String connectionString){
        if(kbmap.containsKey(referenceCode)){
        	DataObjectSection kbMapSection = kbmap.get(referenceCode);
        	for(int i=0;i< kbMapSection.getElementCount();i++) {
                DataObject knowledgeBaseSingleObj = kbMapSection.getElement(i);
                String actualConnectionString = (String) knowledgeBaseSingleObj.getField("connectionString");
                if(actualConnectionString.equals(connectionString)) {
                    return true;
                }
            }
        }
        return false;
    }

}
