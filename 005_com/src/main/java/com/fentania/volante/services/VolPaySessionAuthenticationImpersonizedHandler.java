/*
 * Extends the REST authentication handler so that a fixed set of login, password, configuration
 * and Duo flows skip authentication and internal authentication is on. For authenticated requests
 * that carry an impersonated-user header, it writes an audit line to a logger named after that
 * user. The first time a user is seen, the code checks the name with UserInformationDetails, runs
 * the DynamicLogConfigEntry flow to add a log category for it, and runs the ForcefulReload flow.
 * It then caches the Logger in a static map shared by every instance. getMessageFlow looks up both
 * flows once and keeps them in static fields.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class VolPaySessionAuthenticationImpersonizedHandler extends VolPayRestAuthenticationHandler {
/**
 * Both flow fields start null and are set by getMessageFlow on first use, then reused for the life
 * of the class.
 */
private static  MessageFlow persistMessageFlow;
private static MessageFlow reloadFlow;
private static final String reloadFlowName = "ForcefulReload";
private static final String persistMessageFlowName = "DynamicLogConfigEntry";
/**
 * Maps an impersonated user name to the Logger named after it. An entry is added only after the
 * config and reload flows have run for that name, so later requests skip both flows.
 */
private static ConcurrentHashMap<String, Logger> impersonatedMap = new ConcurrentHashMap<String, Logger>();
private static final String LOGIN_FLOW ="UserLogin";
private static final String PREREGISTER_LOGIN_FLOW ="BMSUserPreRegistrationLogin";
private static final String FORGOT_PASSWORD_FLOW="ResetUserPassword";
private static final String RESET_PASSWORD_FLOW="UserPasswordReset";
private static final String FORGOTPASSWORD_VALIDATE_FLOW="ValidateUserPasswordResetOTP";
private static final String PASSWORD_VALIDATE="ValidatePasswordPattern";
private static final String TIME_ZONE_LIST="GetTimeZoneList";
private static final String CONFIGURATION="GetUIConfiguration";
private static final String APPLICATIONINFO="GetApplicationInfo";
private static final String STATUSHEALTH="StatusHealthCheck";
private static final String DUOAUTH= "DuoAuthenticationSignRequestFlow";
private static final String DUOAUTHRESPONSE="DuoAuthenticationVerifyResponseFlow";
private static final String DUOAUTHGETPARAM="GetDUOCredentialsFlow";
private static final String ISOCOUNTRYLIST = "GetCountryForUser";
/**
 * Passes the fourteen flow names above to the base handler as flows to skip, then turns on
 * internal authentication.
 */
public VolPaySessionAuthenticationImpersonizedHandler() {
	//add all flows to ignore for authentication
	ArrayList<String> toAdd = new ArrayList<String>();
	toAdd.add(LOGIN_FLOW);
	toAdd.add(PREREGISTER_LOGIN_FLOW);
	toAdd.add(FORGOT_PASSWORD_FLOW);
	toAdd.add(RESET_PASSWORD_FLOW);
	toAdd.add(FORGOTPASSWORD_VALIDATE_FLOW);
	toAdd.add(PASSWORD_VALIDATE);
	toAdd.add(TIME_ZONE_LIST);
	toAdd.add(CONFIGURATION);
	toAdd.add(APPLICATIONINFO);
	toAdd.add(STATUSHEALTH);
	toAdd.add(DUOAUTH);
	toAdd.add(DUOAUTHRESPONSE);
	toAdd.add(DUOAUTHGETPARAM);
	toAdd.add(ISOCOUNTRYLIST);
	
	super.addAllFlowsToIgnore(toAdd);
	
	//enable internal authentication
	super.setInternalAuthentication(true);
}
/**
 * Returns the base handler's verdict unchanged, because the logging below is only a side effect.
 * It runs only when authentication succeeded and the header is present. A RuntimeException from
 * either flow propagates out of this method.
 */
