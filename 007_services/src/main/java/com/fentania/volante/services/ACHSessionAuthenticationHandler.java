/*
 * Configures a session-based authentication handler in its constructor, in the same way as the
 * SAML variant. It appends flow names to the list from the base class's getFlowsToIgnore, passes
 * that list to addAllFlowsToIgnore, and then calls setInternalAuthentication(true). Apart from
 * ordering and repeats, the names match those added by ACHSamlAuthenticationHandler. Everything
 * done at request time is inherited from VolPaySessionAuthenticationHandler.
 */
package com.fentania.volante.services;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ACHSessionAuthenticationHandler extends VolPaySessionAuthenticationHandler {

	private static final String ACH_LOGIN_FLOW = "ACHUserLogin";
	private static final String ACH_EF_LOGIN_FLOW = "EFUsersLogin";
	private static final String ACH_EF_OTP_FLOW = "EFUserOTPValidation";
	private static final String ACH_PASSWARD_CREATION_FLOW = "PasswardCreationFlow";
	private static final String ACH_USER_VALIDATION_FLOW = "UserValidationFlow";

	/**
	 * Uses a Log4j logger named by the fully qualified class name, unlike the SAML handler's
	 * runtime LogFactory log.
	 */
	static Logger log = LogManager.getLogger(ACHSessionAuthenticationHandler.class.getName());

	public ACHSessionAuthenticationHandler() {
		// Appends to the list the base class returns. Entries already in it are kept, and
		// ArrayList.add keeps duplicates.
		ArrayList<String> ignoredFlows = super.getFlowsToIgnore();
		ignoredFlows.add(ACH_USER_VALIDATION_FLOW);
		ignoredFlows.add(ACH_PASSWARD_CREATION_FLOW);
		ignoredFlows.add(ACH_LOGIN_FLOW);
		ignoredFlows.add("GetTimeZoneList");
		ignoredFlows.add("GetUIConfiguration");
		ignoredFlows.add("GetApplicationInfo");
		ignoredFlows.add("UserLogin");
		ignoredFlows.add("EFUsersLogin");
		ignoredFlows.add("EFUserOTPValidation");
		ignoredFlows.add("ValidateUserPasswordResetOTP");
		ignoredFlows.add("UserPasswordReset");
		ignoredFlows.add("ACHValidateUserPasswordResetOTP");
		ignoredFlows.add("PasswardCreationFlow");
		// PasswardCreationFlow, ACHUserLogin and UserValidationFlow were already added through
		// constants, so each is now present twice.
		ignoredFlows.add("ACHUserLogin");
		ignoredFlows.add("UserValidationFlow");
		ignoredFlows.add("ResetUserPassword");
		ignoredFlows.add("ValidatePasswordUpdatedFlow");
		// EFUsersLogin and EFUserOTPValidation were added as literals a few lines above, so these
		// two calls add each name a second time.
		ignoredFlows.add("EFUsersLogin");
		ignoredFlows.add("EFUserOTPValidation");
		ignoredFlows.add("ACHResetUserPassword");
		ignoredFlows.add("GetPasswordRules");
		ignoredFlows.add("GetReadinessProbe");
		ignoredFlows.add("GetLivenessProbe");
		ignoredFlows.add("PreStopHook");
		ignoredFlows.add("StopHook");
		ignoredFlows.add("ACHSamlConfGetSamlConf");
		ignoredFlows.add("ACHUIConfigLogin");
		ignoredFlows.add("GET_PAYMENT_REVERSALFlow");
		ignoredFlows.add("POST_PAYMENT_REVERSALFlow");
		ignoredFlows.add("POST_QUERY_TRANSACTIONSFlow");
		ignoredFlows.add("GetAllUsersAPI");
		ignoredFlows.add("CreateUserAPI");
		ignoredFlows.add("EditUserApi");
		ignoredFlows.add("TestConectionApi");
		ignoredFlows.add("GetUserApi");
		ignoredFlows.add("GetAllRolesAPI");

		// The size counts every repeat. For example, EFUsersLogin contributes 2 to it.
		log.trace("ACHSessionAuthenticationHandler " + ignoredFlows.size());

		super.addAllFlowsToIgnore(ignoredFlows);
		// Called after the flow list is handed over, with true, where the SAML handler passes
		// false.
		super.setInternalAuthentication(true);
	}
}
