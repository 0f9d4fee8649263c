/*
 * Hands an invocation's argument array to the shared throttling manager, which queues it under the
 * invocation point named in the first argument.
 */
package com.fentania.volante.services.Throttling;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThrottlingProducer implements IInvokable {
	static Logger log = LogManager.getLogger(ThrottlingProducer.class.getName());

	/**
	 * this is to produce object on the queue
	 */
	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		try {

			ThrottlingInvocationDataManager manager = ThrottlingInvocationDataManager.getInstance();

			manager.produce(args);
		} catch (Exception e) {
			// Any failure, including an unregistered point, is only logged, and run always returns
			// null.
			log.error("Exception::", e);
		}

		return null;
	}

}
