/*
 * Keeps one shared registry of per-point throttling data, keyed by an invocation point name and
 * built from configuration and the first transport object passed to initialize. Call initialize
 * for a point before any other method uses it. Every lookup goes straight to the map, so a missing
 * key gives null and a NullPointerException. After that, produce queues argument arrays and
 * consume takes them for the consumer thread that initialize starts. The point's Guava
 * RateLimiter, created or retuned by updateLimiter, paces the work through acquire or tryAcquire.
 */
package com.fentania.volante.services.Throttling;

import com.google.common.util.concurrent.RateLimiter;
import com.tplus.transform.runtime.DataObject;
import com.fentania.volante.services.QueryVolPayConfigurationByName;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThrottlingInvocationDataManager {
	static String THROTTLING_COUNT = "ThrottlingCount";
	static String REFERENCE_CODE = "ReferenceCode";
	static String INVOCATION_POINT = "InvocationPoint";

	private final String MAX_THREAD_PER_INVOCATION ="THROTTLEMAXTHREADPERINVOCATION";
	private final String RATELIMITER_WARMUP_MILLISECONDS ="RATELIMITERWARMUPMILLISECONDS";

	
	/**
	 * The map is static and concurrent, so all threads share one registry, and a later initialize
	 * with the same key replaces the earlier entry.
	 */
	static ConcurrentHashMap<String, ThrottlingInvocationData> invocationDataMap = new ConcurrentHashMap<String, ThrottlingInvocationData>();

	static Logger log = LogManager.getLogger(ThrottlingInvocationDataManager.class.getName());
	
	private static ThrottlingInvocationDataManager singletonManager = new ThrottlingInvocationDataManager();

	public static ThrottlingInvocationDataManager getInstance() {
		return singletonManager;
	}

	/**
	 * Registers the invocation data for the invocation point in
	 * invocationDataMap and starts its consumer thread
	 * 
	 * @param TransColl
	 */
	public void initialize(Object[] TransColl) {
		
		// The key comes from ReferenceCode here, while produce takes its key from InvocationPoint,
		// so the two fields must match for produced items to reach this entry.
		String stInvocationPoint = getInvocationPointTrans((DataObject) TransColl[0]);
		double throttlingRate = getThrottlingTimeTrans((DataObject) TransColl[0]);

		int maxThreadCount = 5;
		long warmupMilliSeconds = 1000;
	
		String stMaxThreadCount="";
		String stWarmupMilliSeconds="";

		// If a lookup throws, the error is logged and the remaining defaults of 5 threads and 1000
		// ms stay; a non-numeric value makes the parse below throw out of initialize.
		try {
			stMaxThreadCount= QueryVolPayConfigurationByName.process(MAX_THREAD_PER_INVOCATION);
			stWarmupMilliSeconds= QueryVolPayConfigurationByName.process(RATELIMITER_WARMUP_MILLISECONDS);

		}catch(Exception e){
			log.error("Exception for throttling parameters in VolPayConfiguration::",e);
		}
		
		if(!stMaxThreadCount.equals("")){
			log.info("Configured Thread Count::"+stMaxThreadCount+" For Invocation Point ::"+stInvocationPoint);
			maxThreadCount = Integer.parseInt(stMaxThreadCount);
		}
		
		if(!stWarmupMilliSeconds.equals("")){
			log.info("Configured WarmUp in Milli seconds::"+stWarmupMilliSeconds+" For Invocation Point ::"+stInvocationPoint);
			warmupMilliSeconds=Long.parseLong(stWarmupMilliSeconds);
		}
	
		invocationDataMap.put(stInvocationPoint,
				new ThrottlingInvocationData(stInvocationPoint, throttlingRate, maxThreadCount,warmupMilliSeconds));
		// Each call starts another consumer thread, even for a point already registered.
		new Thread(new ThrottlingConsumer(stInvocationPoint)).start();
	}

	public void produce(Object[] args) throws InterruptedException {
		invocationDataMap.get(getInvocationPoint((DataObject) args[0])).getQueue().put(args);
	}

	public Object[] consume(String invocationPoint) throws InterruptedException {
		return invocationDataMap.get(invocationPoint).getQueue().take();
	}

	public ExecutorService executorThread(String invocationPoint) {
		return invocationDataMap.get(invocationPoint).getExecutor();
	}

	public void updateLimiter(String invocationPoint, double throttlingCount) {
		RateLimiter limiter = invocationDataMap.get(invocationPoint).getRateLimiter();
		// For example, a limiter at 10 permits per second called with 20 is reset to 20, and
		// called with 10 it is left untouched.
		if (limiter != null && limiter.getRate() != throttlingCount) {
			log.info("InterfaceRateLimiter throttleRate updated from :" + limiter.getRate() + " to : "
					+ throttlingCount);
			limiter.setRate(throttlingCount);
		}

		if (limiter == null) {
			limiter = RateLimiter.create(throttlingCount);
			log.info("RATELIMITER INVOCATION POINT:-" + invocationPoint);
			invocationDataMap.get(invocationPoint).setRateLimiter(limiter);
			log.info("RATELIMITER COUNT:-"+throttlingCount);
		}
	}

	public boolean tryAcquire(String invocationPoint) {
		// Guava's tryAcquire returns false at once when no permit is free, whereas acquire below
		// waits and returns the seconds it spent waiting.
		return invocationDataMap.get(invocationPoint).getRateLimiter().tryAcquire();
	}

	public double acquire(String invocationPoint) {
		return invocationDataMap.get(invocationPoint).getRateLimiter().acquire();
	}

	/**
	 * Fetches the object field with key InvocationPoint from transformObject
	 * 
	 * @param ThrottlerObj
	 */

	public static String getInvocationPoint(DataObject ThrottlerObj) {
		if (ThrottlerObj.getMetaInfo().getFieldIndex(INVOCATION_POINT) != -1)
			return (String) ThrottlerObj.getField(INVOCATION_POINT);
		else
			return "DEFAULT";
	}

	/**
	 * Fetches the object field with key ReferenceCode from transformObject
	 * 
	 * @param TransportObj
	 */

	public static String getInvocationPointTrans(DataObject TransportObj) {
		if (TransportObj.getMetaInfo().getFieldIndex(REFERENCE_CODE) != -1)
			return (String) TransportObj.getField(REFERENCE_CODE);
		else
			return "DEFAULT";
	}

	public double getThrottlingTimeTrans(DataObject TransportObj) {
		// The field must hold a Double; when it is absent, the rate defaults to 1 permit per
		// second.
		if (TransportObj.getMetaInfo().getFieldIndex(THROTTLING_COUNT) != -1)
			return (Double) TransportObj.getField(THROTTLING_COUNT);
		else
			return 1;
	}

}
