/*
 * Runs the "ShutdownServiceRegistry" message flow with a host and an application name. The flow is
 * looked up once and then reused. Any failure, in the lookup or in the run, is rethrown unchecked
 * to the caller.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;

import javax.naming.NamingException;

public class ShutDownServiceRegistry {
    static MessageFlow messageFlow;

    public static MessageFlow getMessageFlow() throws NamingException {
        // Looks the flow up only on the first call; later calls return the cached flow.
        if(messageFlow == null){
            LookupContext lcxt = LookupContextFactory.getLookupContext();
            messageFlow = lcxt.lookupMessageFlow("ShutdownServiceRegistry");
        }
        return messageFlow;
    }

    public static void process(String host, String applicationName){
        try {
            MessageFlow messageFlow = getMessageFlow();
            TransformContext cxt = new TransformContextImpl();
            // The flow receives its arguments in this order: host, then application name.
            Object[] messageFlowArgs = new Object[]{host, applicationName};
            messageFlow.run(messageFlowArgs, cxt);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

}
