/*
 * Runtime entry point that creates a new PaymentOutputRetry per call, keeping timers and retry
 * counts separate between calls.
 */
package com.fentania.volante.services.OutputRetry;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

public class PaymentOutputRetryInvoker implements IInvokable {
	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		return new PaymentOutputRetry().run(args, cxt);
	}
}
