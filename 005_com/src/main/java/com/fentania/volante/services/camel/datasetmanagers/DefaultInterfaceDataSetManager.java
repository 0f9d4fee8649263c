package com.fentania.volante.services.camel.datasetmanagers;

import com.tplus.transform.runtime.DataObject;
import com.fentania.volante.services.camel.logger.CommonLogger;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DefaultInterfaceDataSetManager class
 * 
 *
 */
public class DefaultInterfaceDataSetManager {

	/**
	 * One DataObject per interface name; a later put replaces the earlier one.
	 */
	private ConcurrentHashMap<String, DataObject> defaultEndpointsMap = new ConcurrentHashMap<String, DataObject>();

	private static DefaultInterfaceDataSetManager defaultknowledgeBaseManager = new DefaultInterfaceDataSetManager();

	/**
	 * Instantiates a new default interface data set manager.
	 */
	private DefaultInterfaceDataSetManager() {

	}

	/**
	 * Gets the default interface data set manager instance.
	 *
	 * @return the instance
	 */
	public static DefaultInterfaceDataSetManager getInstance() {
		return defaultknowledgeBaseManager;
	}

	/**
	 * put method of DefaultInterfaceDatatsetManager
	 * 
	 * @param interfaceName
	 * @param defaultKnowledgeBaseObj
	 * @throws Exception
	 */
	public void put(String interfaceName, DataObject defaultKnowledgeBaseObj) throws Exception {
		defaultEndpointsMap.put(interfaceName, defaultKnowledgeBaseObj);
	}

	/**
	 * get method of DefaultInterfaceDatatsetManager
	 * 
	 * @param interfaceName
	 * @return
	 */
	public DataObject get(String interfaceName) {

		// Returns null when the interface has no default entry.
		return (contains(interfaceName)) ? defaultEndpointsMap.get(interfaceName) : null;
	}

	/**
	 * contains method of DefaultInterfaceDatatsetManager
	 * 
	 * @param interfaceName
	 * @return
	 */
	public Boolean contains(String interfaceName) {
		// Returns a boxed Boolean, which get unboxes in its condition.
		return (defaultEndpointsMap.containsKey(interfaceName));
	}

	/**
	 * remove method of DefaultInterfaceDatatsetManager
	 * 
	 * @param interfaceName
	 * @throws Exception
	 */
	public void remove(String interfaceName) throws Exception {
		if (defaultEndpointsMap.containsKey(interfaceName)) {
			defaultEndpointsMap.remove(interfaceName);
		}
	}

	/**
	 * clear method of DefaultInterfaceDatatsetManager
	 */
	public void clear() {
		// Removing through the map while iterating its keySet is allowed for ConcurrentHashMap,
		// whose iterators never throw ConcurrentModificationException.
		Set<String> set = defaultEndpointsMap.keySet();
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
			String interfaceName = iterator.next();
			defaultEndpointsMap.remove(interfaceName);
		}

		CommonLogger.genericClearDefKBLogger();
	}

	/**
	 * read method of DefaultInterfaceDatatsetManager
	 */
	public void read() {
		InterfaceSetManager manager = InterfaceSetManager.getInstance();
		Set<String> set = manager.readAll();
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
			String interfaceName = iterator.next();
			if (contains(interfaceName)) {
				DataObject dataObject = defaultEndpointsMap.get(interfaceName);
				// The routeID field is what gets logged as the default connection.
				String connectionString = (String) dataObject.getField("routeID");
				CommonLogger.genericDefKBLogger(interfaceName, connectionString);

			} else {
				CommonLogger.genericNoDefKBLogger(interfaceName);
			}

		}

	}

	/**
	 * contains method of DefaultInterfaceDatatsetManager
	 * 
	 * @param referenceCode
	 * @param routeID
	 * @return
	 */
	public boolean contains(String referenceCode, String routeID) {
		// Compares the stored routeID field; a stored object with no routeID throws
		// NullPointerException at equals.
		if (defaultEndpointsMap.containsKey(referenceCode)) {
			DataObject kbMapObj = defaultEndpointsMap.get(referenceCode);
			String actualConnectionString = (String) kbMapObj.getField("routeID");
			if (actualConnectionString.equals(routeID)) {
				return true;
			}
		}
		return false;
	}
}