@Override
public boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException {
	boolean isAuthenticated = super.authenticate(restInvocationInfo);
	String impersonatedHeader = restInvocationInfo.getHttpServletRequest().getHeader("impersonated-user");
	if (isAuthenticated && impersonatedHeader != null) {
		String impersonatedUser = restInvocationInfo.getHttpServletRequest().getHeader("impersonated-user");
		if (impersonatedUser != null) {
			// A cached user logs at once. The debug and trace calls add the description and then
			// the message flow, and the logger's level decides which lines are written. Every
			// value is HTML-encoded before logging.
			if (VolPaySessionAuthenticationImpersonizedHandler.impersonatedMap.containsKey(impersonatedUser)) {
				Logger log = VolPaySessionAuthenticationImpersonizedHandler.impersonatedMap.get(impersonatedUser);
				log.info("impersonated-user: "+ ESAPI.encoder().encodeForHTML(impersonatedUser)+" Rest Path: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getFullPath())+" Rest Method: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMethod()));
				log.debug("impersonated-user: "+ ESAPI.encoder().encodeForHTML(impersonatedUser)+" Rest Path: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getFullPath())+" Rest Method: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMethod())+"Description: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getDescription()));
				log.trace("impersonated-user: "+ ESAPI.encoder().encodeForHTML(impersonatedUser)+" Rest Path: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getFullPath())+" Rest Method: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMethod())+"Description: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getDescription())+"Message Flow: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMessageFlow()));
				
			}
			else if (UserInformationDetails.process(impersonatedUser) != null) {
				// The order is needed: the entry (category = user name, level INFO, appender
				// ImpersonizedfileAppender) is persisted and the configuration reloaded before the
				// Logger is fetched.
				persistToLogConfig(impersonatedUser, "INFO","ImpersonizedfileAppender");
				forcefulReload();
				Logger newLog = LogManager.getLogger(impersonatedUser);
				impersonatedMap.put(impersonatedUser, newLog);
				// impersonatedHeader holds the same header value as impersonatedUser, so this
				// reads back the logger just stored.
				Logger impersonatedLog = impersonatedMap.get(impersonatedHeader);
				impersonatedLog.info("impersonated-user: "+ ESAPI.encoder().encodeForHTML(impersonatedUser)+" Rest Path: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getFullPath())+" Rest Method: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMethod()));
				impersonatedLog.debug("impersonated-user: "+ ESAPI.encoder().encodeForHTML(impersonatedUser)+" Rest Path: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getFullPath())+" Rest Method: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMethod())+"Description: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getDescription()));
				impersonatedLog.trace("impersonated-user: "+ ESAPI.encoder().encodeForHTML(impersonatedUser)+" Rest Path: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getFullPath())+" Rest Method: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMethod())+"Description: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getDescription())+"Message Flow: "+ESAPI.encoder().encodeForHTML(restInvocationInfo.getRestOperation().getMessageFlow()));
				
			}
		}
		
	
	}

	return isAuthenticated;
}
/**
 * Any name other than DynamicLogConfigEntry returns the ForcefulReload flow. Each flow is looked
 * up through the runtime LookupContext only while its field is null, then served from the field.
 */
public static MessageFlow getMessageFlow(String flowName) throws NamingException {
	if(flowName.equals(persistMessageFlowName)) {
		if(persistMessageFlow ==null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			persistMessageFlow = lcxt.lookupMessageFlow(persistMessageFlowName );
			return persistMessageFlow;
		}
		return persistMessageFlow;
	}
	 else {
	if(reloadFlow ==null) {
		LookupContext lcxt = LookupContextFactory.getLookupContext();
		reloadFlow = lcxt.lookupMessageFlow(reloadFlowName );
		return reloadFlow;
	}
	return reloadFlow;
	 }
}

/**
 * Runs the config flow with its arguments in the order category, level, appender in a fresh
 * TransformContext. Any failure, including a NamingException from the lookup, is rethrown wrapped
 * in a RuntimeException.
 */
public static void persistToLogConfig(String category, String logLevel, String appender)
{
    try {
    MessageFlow messageFlow = getMessageFlow(persistMessageFlowName);
    TransformContext cxt = new TransformContextImpl();
    Object messageFlowArgs[] = new Object[]{ category , logLevel, appender };
    messageFlow.run(messageFlowArgs, cxt);
    } catch(Exception e){
		throw new RuntimeException(e);
	}
}
/**
 * Runs the reload flow with an empty argument array in a fresh context and wraps any exception in
 * a RuntimeException.
 */
public static void forcefulReload()
{
	try {
    MessageFlow messageFlow = getMessageFlow(reloadFlowName);
 	TransformContext cxt = new TransformContextImpl();
 	Object messageFlowArgs[] = new Object[]{ };
    messageFlow.run(messageFlowArgs, cxt);
	}catch(Exception e) {
		throw new RuntimeException(e);
	}
}
}
