/*
 * Holds the per-invocation-point throttling resources. These are a rate limiter with a warm-up
 * period, an unbounded queue of pending argument arrays, and a fixed-size worker pool. All three
 * are created together in the constructor.
 */
package com.fentania.volante.services.Throttling;

import com.google.common.util.concurrent.RateLimiter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThrottlingInvocationData {
	private RateLimiter rateLimiter;
	private BlockingQueue<Object[]> queue;
	private String invocationPoint;
	private ExecutorService executor;
	TimeUnit MILLISECONDS = TimeUnit.MILLISECONDS;
	public ThrottlingInvocationData(String invocationPointStr, double throttlingRate, Integer maxThreadCount,long warmupTime) {
		invocationPoint = invocationPointStr;
		// Guava builds a limiter with a warm-up period, and warmupTime is read as milliseconds.
		// For example, a rate of 10 and a warm-up of 5000 make it start below 10 permits per
		// second and reach that rate over about five seconds. The rate must be positive and the
		// warm-up must not be negative, or Guava throws IllegalArgumentException.
		rateLimiter =  RateLimiter.create(throttlingRate,warmupTime,MILLISECONDS);
		queue = new LinkedBlockingQueue<Object[]>();
		// The pool has exactly maxThreadCount threads. Integer is unboxed here, and a count of
		// zero or less makes the JDK throw IllegalArgumentException.
		executor = Executors.newFixedThreadPool(maxThreadCount);
	}
	RateLimiter getRateLimiter() {
		return rateLimiter;
	}
	
	void setRateLimiter(RateLimiter rateLimiter) {
		this.rateLimiter = rateLimiter;
	}
	
	BlockingQueue<Object[]> getQueue() {
		return queue;
	}
	
	void setQueue(BlockingQueue<Object[]> queue) {
		this.queue = queue;
	}
	
	ExecutorService getExecutor() {
		return executor;
	}
}
