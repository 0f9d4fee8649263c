/*
 * Wraps ESAPI's Oracle SQL encoding as a runtime invokable: run casts the first argument to a
 * String and returns its encoded form, or null when that argument is null.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.OracleCodec;

public class SanitizeValue implements IInvokable
{
	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException 
	{
		if(args[0] == null)
			return null;
		
		String stringToBeSanitized = (String) args[0];

		return sanitize(stringToBeSanitized);
	}

	public static String sanitize(String s)
	{
		// A new OracleCodec is built on each call and passed to the shared ESAPI encoder.
		return ESAPI.encoder().encodeForSQL( new OracleCodec(), s );
	}
}
