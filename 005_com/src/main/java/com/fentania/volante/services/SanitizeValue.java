/*
 * Escapes a string for use inside an Oracle SQL statement through the ESAPI encoder. It can be
 * invoked as a runtime step that reads its first argument, or called through the static sanitize
 * helper.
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
		// A null first argument is passed back as null and is not encoded.
		if(args[0] == null)
			return null;
		
		String stringToBeSanitized = (String) args[0];

		String sanitizedString = sanitize(stringToBeSanitized);

		return sanitizedString;
	}

	public static String sanitize(String s)
	{
		new OracleCodec();

		String queryparam = s;
		String output= null;

	
		output= ESAPI.encoder().encodeForSQL( new OracleCodec(), queryparam );
		
		return output;
	}
}
