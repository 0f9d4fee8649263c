package com.fentania.volante.services;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.owasp.esapi.ESAPI;

/**
 * Webapp Listener that registers a "No Op" output stream while ESAPI is
 * loaded, so that its initialisation output does not reach System.out
 * and System.err.
 */
@WebListener
public class ESAPISupressNoisyMessageListener implements ServletContextListener
{
	/**
	 * Nothing to undo here, because contextInitialized restores the streams before it returns.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent sce)
	{
	}

	@Override
	public void contextInitialized(ServletContextEvent sce)
	{
		// Kept so that the finally block can put them back.
		PrintStream original = System.out;
		PrintStream originalErr = System.err;

		// This stream drops every byte. Try-with-resources closes only this stream, never the
		// saved originals.
		try (PrintStream out = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) { }
		}))
		{
			System.setOut(out);
			// Both streams share the same sink, so error output from ESAPI loading is dropped too.
			System.setErr(out);
			
			// Causes ESAPI SecurityConfiguration to be loaded
			ESAPI.encoder(); 
		}
		catch (Exception e)
		{
			// ignored so that initialisation of the webapp goes on
		}
		finally
		{
			// must always put them back, otherwise we no longer have access to the standard streams from here on in...
			System.setOut(original);
			System.setErr(originalErr);
		}
	}
	
}
