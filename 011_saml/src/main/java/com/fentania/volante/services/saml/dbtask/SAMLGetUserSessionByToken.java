package com.fentania.volante.services.saml.dbtask;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves a session token to a user ID by running the transform runtime's "GetUserSessionByToken"
 * message flow with the token as its only argument. The flow is looked up through the runtime
 * lookup context on first use and cached statically. Unlike the other dbtask classes, failures are
 * logged and rethrown as a new TransformException rather than SAMLException.
 */
public class SAMLGetUserSessionByToken {
    private static Logger log = LogManager.getLogger(SAMLGetUserSessionByToken.class.getName());

    /**
     * One shared cache for all callers; it stays null after a failed lookup, so the next call
     * tries again.
     */
    static MessageFlow messageFlow;

    static public MessageFlow getMessageFlow() throws NamingException {
        if (messageFlow == null)
        {
            LookupContext lcxt = LookupContextFactory.getLookupContext();
            // This name has no "SAML" prefix, unlike the flow names used by the other dbtask
            // classes.
            messageFlow = lcxt.lookupMessageFlow("GetUserSessionByToken");
        }
        return messageFlow;
    }

    //return UserID
    static public String process(String Token) throws TransformException {
        try {
            MessageFlow messageFlow = getMessageFlow();
            // A new context is made for each run.
            TransformContext cxt = new TransformContextImpl();
            Object[] messageFlowArgs = new Object[]{Token};
            Object[] output = messageFlow.run(messageFlowArgs, cxt);

            // Returns null when the flow produces no output; otherwise the first element is cast
            // to String, so an element of another type throws ClassCastException here, which is
            // not caught.
            return output.length > 0 ? (String)output[0] : null;
        }
        catch (TransformException e)
        {
            log.error("[SAML-AUTH] TransformException" + e.toXMLString());
            // The caught exception is converted to text and a new TransformException is thrown, so
            // the original stack trace is not kept as a cause.
            throw new TransformException("TransformException" + e.toXMLString());
        }
        catch (NamingException e)
        {
            log.error("[SAML-AUTH] NamingException:" + e);
            throw new TransformException("NamingException" + e);
        }
        catch (RemoteException e)
        {
            log.error("[SAML-AUTH] RemoteException:" + e);
            throw new TransformException("RemoteException:" + e);
        }
        catch (IOException e)
        {
            log.error("[SAML-AUTH] IOException:" + e);
            throw new TransformException("IOException:" + e);
        }
    }
}
