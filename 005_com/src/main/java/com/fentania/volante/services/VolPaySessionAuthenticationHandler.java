/*
 * Concrete session handler that switches on internal validation, so every token check runs
 * ValidateSessionFlow. It exempts nine message flows from authentication through the base class
 * ignore list. All checking logic is inherited.
 */
package com.fentania.volante.services;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VolPaySessionAuthenticationHandler extends VolPayRestAuthenticationHandler {

	
	private static final String LOGIN_FLOW = "UserLogin";
	private static final String PREREGISTER_LOGIN_FLOW = "BMSUserPreRegistrationLogin";
	private static final String FORGOT_PASSWORD_FLOW = "ResetUserPassword";
	private static final String RESET_PASSWORD_FLOW = "UserPasswordReset";
	private static final String FORGOTPASSWORD_VALIDATE_FLOW = "ValidateUserPasswordResetOTP";
	private static final String PASSWORD_VALIDATE = "ValidatePasswordPattern";
	private static final String TIME_ZONE_LIST = "GetTimeZoneList";
	private static final String CONFIGURATION = "GetUIConfiguration";
	private static final String APPLICATIONINFO = "GetApplicationInfo";
	static Logger log = Logger.getLogger(VolPaySessionAuthenticationHandler.class.getName());
	
	public VolPaySessionAuthenticationHandler(){
		super();
		
		// Names are added as Strings, so an operation is exempt only when its getMessageFlow()
		// value equals one of them.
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
		
		super.addAllFlowsToIgnore(toAdd);
		// Makes isValidAuthentication take session details from ValidateSessionFlow rather than
		// UserInformationDetails.
		super.setInternalAuthentication(true);
	}

	

}
