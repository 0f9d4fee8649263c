/*
 * Holds process-wide readiness flags in one static concurrent map under the keys "WarmUp" and
 * "CacheLoaded", so any thread can record and query whether warm-up has finished and the cache is
 * loaded. Each getter returns false until the matching setter has stored a value. Each setter logs
 * the whole map at info after its write. The single instance only supplies toString, because all
 * the state lives in static fields.
 */
package com.fentania.volante.services;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Readiness {
		
	
	

private static Logger log= LogManager.getLogger(Readiness.class.getName());
  private static Readiness readiness = new Readiness();
  /**
   * getConcurrentHashMap hands this map to other code, which can add or change keys. Values under
   * "WarmUp" and "CacheLoaded" must stay Boolean, or the cast in the getters throws.
   */
  private static ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();

  /* A private Constructor prevents any other
   * class from instantiating.
   */
  private Readiness()
  {
  	
  }
public static ConcurrentHashMap<String, Object> getConcurrentHashMap() {
	return concurrentHashMap;
}

 
  public static boolean  getWarmup() {
	  log.debug("Readiness get warmup method called");
	  if(concurrentHashMap.containsKey("WarmUp"))
		  return (boolean)concurrentHashMap.get("WarmUp");
	  else
		  return false;
  }
  public static void setWarmUp(boolean warmup) {
	  log.debug("Readiness setwarmup method called");
	  
	  if(concurrentHashMap.containsKey("WarmUp"))
		  concurrentHashMap.replace("WarmUp", warmup);
	  else
		  concurrentHashMap.put("WarmUp", warmup);
	  log.info("Key values in map : "+concurrentHashMap.toString());
  }
  
  public static boolean  getCacheLoaded() {
	  if(concurrentHashMap.containsKey("CacheLoaded"))
		  return (boolean)concurrentHashMap.get("CacheLoaded");
	  else
		  return false;
  }
  public static void setCacheLoaded(boolean cacheLoaded) {
	  log.debug("Set Cache Loaded method called");
	  if(concurrentHashMap.containsKey("CacheLoaded"))
		  concurrentHashMap.replace("CacheLoaded", cacheLoaded);
	  else
		  concurrentHashMap.put("CacheLoaded",cacheLoaded);
	  log.info("Key values in map : "+concurrentHashMap.toString());
  }

  // Static method returning the singleton instance
  public static Readiness getInstance()
  {
      return readiness;
  }

@Override
public String toString() {
	return "Readiness{" +
			"concurrentHashMap=" + concurrentHashMap +
			'}';
}
}
