package com.fentania.volante.services.camel.cache;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.ProducerTemplate;

/**
 * The Class CachedInterfaceTransport.
 */
public class CachedInterfaceTransport {
	
	/** The cache interface transport. */
	private static  CachedInterfaceTransport  cachedInterfaceTransport = new CachedInterfaceTransport ();
	
	/** The cache. */
	private static ConcurrentHashMap<String, ProducerTemplate > cachedInterfaceMap = new ConcurrentHashMap<String,ProducerTemplate>();
	
	/**
	 * Instantiates a new cached interface transport.
	 */
	private CachedInterfaceTransport (){
	}
	
	/**
	 * Gets the single instance of CachedInterfaceTransport.
	 *
	 * @return single instance of CachedInterfaceTransport
	 */
	public static CachedInterfaceTransport  getInstance() {
		return cachedInterfaceTransport ;
	}
	
	/**
	 * Adds the producer template.
	 *
	 * @param interfaceName the interface name
	 * @param producerTemplate the producer template
	 */
	public void put(String interfaceName,ProducerTemplate producerTemplate){
		// An existing entry under the same interface name is replaced, so only the latest template
		// is kept.
		cachedInterfaceMap.put(interfaceName,producerTemplate);
	}
	
	/**
	 * Contains.
	 *
	 * @param interfaceName the interface name
	 * @return true, if successful
	 */
	public boolean contains(String interfaceName) {
		return cachedInterfaceMap.containsKey(interfaceName);
	}
	
	/**
	 * Removes the producer template.
	 *
	 * @param interfaceName the interface name
	 */
	public void remove(String interfaceName){
		cachedInterfaceMap.remove(interfaceName);
	}
	
	/**
	 * Gets the producer template.
	 *
	 * @param interfaceName the interface name
	 * @return the producer template
	 */
	public ProducerTemplate get(String interfaceName) {
		
		// Returns null when no template is cached; a ConcurrentHashMap never stores null values,
		// so a null result always means the name is absent.
		return (cachedInterfaceMap.containsKey(interfaceName)) ? cachedInterfaceMap.get(interfaceName)
				: null;
	}
	
	/**
	 * Clear.
	 */
	public void clearAll(){
		// Clears the static map shared by all callers of getInstance.
		cachedInterfaceMap.clear();
	}
}
