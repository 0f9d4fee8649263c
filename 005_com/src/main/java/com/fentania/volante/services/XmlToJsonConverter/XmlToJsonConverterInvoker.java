/*
 * Adapts XmlToJsonConverter to IInvokable. An IOException is printed and turned into an
 * empty-string result.
 */
package com.fentania.volante.services.XmlToJsonConverter;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.handler.IInvokable;

import java.io.IOException;

public class XmlToJsonConverterInvoker implements IInvokable {

	@Override
	public String run(Object[] args, TransformContext cxt) {

		try {
			return new XmlToJsonConverter().run(args, cxt);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";

	}
}
