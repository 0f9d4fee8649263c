package com.fentania.volante.services.camel.cache;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.ProducerTemplate;

/**
 * The Class CachedOutputTransport.
 */
public class CachedOutputTransport {
	
	/** The cached output transport. */
	private static CachedOutputTransport cachedOutputTransport = new CachedOutputTransport();
	
	/** The cache. */
	private static ConcurrentHashMap<String, ProducerTemplate > cachedOutputMap = new ConcurrentHashMap<String,ProducerTemplate>();
	
	/**
	 * Instantiates a new cached output transport.
	 */
	private CachedOutputTransport(){
	}
	
	/**
	 * Gets the single instance of CachedOutputTransport.
	 *
	 * @return single instance of CachedOutputTransport
	 */
	public static CachedOutputTransport getInstance() {
		return cachedOutputTransport;
	}
	
	/**
	 * Returns the live shared map, not a copy, so callers that modify it change the cache for
	 * everyone.
	 */
	public  ConcurrentHashMap<String, ProducerTemplate> read() {
		return cachedOutputMap;
	}
	
	/**
	 * Adds the producer template.
	 *
	 * @param interfaceName the interface name
	 * @param producerTemplate the producer template
	 */
	public void put(String interfaceName,ProducerTemplate producerTemplate){
		// Putting under an existing name replaces the earlier template.
		cachedOutputMap.put(interfaceName,producerTemplate);
	}
	
	/**
	 * Contains.
	 *
	 * @param mop the mop
	 * @return true, if successful
	 */
	public boolean contains(String mop) {
		return cachedOutputMap.containsKey(mop);
	}
	
	/**
	 * Removes the producer template.
	 *
	 * @param interfaceName the interface name
	 */
	public void remove(String interfaceName){
		cachedOutputMap.remove(interfaceName);
	}
	
	/**
	 * Gets the producer template.
	 *
	 * @param mop the mop
	 * @return the producer template
	 */
	public ProducerTemplate get(String mop) {
		
		// Returns null when nothing is cached for the key; a ConcurrentHashMap never holds null
		// values, so null always means absent.
		return (cachedOutputMap.containsKey(mop)) ? cachedOutputMap.get(mop)
				: null;
	}
	
	/**
	 * Clear.
	 */
	public void clearAll(){
		cachedOutputMap.clear();
	}
}
