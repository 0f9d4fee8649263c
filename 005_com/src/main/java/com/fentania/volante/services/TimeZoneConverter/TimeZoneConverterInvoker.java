/*
 * Exposes TimeZoneConverter as an invokable, creating a fresh converter on each call and passing
 * the arguments and context through unchanged.
 */
package com.fentania.volante.services.TimeZoneConverter;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

public class TimeZoneConverterInvoker implements IInvokable {

	@Override
	public String run(Object[] args, TransformContext cxt) throws TransformException {
		return new TimeZoneConverter().run(args, cxt);
	}

}
