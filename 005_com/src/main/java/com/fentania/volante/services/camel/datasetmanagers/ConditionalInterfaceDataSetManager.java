/*
 * Keeps an in-memory knowledge base of conditional routing rules, keyed by interface reference
 * code, in one shared instance. put stores a section of rule elements and at once renders them as
 * readable rule text into interfaceRuleMap, so the two maps stay in step through put, remove and
 * clear. read logs that text for every interface InterfaceSetManager knows, and logs a no-rules
 * message for interfaces without text. remove also marks each "ASYNC-OUT" route id for the key as
 * DOWN in the route register, while contains checks whether a connection string is a target under
 * a reference code.
 */
package com.fentania.volante.services.camel.datasetmanagers;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.collection.StringList;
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

/**
 * DatasetManager class of ConditionalInterfaceDataSetManager
 * 
 *
 */
public class ConditionalInterfaceDataSetManager {

	private static ConditionalInterfaceDataSetManager conditionalInterfaceDataSetManager = new ConditionalInterfaceDataSetManager();

	/**
	 * Each element of a stored section carries a "Predicates" subsection and a "connectionString"
	 * target.
	 */
	private ConcurrentHashMap<String, DataObjectSection> kbmap = new ConcurrentHashMap<String, DataObjectSection>();
	/**
	 * Derived rule text per reference code, rebuilt on every put of that code.
	 */
	private ConcurrentHashMap<String, String> interfaceRuleMap = new ConcurrentHashMap<String, String>();
	/**
	 * Overwritten for every element rendered, so it ends holding the connectionString of the last
	 * element rendered by any put.
	 */
	private String toEndpoint = null;
	private static final String sectionName = "Predicates";
	private static final String RULEAND = " && ";

	private ConditionalInterfaceDataSetManager() {

	}

	/**
	 * getInstance method of ConditionInterfaceDataSetManager
	 * 
	 * @return
	 */
	public static ConditionalInterfaceDataSetManager getInstance() {
		return conditionalInterfaceDataSetManager;
	}

	/**
	 * showPredicatesAsList method of ConditionInterfaceDataSetManager
	 * 
	 * @param interfaceName
	 */
	private void showPredicatesAsList(String interfaceName) {

		// Assumes the key is present, which put guarantees by storing the section just before this
		// call.
		DataObjectSection knowledgeBaseSection = kbmap.get(interfaceName);
		StringBuilder ruleBuilder = new StringBuilder();
		int ruleNumber = 1;
		for (int i = 0; i < knowledgeBaseSection.getElementCount(); i++) {

			DataObject knowledgeBaseSingleObj = knowledgeBaseSection.getElement(i);
			DataObjectSection predicateSec = knowledgeBaseSingleObj.getSection(sectionName);

			// Only elements with predicates get a number, yet every element appends a target line.
			// For example, (A,1),(B,2) to q1 plus an empty element to q2 gives "1.( A == 1) && ( B
			// == 2) -> q1\n -> q2".
			if (predicateSec.getElementCount() > 0) {
				ruleBuilder.append(ruleNumber + ".");
				ruleNumber++;

			}

			for (int k = 0; k < predicateSec.getElementCount(); k++) {

				DataObject predicateInnerSection = predicateSec.getElement(k);

				// Predicate name and value are read by position: field 0 and field 1.
				String predicateName = (String) predicateInnerSection.getField(0);
				String predicateValue = (String) predicateInnerSection.getField(1);

				if (k > 0) {
					ruleBuilder.append(RULEAND + "( " + predicateName + " == " + predicateValue + ")");
				} else {
					ruleBuilder.append("( " + predicateName + " == " + predicateValue + ")");
				}
			}
			toEndpoint = (String) knowledgeBaseSingleObj.getField("connectionString");
			ruleBuilder.append(" -> " + toEndpoint).append("\n");
		}
		// The text is empty only when the section has zero elements, because each element appends
		// at least " -> " plus its target.
		if (ruleBuilder.length() == 0) {
			interfaceRuleMap.put(interfaceName, " -> No Conditions found!");
		} else {
			interfaceRuleMap.put(interfaceName, ruleBuilder.toString().trim());
		}
	}

