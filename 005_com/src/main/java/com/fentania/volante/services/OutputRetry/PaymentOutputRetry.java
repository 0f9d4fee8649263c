/*
 * Re-runs an output-resend message flow on a fixed-period timer until it confirms or two attempts
 * have failed. run takes the period in seconds from the first argument's RetryTime field and
 * schedules a repeating TimerTask. Each tick either cancels the timer or calls
 * callOutputGenerator, which runs the flow through process. On true the timer stops; on false the
 * attempt is counted.
 */
package com.fentania.volante.services.OutputRetry;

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

public class PaymentOutputRetry {
	
	long RetryTime;
	String RETRY_TIME="RetryTime";
	
	Object[] flowargs;
	int retrycount=0;
	Timer timer;
	
	static MessageFlow messageFlow;
	
	static Logger log = LogManager.getLogger(PaymentOutputRetry.class.getName());
	
	public Object run(Object[] args, TransformContext cxt) throws TransformException 
	{
		if(args[0]!=null)
		{
			int RetryTimeInt = getRetryTime((DataObject)args[0]);
			
			timer = new Timer();
			// A RetryTime of 3 becomes 3000 ms, used as both the initial delay and the period.
			RetryTimeInt = RetryTimeInt*1000;
			RetryTime = RetryTimeInt;
			log.info("Retry Time:-"+RetryTime);
			flowargs = args; 

			timer.schedule(new TimerTask() {
			    @Override
			    public void run() 
			    {
			    	// Trace with period T: the ticks at T and 2T each run the flow; if both return
			    	// false, retrycount is 2 and the tick at 3T cancels. A true result at either
			    	// tick cancels at once.
			    	if(retrycount==2)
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
		boolean IsConf = process(flowargs);
		log.info("Is Conf:"+IsConf);
		if(IsConf)
		{
			log.info("Confirmation Received");
			timer.cancel();
		}
		else
		{
			retrycount=retrycount+1;
			log.info("Retry Count:"+retrycount);
		}
	}
	
	public int getRetryTime(DataObject PODRefObj) 
	{
		if(PODRefObj.getMetaInfo().getFieldIndex(RETRY_TIME)!=-1)
		{
			return ((Integer)PODRefObj.getField(RETRY_TIME));
		}
		else
		{
			// Without the field the period is one second.
			return 1;
		}
	}
	
	public static MessageFlow getMessageFlow() throws NamingException 
	{
		if(messageFlow == null)
		{
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("VPH_ResendOutputForPaymentInvoker");
		}
		return messageFlow;
	}
	
	public static boolean process(Object[] messageFlowArgs)
	{
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] output = messageFlow.run(messageFlowArgs, cxt);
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
		// Exceptions caught above end here, so the failed attempt is counted like a negative
		// confirmation.
		return false;
	}
}
