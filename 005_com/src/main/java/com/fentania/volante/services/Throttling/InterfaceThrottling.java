/*
 * Runs the throttled request flow for one message after taking a permit from the rate limiter of
 * the message's invocation point. run reads the rate and invocation point from the first argument
 * and updates that point's limiter through the shared ThrottlingInvocationDataManager. It then
 * blocks in LimitOperation until a permit is granted and runs the flow on the calling thread. The
 * flow reference is cached statically, while the arguments and invocation point are instance
 * fields set in run.
 */
package com.fentania.volante.services.Throttling;

import com.google.common.util.concurrent.RateLimiter;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterfaceThrottling implements IInvokable
{
	static MessageFlow messageFlow;
	RateLimiter limiter;
	Object[] flowargs;
	double ThrottlingTime;
	String infoinvocationpoint;
	static String THROTTLING_TIME  ="ThrottlingTime";
	static String INVOCATION_POINT ="InvocationPoint";
	static Logger log = LogManager.getLogger(InterfaceThrottling.class.getName());

	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException
	{
		if(args[0]!=null) 
		{
			flowargs= args; 
			ThrottlingTime = getThrottlingTime((DataObject)args[0]);
			log.info("RATELIMITER THROTTLE:-"+ThrottlingTime);
			infoinvocationpoint = getInvocationPoint((DataObject)args[0]);
			// run must set flowargs and infoinvocationpoint before this call, because
			// LimitOperation reads both fields.
			InterfaceRateLimiter(infoinvocationpoint, ThrottlingTime );
		}
		return null;
	}
	
	public void InterfaceRateLimiter(String invocationPoint, double throttlingRate) {

		// The limiter is updated before any permit is taken, so this message is already paced at
		// the new rate.
		ThrottlingInvocationDataManager manager = ThrottlingInvocationDataManager.getInstance();
		// Update Rate Limiter with given throughput
		manager.updateLimiter(invocationPoint, throttlingRate);
		// Start Message invocation after rate limiter is updated
		 LimitOperation( flowargs);
	}
	
	public void LimitOperation(Object[] flowargs){
	
		// Rate limiter controlling object
		ThrottlingInvocationDataManager manager = ThrottlingInvocationDataManager.getInstance();
		manager.tryAcquire(infoinvocationpoint);
		// Acquire a permit before invoking the flow
		double acquire = manager.acquire(infoinvocationpoint);
		log.info("RATELIMITER BEFORE PROCESS: " + ThrottlingTime + " Invocation Point: " + infoinvocationpoint+"::ACQUIRE TIME"+acquire);
		// The flow runs on the calling thread, so the caller is held for both the permit wait and
		// the flow.
		process(flowargs);
		log.info("RATELIMITER AFTER PROCESS: " + ThrottlingTime + " Invocation Point: " + infoinvocationpoint);
		}
	
	public double getThrottlingTime(DataObject BIDRefObj) 
	{
		if(BIDRefObj.getMetaInfo().getFieldIndex(THROTTLING_TIME)!=-1)
		{
			return ((Double)BIDRefObj.getField(THROTTLING_TIME));
		}
		else
		{
			// A missing ThrottlingTime field gives a rate of 1.
			return 1;
		}
	}
	
	public String getInvocationPoint(DataObject BIDRefObj) 
	{
		if(BIDRefObj.getMetaInfo().getFieldIndex(INVOCATION_POINT)!=-1)
		{
			return ((String)BIDRefObj.getField(INVOCATION_POINT));
		}
		else
		{
			// Messages without an InvocationPoint field all share the "DEFAULT" limiter.
			return "DEFAULT";
		}
	}	
	
	public static MessageFlow getMessageFlow() throws NamingException {
		if(messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("ThrottledRequestProcessor");
		}
		return messageFlow;
	}
	
	public static void process(Object[] messageFlowArgs)
	{
		try{
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			messageFlow.run(messageFlowArgs, cxt);
		}catch (TransformException e){
			System.err.println(e.toXMLString());
		}catch (NamingException e){
			e.printStackTrace();
		}catch (RemoteException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
	}
}
