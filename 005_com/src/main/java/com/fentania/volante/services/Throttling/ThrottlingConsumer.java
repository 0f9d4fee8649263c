/*
 * Runs one consumer loop per invocation point. Each loop takes argument arrays from the shared
 * ThrottlingInvocationDataManager, wraps each in an InitThrottlingRestReqProcessor and submits it
 * to that manager's executor for the same invocation point. The loop ends when an entry's first
 * element has State END. Any exception thrown in the loop itself also ends it, after being logged.
 */
package com.fentania.volante.services.Throttling;

import com.tplus.transform.runtime.DataObject;

import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThrottlingConsumer implements Runnable {
	static String STATE="State";
	static String INVOCATION_POINT="InvocationPoint";
	static Logger log = LogManager.getLogger(ThrottlingConsumer.class.getName());
	
	  private BlockingQueue<Object[]> queue;
	  private String invocationPoint;

	  public ThrottlingConsumer(String invocationPoint) {
	    this.invocationPoint = invocationPoint;
	  }

	  public void run()
	  {
		  try {
			  log.info("Consumer: STARTED FOR::" + invocationPoint);
			  Object[] args;
			  for (;;) {
				  log.debug("FETCH FOR RECORD IN QUEUE");
				  // The singleton is fetched again on every pass rather than held in a field.
				  ThrottlingInvocationDataManager manager = ThrottlingInvocationDataManager.getInstance();
				  args = manager.consume(invocationPoint);
				  // The END marker stops the loop and is itself not processed. Objects with no
				  // State field, or an unset one, are processed.
				  if("END".equalsIgnoreCase(getState((DataObject)args[0])))
				  {
					  break;
				  }
				  else
				  {
					  log.debug("Consumer: PICKED FOR::" + invocationPoint);  
				  }
				  consume(args);
			  }
			  log.info("Consumer: STOPPED FOR::" + invocationPoint);
		  }catch (Exception exc) {
				log.error("Exception::", exc);
		  }
	  }

	  public String getState(DataObject ThrottlerObj) 
	  {
		  if (ThrottlerObj.getMetaInfo().getFieldIndex(STATE) != -1) {
			  // The State field is cast to String and may be null, which never matches END.
			  return ((String) ThrottlerObj.getField(STATE));
		  } else {
			  // "DEFAULT" never equals END, so such entries are processed.
			  return "DEFAULT";
		  }
	  }

	  public String getInvocationPoint(DataObject ThrottlerObj)
	  {
		  if (ThrottlerObj.getMetaInfo().getFieldIndex(INVOCATION_POINT) != -1) {
			  return ((String) ThrottlerObj.getField(INVOCATION_POINT));
		  } else {
			  return "DEFAULT";
		  }
	  }
	  private void consume(Object[] args) 
	  {
		log.debug("INTO CONSUMER FOR PROCESSING");
		// A failure to submit is logged here and does not stop the loop in run.
		try {
			ThrottlingInvocationDataManager manager = ThrottlingInvocationDataManager.getInstance();
			Runnable flowthread = new InitThrottlingRestReqProcessor(args);		
			manager.executorThread(invocationPoint).execute(flowthread);	
			
		}catch (Exception exc) {
			log.error("Exception::", exc);
		}
		// Concatenating the array logs its identity, not its contents.
		log.info("Consumer: processed " + args);
	  }
}
