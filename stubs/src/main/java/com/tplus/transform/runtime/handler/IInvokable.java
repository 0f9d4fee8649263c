/* Stand-in for the flow runtime's invokable SPI: a class a flow calls with its arguments. */
package com.tplus.transform.runtime.handler;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public interface IInvokable {
	Object run(Object[] args, TransformContext cxt) throws TransformException;
}
