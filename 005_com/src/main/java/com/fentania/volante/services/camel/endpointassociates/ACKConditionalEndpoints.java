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

/*
 * Holds the predicate knowledge base per PSA name and a readable form of its rules.
 */

public class ACKConditionalEndpoints {
	
	/**
	 * Eager singleton shared by all callers.
	 */
	private static ACKConditionalEndpoints ackConditionalEndpoints = new ACKConditionalEndpoints();
	/**
	 * put stores keys trimmed. get, remove and contains use the key as given, so callers must pass
	 * trimmed names to find an entry.
	 */
	private ConcurrentHashMap<String,DataObjectSection> kbmap = new ConcurrentHashMap<String,DataObjectSection>();
	private ConcurrentHashMap<String,String> psaRuleMap = new ConcurrentHashMap<String,String>();
	private String toEndpoint=null;
	private static final String sectionName="Predicates";
	private static final String RULEAND=" && ";
	
	/**
	 * Singleton
	 */
	private ACKConditionalEndpoints() {
		
	}
	
	public static ACKConditionalEndpoints getInstance() {
		return ackConditionalEndpoints;
	}
	
	/**
	 * Rebuilds the readable rules of one name. Example: an element with predicates a=x and b=y,
	 * followed by one with none, gives "1.( a == x) && ( b == y) -> ep1" and " -> ep2" on the next
	 * line. Expects the name to be in kbmap already.
	 */
	private void showPredicatesAsList(String pSAName)
	{
		DataObjectSection knowledgeBaseSection = kbmap.get(pSAName);
		
		StringBuilder ruleBuilder= new StringBuilder();
		DataObject knowledgeBaseSingleObj;
		// Only elements that have predicates get a number, so the numbering can skip elements.
		int ruleNumber=1;
		for(int i=0;i<knowledgeBaseSection.getElementCount();i++)
		{
			knowledgeBaseSingleObj=knowledgeBaseSection.getElement(i);
			DataObjectSection predicateSec = knowledgeBaseSingleObj.getSection(sectionName);
			if(predicateSec.getElementCount()>0)
			{
				ruleBuilder.append(ruleNumber++).append(".");
			}
			for(int k=0;k<predicateSec.getElementCount();k++)
			{
				DataObject predicateInnerSection = predicateSec.getElement(k);
				String predicateName = (String)predicateInnerSection.getField(0);
				String predicateValue = (String)predicateInnerSection.getField(1);
	
				if(k>0)
				{
					ruleBuilder.append(RULEAND);
				}
				ruleBuilder.append("( "+predicateName+" == "+predicateValue).append(")");
			}
			// extract toEndPoint
			toEndpoint=(String)knowledgeBaseSingleObj.getField("connectionString");
			
			ruleBuilder.append(" -> "+toEndpoint).append("\n");
		}
		// The builder is empty only when the section has no elements at all.
		if(ruleBuilder.length()==0)
		{
			psaRuleMap.put(pSAName, " -> No Conditions found!");
		} else
		{
			// trim drops the trailing newline of the last rule.
			psaRuleMap.put(pSAName, ruleBuilder.toString().trim());
		}
	}
	
	/**
	 * 
	 * @param pSAName - Reference Code, the key
	 * @param knowledgeBase - predicate i.e. index/condition (name, evaluation and value), 'toEndPoint' information
	 */
	public void put(String pSAName, DataObjectSection knowledgeBase)
			throws Exception {
		// Replaces the whole section for the name. The rule text is rebuilt right after so both
		// maps describe the same entry.
		kbmap.put(pSAName.trim(), knowledgeBase);
		/*
		 * builds the readable rule list of this entry
		 */
		showPredicatesAsList(pSAName.trim());
	}
	
	/**
	 * 
	 * @return the map containing all the predicates
	 */
	public ConcurrentHashMap<String,DataObjectSection> get()
	{
		// Returns the live map; changes made through it do not update psaRuleMap.
		return kbmap;
	}
	
	/**
	 * 
	 * @param key - the Reference Code
	 * @return the DataObjectSection associated with the Reference Code
	 */
	public DataObjectSection get(String key) {
		if (kbmap.containsKey(key)) {
			return kbmap.get(key);
		}
		return null;
	}

	/**
	 * Removes the predicate from the kbMap and marks its routes as down
	 * @param pSAName
	 * @throws TransformException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	public void remove(String pSAName) throws TransformException,
			RemoteException, NamingException {
		DataObjectSection tobeDeleted =  kbmap.get(pSAName);
		// An unknown name does nothing, including no registry update.
		if(tobeDeleted == null) {
			return;
		}
		kbmap.remove(pSAName);
		psaRuleMap.remove(pSAName);
		// Every ACK route id of the name is marked DOWN in the registry; the routes themselves are
		// not stopped here.
		StringList routeIDList=ConstructRouteIDList.getRouteID(pSAName,"ACK");
		for(int i=0;i<routeIDList.size();i++)
		{
			VolanteDBTask.updateRouteRegisterStatus(CamelContextManager.getInstance().getProcessor(),CamelContextManager.getInstance().getIntanceId(), routeIDList.get(i).toString(), StatusEnum.DOWN);
		}				
	}

	/**
	 * Logs the rules of all known PSA names
	 */
	public void read() {
		
		InterfaceSetManager manager = InterfaceSetManager.getInstance();
		// Iterates the names known to InterfaceSetManager, not kbmap, so names without rules are
		// logged as having none.
		Set<String> set = manager.readAll();
		Iterator iterator = set.iterator();
		while(iterator.hasNext()) {
			String pSAName = (String)iterator.next();
			if (psaRuleMap.containsKey(pSAName)) {
				CommonLogger.genericpsaKBLogger(pSAName, psaRuleMap.get(pSAName));
			}
			else
			{
				CommonLogger.genericpsaNoKBLogger(pSAName);
			}
				
		}
	}
	
	/**
	 * Removes all entries
	 */
	public void clear() {
		
		// Only the in-memory maps are emptied; registry statuses are not changed.
		kbmap.clear();
		psaRuleMap.clear();
		CommonLogger.genericpsaClearKBLogger();
	}
	
	/**
	 * 
	 * @param pSAName - the ReferenceCode, the Key.
	 * @param toEndpoint - the destination connection string
	 * @return true only when this PSA name is already present
	 * in the map having the same connection string; else returns false.
	 */
	public boolean contains(String pSAName, String toEndpoint) {
		if (kbmap.containsKey(pSAName)) {
			DataObjectSection kbMapSection = kbmap.get(pSAName);
			DataObject knowledgeBaseSingleObj;
			for(int i=0;i<kbMapSection.getElementCount();i++)
			{
				knowledgeBaseSingleObj=kbMapSection.getElement(i);
				String actualConnectionString=(String)knowledgeBaseSingleObj.getField("connectionString");
				
				// True as soon as any element has exactly this connection string; the comparison
				// is case-sensitive.
				if(actualConnectionString.equals(toEndpoint))
				{
					return true;
				}
			}
		}
		return false;
	}	
}
