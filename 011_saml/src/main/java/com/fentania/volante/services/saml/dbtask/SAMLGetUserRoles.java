/*
 * Fetches a user's role names by running the transform runtime's "SAMLGetUserRoles" message flow
 * with the user ID as its single argument. The flow is looked up through the runtime lookup
 * context on first use and kept in a static field for later calls. Transform, naming, remote and
 * I/O failures are logged and rethrown as SAMLException.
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
import java.util.List;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SAMLGetUserRoles {
    private static Logger log = LogManager.getLogger(SAMLGetUserRoles.class.getName());

    /**
     * Static, so one looked-up flow is shared by every caller; it is null until the first lookup
     * succeeds.
     */
    static MessageFlow messageFlow;

    static public MessageFlow getMessageFlow() throws NamingException {
        if (messageFlow == null) {
            LookupContext lcxt = LookupContextFactory.getLookupContext();
            messageFlow = lcxt.lookupMessageFlow("SAMLGetUserRoles");
        }
        return messageFlow;
    }

    //return a list of strings containing roles or null
    static public List<String> process(String UserID) throws SAMLException {
        try {
            MessageFlow messageFlow = getMessageFlow();
            // Each run uses a new context, so no per-run state is shared.
            TransformContext cxt = new TransformContextImpl();
            Object[] messageFlowArgs = new Object[]{UserID};
            Object[] output = messageFlow.run(messageFlowArgs, cxt);

            // An empty output array yields null; otherwise the first element is cast to List
            // unchecked, so a non-List element throws ClassCastException here, uncaught, and wrong
            // element types only show up when the list is read.
            return output.length > 0 ? (List<String>)output[0] : null;
        }
        catch (TransformException e)
        {
            // The transform error is rendered with toXMLString in both the log entry and the
            // thrown message.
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
