package com.fentania.volante.services.camel.cache;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.ProducerTemplate;

/**
 * The Class CachedACKTransport.
 */
public class CachedACKTransport {

	/** The cached ack transport. */
	private static CachedACKTransport cachedACKTransport = new CachedACKTransport();
	
	/** The cache. */
	private static ConcurrentHashMap<String, ProducerTemplate > cachedACKMap = new ConcurrentHashMap<String,ProducerTemplate>();
	
	/**
	 * Instantiates a new cached ack transport.
	 */
	private CachedACKTransport(){
	}
	
	/**
	 * Gets the single instance of CachedACKTransport.
	 *
	 * @return single instance of CachedACKTransport
	 */
	public static CachedACKTransport getInstance() {
		return cachedACKTransport;
	}
	
	/**
	 * Returns the live shared map rather than a copy, so changes made through it alter the cache
	 * every caller sees.
	 */
	public  ConcurrentHashMap<String, ProducerTemplate> read() {
		return cachedACKMap;
	}
	
	/**
	 * Adds the producer template.
	 *
	 * @param interfaceName the interface name
	 * @param producerTemplate the producer template
	 */
	public void put(String interfaceName,ProducerTemplate producerTemplate){
		// An existing entry under the same name is replaced.
		cachedACKMap.put(interfaceName,producerTemplate);
	}
	
	/**
	 * Contains.
	 *
	 * @param psaCode the psa code
	 * @return true, if successful
	 */
	public boolean contains(String psaCode) {
		return cachedACKMap.containsKey(psaCode);
	}
	
	/**
	 * Removes the producer template.
	 *
	 * @param interfaceName the interface name
	 */
	public void remove(String interfaceName){
		cachedACKMap.remove(interfaceName);
	}
	
	/**
	 * Gets the producer template.
	 *
	 * @param psaCode the psa code
	 * @return the producer template
	 */
	public ProducerTemplate get(String psaCode) {
		
		// Returns null when no template is cached for the key; a ConcurrentHashMap never stores
		// null values, so null always means absent.
		return (cachedACKMap.containsKey(psaCode)) ? cachedACKMap.get(psaCode)
				: null;
	}
	
	/**
	 * Clear.
	 */
	public void clearAll(){
		// Empties the map for every holder of the singleton, since the map is static.
		cachedACKMap.clear();
	}
}
