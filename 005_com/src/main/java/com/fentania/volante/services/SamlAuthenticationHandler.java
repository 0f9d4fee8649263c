/*
 * Authenticates REST calls with a session token taken from the Authorization header, instead of
 * checking a user name and password. Four flows are let through without authentication. The
 * constructor registers those ignored flows and turns internal authentication off, and
 * authenticate leaves the decision wholly to the parent handler. getUserInfo turns the header into
 * a user ID by looking the token up with GetUserSessionByToken.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;
import com.fentania.volante.services.camel.dbtask.GetUserSessionByToken;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SamlAuthenticationHandler extends VolPayRestAuthenticationHandler {
	private static final String TIME_ZONE_LIST="GetTimeZoneList";
	private static final String CONFIGURATION="GetUIConfiguration";
	private static final String APPLICATIONINFO="GetApplicationInfo";
	private static final String LOGIN_FLOW ="UserLogin";
	
	static Logger log = LogManager.getLogger(ApplicationStartupListener.class.getName());
			
	public SamlAuthenticationHandler()
	{
		//add all flows to ignore for authentication
		ArrayList<String> toAdd = new ArrayList<String>();
		toAdd.add(TIME_ZONE_LIST);
		toAdd.add(CONFIGURATION);
		toAdd.add(APPLICATIONINFO);
		toAdd.add(LOGIN_FLOW);
		super.addAllFlowsToIgnore(toAdd);
		
		//avoid UserName and password authentication execution. 
		super.setInternalAuthentication(false);		
		
	}
	@Override
	public boolean authenticate(RestInvocationInfo restInvocationInfo ) throws TransformException{
		boolean isAuthenticated = false;
		 
		isAuthenticated = super.authenticate(restInvocationInfo);
		
		return isAuthenticated;
		
	}
	@Override
	public String getUserInfo(HttpServletRequest request) throws TransformException {
	
		String userID=null;
		String sessionToken=null;
		String authHeader = request.getHeader("Authorization");
		log.trace("[SAML-AUTH] Authentication Header present: "+(authHeader!=null));
        if(authHeader!=null)
		{
        // Keeps everything after the first colon, so "Bearer:abc" yields "abc". With no colon,
        // indexOf gives -1 and the whole header is used, so "abc" stays "abc".
        sessionToken=authHeader.substring(authHeader.indexOf(":")+1);  
    				log.trace("[SAML-AUTH] Session Token extracted");
		}
		if(sessionToken!=null) {
			userID = GetUserSessionByToken.process(sessionToken);
			
			log.trace("[SAML-AUTH] User Name:"+userID);
		}
        // Null when the Authorization header is absent, otherwise whatever the token lookup
        // returned.
        return userID;
    }
	
}
