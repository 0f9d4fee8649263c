/*
 * Authentication handler that takes the user ID straight from a request header; the header name is
 * the inherited headerName field. Its constructor adds three flow names to the superclass's ignore
 * list and turns internal authentication off through the superclass.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Takes the user ID from the configured request header set by SiteMinder.
 */
public class SiteMinderAuthenticationHandler extends VolPayRestAuthenticationHandler {
	
	private static final String TIME_ZONE_LIST = "GetTimeZoneList";
	private static final String CONFIGURATION = "GetUIConfiguration";
	private static final String APPLICATIONINFO = "GetApplicationInfo";
	
	public SiteMinderAuthenticationHandler() {
		ArrayList<String> toAdd = new ArrayList<String>();
		toAdd.add(TIME_ZONE_LIST);
		toAdd.add(CONFIGURATION);
		toAdd.add(APPLICATIONINFO);
		super.addAllFlowsToIgnore(toAdd);
		super.setInternalAuthentication(false);
	}
	
	@Override
	public String getUserInfo(HttpServletRequest request)
			throws TransformException {
		
		String userID = null;
		String authHeaderDetails = request.getHeader(headerName);
		// A missing header yields null. Any present value, even an empty one, is returned
		// unchanged as the user ID.
		if (authHeaderDetails!=null){
			userID = authHeaderDetails;
		}
		return userID;
	}

}
