/*
 * Configures a SAML authentication handler entirely in its constructor. It takes the list returned
 * by the base class's getFlowsToIgnore, appends a fixed set of flow names, and passes the list
 * back through addAllFlowsToIgnore. It then calls setInternalAuthentication(false). The class
 * declares no other methods, so request-time behaviour comes from SamlAuthenticationHandler using
 * this setup.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.log.LogFactory;
import com.tplus.transform.util.log.Log;

import java.util.ArrayList;

public class ACHSamlAuthenticationHandler extends SamlAuthenticationHandler {

	/**
	 * These five names also appear later as string literals, so each of them ends up in the list
	 * twice.
	 */
	private static final String ACH_LOGIN_FLOW = "ACHUserLogin";
	private static final String ACH_PASSWARD_CREATION_FLOW = "PasswardCreationFlow";
	private static final String ACH_USER_VALIDATION_FLOW = "UserValidationFlow";
	private static final String ACH_EF_LOGIN_FLOW = "EFUsersLogin";
	private static final String ACH_EF_OTP_FLOW = "EFUserOTPValidation";

	/**
	 * Uses the runtime LogFactory, keyed by the simple class name rather than the fully qualified
	 * one.
	 */
	static Log log = LogFactory.getRuntimeLog(ACHSamlAuthenticationHandler.class.getSimpleName());

	public ACHSamlAuthenticationHandler() {
		// New names are appended after whatever the base class already put in the list.
		// ArrayList.add does not drop repeats, so duplicate entries stay.
		ArrayList<String> ignoredFlows = super.getFlowsToIgnore();
		ignoredFlows.add(ACH_USER_VALIDATION_FLOW);
		ignoredFlows.add(ACH_PASSWARD_CREATION_FLOW);
		ignoredFlows.add(ACH_LOGIN_FLOW);
		ignoredFlows.add(ACH_EF_LOGIN_FLOW);
		ignoredFlows.add(ACH_EF_OTP_FLOW);
		ignoredFlows.add("GetTimeZoneList");
		ignoredFlows.add("GetUIConfiguration");
		ignoredFlows.add("GetApplicationInfo");
		ignoredFlows.add("UserLogin");
		ignoredFlows.add("ValidateUserPasswordResetOTP");
		ignoredFlows.add("UserPasswordReset");
		ignoredFlows.add("ACHValidateUserPasswordResetOTP");
		ignoredFlows.add("PasswardCreationFlow");
		ignoredFlows.add("ACHUserLogin");
		ignoredFlows.add("UserValidationFlow");
		ignoredFlows.add("ResetUserPassword");
		ignoredFlows.add("ValidatePasswordUpdatedFlow");
		ignoredFlows.add("EFUsersLogin");
		ignoredFlows.add("ACHResetUserPassword");
		ignoredFlows.add("EFUserOTPValidation");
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

		// The logged size counts repeated names. The message string is built even when trace
		// logging is off.
		log.trace("ACHSamlAuthenticationHandler " + ignoredFlows.size());

		super.addAllFlowsToIgnore(ignoredFlows);
		// The SAML variant passes false here, where ACHSessionAuthenticationHandler passes true
		// after building an almost identical list.
		super.setInternalAuthentication(false);
	}
}
