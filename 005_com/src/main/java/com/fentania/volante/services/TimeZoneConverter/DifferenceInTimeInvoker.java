/*
 * Adapts DifferenceInTime to IInvokable, creating a new instance per call and returning its long
 * result boxed as an Object.
 */
package com.fentania.volante.services.TimeZoneConverter;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

public class DifferenceInTimeInvoker implements IInvokable {

	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		return new DifferenceInTime().run(args, cxt);
	}

}
