/*
 * Looks up a user's role data by running the transform runtime's
 * "SAMLGetRoleIdByUserIdFromUserProfile" message flow, with the user ID as its only argument, and
 * returns the flow's raw output array. The flow is found through the runtime lookup context on
 * first use and cached in a static field, so every later call reuses it. Each failure, whether
 * transform, naming, remote or I/O, is logged and rethrown as a SAMLException.
 */
package com.fentania.volante.services.saml.dbtask;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.saml.SAMLException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SAMLGetRoleIdByUserIdFromUserProfile {
    private static Logger log = LogManager.getLogger(SAMLGetRoleIdByUserIdFromUserProfile.class.getName());

    /**
     * The cache is shared by all callers of this class and stays null until the first successful
     * lookup.
     */
    static MessageFlow messageFlow;

    /**
     * When the lookup throws NamingException, the field stays null, so the next call retries the
     * lookup.
     */
    static public MessageFlow getMessageFlow() throws NamingException {
        if (messageFlow == null)
        {
            LookupContext lcxt = LookupContextFactory.getLookupContext();
            messageFlow = lcxt.lookupMessageFlow("SAMLGetRoleIdByUserIdFromUserProfile");
        }
        return messageFlow;
    }

    /**
     * Method to get the role id from the user profile for the user id
     * @param userID
     * @return
     * @throws SAMLException
     */
    static public Object[] process(String userID) throws SAMLException {
        try {
            MessageFlow messageFlow = getMessageFlow();
            // Each run gets a new context, so no per-run state carries over between calls.
            TransformContext cxt = new TransformContextImpl();
            Object[] messageFlowArgs = new Object[]{userID};
            // The output array is passed back as is; the caller is responsible for knowing its
            // layout and element types.
            return messageFlow.run(messageFlowArgs, cxt);
        }
        catch (TransformException e)
        {
            // TransformException is formatted with toXMLString for both the log entry and the
            // SAMLException message.
            log.error("[SAML-AUTH] TransformException" + e.toXMLString());
            throw new SAMLException("TransformException" + e.toXMLString());
        }
        catch (NamingException e)
        {
            log.error("[SAML-AUTH] NamingException:" + e);
            throw new SAMLException("NamingException" + e);
        }
        catch (RemoteException e)
        {
            log.error("[SAML-AUTH] RemoteException:" + e);
            throw new SAMLException("RemoteException:" + e);
        }
        catch (IOException e)
        {
            log.error("[SAML-AUTH] IOException:" + e);
            throw new SAMLException("IOException:" + e);
        }
    }
}
