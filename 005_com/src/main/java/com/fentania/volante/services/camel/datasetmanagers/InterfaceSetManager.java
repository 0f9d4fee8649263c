package com.fentania.volante.services.camel.datasetmanagers;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * InterfaceSetManager class
 * 
 *
 */
public class InterfaceSetManager {

	private Set<String> interfaceSet = new HashSet<String>();

	private static InterfaceSetManager interfaceSetManager = new InterfaceSetManager();

	static Logger log = LogManager.getLogger(InterfaceSetManager.class.getName());

	/**
	 * Instantiates a new interface set manager.
	 */
	private InterfaceSetManager() {

	}

	/**
	 * Gets the instance.
	 * @return the instance
	 */
	public static InterfaceSetManager getInstance() {
		// The field is set at class load, so the shared instance is returned; a fresh one would
		// come back only if the field were null.
		return interfaceSetManager == null ? new InterfaceSetManager() : interfaceSetManager;
	}

	/**
	 * add method of InterfaceSetManager
	 * 
	 * @param interfaceName
	 */
	public void add(String interfaceName) {

		interfaceSet.add(interfaceName);
	}

	/**
	 * remove method of InterfaceSetManager
	 * 
	 * @param interfaceName
	 */
	public void remove(String interfaceName) {

		interfaceSet.remove(interfaceName);
	}

	public boolean contains(String interfaceName) {

		return interfaceSet.contains(interfaceName);
	}

	/**
	 * Returns the live HashSet, not a copy; other managers iterate it directly, so add and remove
	 * show up in their read calls.
	 */
	public Set<String> readAll() {

		return interfaceSet;
	}
	
	/**
	 * read method of InterfaceSetManager
	 */
	public void read() {
	log.info("MOP added to MOP DataSet: " + interfaceSet.toString());
	}

	/**
	 * clear method of InterfaceSetManager
	 */
	public void clear() {
		interfaceSet.clear();
		// Logged after clearing, so the set always prints as [].
		log.info("MOP cleared on reload: " + interfaceSet.toString());
	}
}
