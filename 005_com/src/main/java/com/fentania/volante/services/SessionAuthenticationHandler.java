/*
 * Authenticates REST calls by passing them to another RestAuthenticationHandler whose class name
 * comes from the servlet init parameter "authentication.class". Each call re-reads the class and
 * header parameters into instance fields, and the delegate is created by reflection once, then
 * reused by this instance.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;
import com.tplus.transform.runtime.rest.server.handler.RestAuthenticationHandler;

import javax.servlet.ServletContext;

public class SessionAuthenticationHandler implements RestAuthenticationHandler {
	String authenticatorClass="UNKNOWN";
	static final Long RELOADTIME = 30000L;
	String authenticatorHeader="UNKNOWN";
	RestAuthenticationHandler authenticationHandler=null;
	
	
	static TransformContext cxt;
	
	public SessionAuthenticationHandler() {
		
	}
	@Override
	public boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException {
		ServletContext servletContext;
		servletContext = restInvocationInfo.getHttpServletRequest().getServletContext();
		
		authenticatorClass = servletContext.getInitParameter("authentication.class");
		authenticatorHeader = servletContext.getInitParameter("authentication.header");
			
		// Instantiate the configured handler once and delegate to it
		if(authenticationHandler == null)
		{
			Object configuredHandler;
			try {
				// The named class needs an accessible no-argument constructor. If the class cannot
				// be found, accessed or created, the stack trace is printed, false is returned and
				// the delegate stays null, so the next call tries again.
				configuredHandler = Class.forName(authenticatorClass).newInstance();
				if(configuredHandler instanceof RestAuthenticationHandler){
					authenticationHandler = (RestAuthenticationHandler)configuredHandler;
				}
			} catch (ClassNotFoundException | IllegalAccessException
					| InstantiationException e) {
				e.printStackTrace();
				return false;
			}
		}
		return authenticationHandler.authenticate(restInvocationInfo);
	}
}
