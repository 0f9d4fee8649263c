/*
 * Runtime entry point that passes each call to a fresh IncomingAttachedMessageTimedOut, so every
 * call gets its own timer, retry count and arguments.
 */
package com.fentania.volante.services.AttachedMessageTimedOut;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

public class IncomingAttachedMessageTimedOutInvoker implements IInvokable {
	
	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		return new IncomingAttachedMessageTimedOut().run(args, cxt);
	}
}