	/**
	 * put method of ConditionInerfaceDataSetManager
	 * 
	 * @param referenceCode
	 * @param dataObjectSection
	 * @throws Exception
	 */
	public void put(String referenceCode, DataObjectSection dataObjectSection) throws Exception {
		// The key is trimmed here, but get, remove and contains use the key as given, so lookups
		// must pass the trimmed code.
		kbmap.put(referenceCode.trim(), dataObjectSection);
		showPredicatesAsList(referenceCode.trim());
	}

	/**
	 * get method of ConditionInterfaceDataSetManager
	 * 
	 * @return
	 */
	public ConcurrentHashMap<String, DataObjectSection> get() {
		return kbmap;
	}

	/**
	 * get method of ConditionInterfaceDataSetManager
	 * 
	 * @param invocationPointIdenifier
	 * @return
	 */
	public DataObjectSection get(String invocationPointIdenifier) {

		return (kbmap.containsKey(invocationPointIdenifier)) ? kbmap.get(invocationPointIdenifier) : null;
	}

	/**
	 * remove method of ConditionalInterfaceDataSetManager
	 * 
	 * @param key
	 * @throws TransformException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	public void remove(String key) throws TransformException, RemoteException, NamingException {
		// Both map entries are removed before the route register updates, so an update exception
		// leaves the entries already gone.
		DataObjectSection tobeDeleted = kbmap.get(key);
		if (tobeDeleted != null) {
			kbmap.remove(key);
			interfaceRuleMap.remove(key);
			StringList routeIDList = ConstructRouteIDList.getRouteID(key, "ASYNC-OUT");
			for (int i = 0; i < routeIDList.size(); i++) {
				VolanteDBTask.updateRouteRegisterStatus(CamelContextManager.getInstance().getProcessor(),
						CamelContextManager.getInstance().getIntanceId(), routeIDList.get(i).toString(),
						StatusEnum.DOWN);

			}

		}
	}

	/**
	 * read method of ConditionalInterfaceDataSetManager
	 */
	public void read() {
		// The loop walks InterfaceSetManager's interfaces, not kbmap keys, so rules under codes
		// unknown there are never logged.
		InterfaceSetManager manager = InterfaceSetManager.getInstance();
		Set<String> set = manager.readAll();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			String interfaceName = (String) iterator.next();
			if (interfaceRuleMap.containsKey(interfaceName)) {
				CommonLogger.genericKBLogger(interfaceName, interfaceRuleMap.get(interfaceName));
			} else {
				CommonLogger.genericNoKBLogger(interfaceName);
			}

		}

	}


	/**
	 * clear method of ConditionalInterfaceDataSetManager
	 */
	public void clear() {
		// Unlike remove, clear changes no route register status.
		kbmap.clear();
		interfaceRuleMap.clear();
		CommonLogger.genericClearKBLogger();
	}

	/**
	 * contains method of ConditionalInterfaceDataSetManager
	 * 
	 * @param referenceCode
	 * @param connectionString
	 * @return
	 */
	public boolean contains(String referenceCode, String connectionString) {
		// The match is exact and case-sensitive; an element with a null connectionString throws
		// here.
		if (kbmap.containsKey(referenceCode)) {
			DataObjectSection kbMapSection = kbmap.get(referenceCode);
			for (int i = 0; i < kbMapSection.getElementCount(); i++) {
				DataObject knowledgeBaseSingleObj = kbMapSection.getElement(i);
				String actualConnectionString = (String) knowledgeBaseSingleObj.getField("connectionString");
				if (actualConnectionString.equals(connectionString)) {
					return true;
				}
			}
		}
		return false;
	}
}
