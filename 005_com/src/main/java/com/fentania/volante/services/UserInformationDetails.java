package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

public class UserInformationDetails {

	static MessageFlow messageFlow;

	/**
	 * This is to return a msg flow "GetRoleIDFromUserID" instance
	 * 
	 * @return instance of MessageFlow
	 * @throws NamingException
	 */
	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("GetRoleIDFromUserID");
		}

		return messageFlow;
	}

	/**
	 * This executes the MessageFlow "GetRoleIDFromUserID" which returns the RoleID
	 * based on the userIDs
	 * 
	 * @input <code>userID</code> String representing the UserID value
	 * @return String of the roleID fetched from the userID value, null when the lookup fails
	 */
	public static String process(String userID) throws TransformException {
		String roleID = null;
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = { userID };
			Object[] output = messageFlow.run(messageFlowArgs, cxt);
			roleID = (String) output[0];
			return roleID;
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return roleID;
	}
}
