/*
 * Runtime entry point that passes its arguments to the shared ThrottlingInvocationDataManager for
 * initialisation. It logs any exception instead of throwing it and always returns null.
 */
package com.fentania.volante.services.Throttling;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThrottlingConsumerInvoker implements IInvokable {

	static Logger log = LogManager.getLogger(ThrottlingConsumerInvoker.class.getName());

	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			ThrottlingInvocationDataManager manager = ThrottlingInvocationDataManager.getInstance();
			manager.initialize(args);

		} catch(Exception e) {
			log.error("Exception::", e);
		}

		return null;
	}
}
