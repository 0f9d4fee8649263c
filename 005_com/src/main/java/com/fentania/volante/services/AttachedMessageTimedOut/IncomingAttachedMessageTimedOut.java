/*
 * Runs a looked-up message flow on a timer thread, a set delay after run is called, with the same
 * arguments that run received, and stops the timer when the flow returns true. run reads the delay
 * from the first argument and starts the Timer. Each tick calls callOutputGenerator, which calls
 * process; process runs the flow that getMessageFlow caches in a static field shared by all
 * instances.
 */
package com.fentania.volante.services.AttachedMessageTimedOut;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the timeout flow RetryTime seconds after the call; a false result counts as the one
 * allowed attempt (see the count check below). Retry state lives in instance fields, so each job
 * needs its own instance.
 */
public class IncomingAttachedMessageTimedOut {
	
	long RetryTime;
	String RETRY_TIME="RetryTime";
	
	Object[] flowargs;
	int retrycount=0;
	Timer timer;
	
	static MessageFlow messageFlow;
	
	static Logger log = LogManager.getLogger(IncomingAttachedMessageTimedOut.class.getName());
	
	public Object run(Object[] args, TransformContext cxt) throws TransformException 
	{
		if(args[0]!=null)
		{
			// Seconds; example: RetryTime 5 gives 5000 ms, so the first flow call comes at 5 s
			// and, after a false result, the timer is cancelled at 10 s.
			int RetryTimeInt = getRetryTime((DataObject)args[0]);
			
			timer = new Timer();
			RetryTimeInt = RetryTimeInt*1000;
			RetryTime = RetryTimeInt;
			log.info("Retry Time:-"+RetryTime);
			flowargs = args; 

			// Initial delay and period are both RetryTime milliseconds.
			timer.schedule(new TimerTask() {
			    @Override
			    public void run() 
			    {
			    	// retrycount only grows on a false result, so this tick ends the schedule
			    	// without calling the flow again.
			    	if(retrycount==1)
			    	{
			    		timer.cancel();
			    	}
			    	else
			    	{
			    		callOutputGenerator();
			    	}
			    }
			}, RetryTime, RetryTime);
		}
		return null;
	}
	
	public void callOutputGenerator()
	{
		// Blocks the timer thread for the whole flow run.
		boolean IsConf = process(flowargs);
		log.info("Is Conf:"+IsConf);
		if(IsConf)
		{
			log.info("AttachedMessage Received");
			timer.cancel();
		}
		else
		{
			retrycount=retrycount+1;
			log.info("Retry Count:"+retrycount);
		}
	}
	
	/**
	 * Falls back to 1 second when the object has no RetryTime field.
	 */
	public int getRetryTime(DataObject PODRefObj) 
	{
		if(PODRefObj.getMetaInfo().getFieldIndex(RETRY_TIME)!=-1)
		{
			return ((Integer)PODRefObj.getField(RETRY_TIME));
		}
		else
		{
			return 1;
		}
	}
	
	public static MessageFlow getMessageFlow() throws NamingException 
	{
		// Looked up once, then reused by every instance and call.
		if(messageFlow == null)
		{
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("VPH_IPSClearingTimeOutInvoker");
		}
		return messageFlow;
	}
	
	public static boolean process(Object[] messageFlowArgs)
	{
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] output = messageFlow.run(messageFlowArgs, cxt);
			// The flow's first output is read as its Boolean result.
			boolean retVal = (Boolean)output[0];
			return retVal;
		} catch (TransformException e) {
			System.err.println(e.toXMLString());
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any caught failure counts as a false result, so it uses up the one retry.
		return false;
	}
}
