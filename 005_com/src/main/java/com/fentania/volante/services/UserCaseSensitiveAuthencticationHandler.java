/*
 * Wraps session authentication so that every "isCaseSensitive" field in the request's message-flow
 * input is set to false when it holds no value. This happens before the parent handler checks the
 * request. The constructor exempts five flows from authentication and turns internal
 * authentication on. updateCaseInsensitiveness walks the input tree recursively, into nested data
 * objects and into each element of sections. It changes the input in place, so the flow later sees
 * the defaulted value.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserCaseSensitiveAuthencticationHandler extends VolPaySessionAuthenticationHandler {
	
private static final String TIME_ZONE_LIST="GetTimeZoneList";
private static final String CONFIGURATION="GetUIConfiguration";
private static final String APPLICATIONINFO="GetApplicationInfo";
static Logger log = LogManager.getLogger(UserCaseSensitiveAuthencticationHandler.class.getName());
		
public UserCaseSensitiveAuthencticationHandler() {
	//add all flows to ignore for authentication
	ArrayList<String> toAdd = new ArrayList<String>();
	toAdd.add("UserLoginCaseInsensitive");
	toAdd.add("AddNewUserWithoutDuplicates");
	toAdd.add(TIME_ZONE_LIST);
	toAdd.add(CONFIGURATION);
	toAdd.add(APPLICATIONINFO);
	super.addAllFlowsToIgnore(toAdd);
	
	//setting up internal authentication 
	super.setInternalAuthentication(true);

}
	
@Override
public boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException {
	log.info("[UserCaseSensitiveAuthenctication] - getUserInfo request invoked..");
	boolean isAuthenticated =false;
	//Update case insensitive request parameter
	DataObject request= restInvocationInfo.getMessageFlowInput();
	log.debug("[REST-DEBUG]- updateCaseInsensitiveness method invoked... ");
	// Must run before super.authenticate, so the defaulted field is already in the input when the
	// parent handler processes it.
	updateCaseInsensitiveness(request);
	log.debug("[REST-DEBUG]- updateCaseInsensitiveness method completed... ");
	//execute authentication using VolPaySessionAuthenticationHandler
	isAuthenticated=super.authenticate(restInvocationInfo);
	log.debug("[AUTH-EXTENDER] authentication : "+isAuthenticated);

	log.info("[UserCaseSensitiveAuthenctication] - getUserInfo request completed..");
	return isAuthenticated;
	}


private void updateCaseInsensitiveness(DataObject request) { 
	log.info("[UserCaseSensitiveAuthenctication] - updateCaseInsensitiveness  started..");
	//Getting original Request
	log.debug("[UserCaseSensitiveAuthenctication]: isCaseSensitive request: "+request);
	try {
	for(int i=0;i<request.getFieldCount();i++)
	{

		// Matches the exact, case-sensitive field name. A field that already holds a value, true
		// or false, is left as it is.
		if((request.getFieldName(i).equals("isCaseSensitive")))
		{
			//isCaseSensitive field present; default it to false when it has no value
			log.debug("[UserCaseSensitiveAuthenctication]: isCaseSensitive field getField: "+request.getField("isCaseSensitive"));
			if(request.getField("isCaseSensitive")==null)
			{

				request.setField("isCaseSensitive", false);
			}
			log.debug("[UserCaseSensitiveAuthenctication]: request : "+ request.toXMLString());

		}

		// The recursion covers any depth, for example input, then a section element, then a nested
		// object, with the same name test at each level.
		if ( request.getField(i) instanceof DataObjectSection ) {

			DataObjectSection section = (DataObjectSection)request.getField(i);
			for ( int j=0 ; j<section.getElementCount() ; j++ ) {
				updateCaseInsensitiveness(section.getElement(j));
			}
		}
		else if ( request.getField(i) instanceof DataObject ) {

			updateCaseInsensitiveness((DataObject)request.getField(i));
		}
	}
	}catch(Exception e)
			{
			// Any error during the walk is only logged at debug and then swallowed. Authentication
			// still goes ahead with whatever was updated before the error.
			log.debug(e.getMessage());
			}
	log.info("[UserCaseSensitiveAuthenctication] - updateCaseInsensitiveness  ended..");
}
	
}
