/*
 * Runs a list of message flows one after another, in list order, each with a fresh context and a
 * single empty-string argument. It logs each start, the first result and each completion at warn
 * level. The first failure stops the sequence, so later flows do not run. That failure is logged
 * with its cause and stack trace and rethrown unchecked.
 */
package com.fentania.volante.services;

import com.tplus.transform.lang.ExceptionUtil;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;

import java.util.List;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartOfProcess {
    static  MessageFlow messageFlow;
    static String dummy = new String();
    static Logger log = LogManager.getLogger(ApplicationStartupListener.class.getName());
    public static MessageFlow getMessageFlow(String flowname) throws NamingException{


            // This looks the flow up on every call and overwrites the shared static field with the
            // latest result.
            LookupContext lcxt = LookupContextFactory.getLookupContext();
            messageFlow = lcxt.lookupMessageFlow(flowname);

        return messageFlow;
    }

    public static void process(List<String> SequencedFlowList) {
        try {
            for (int i=0; i< SequencedFlowList.size();i++) {
            MessageFlow messageFlow = getMessageFlow(SequencedFlowList.get(i));
            TransformContext cxt = new TransformContextImpl();
            Object messageFlowArgs[] = new Object[]{ dummy };
                log.warn("Message Flow "+ SequencedFlowList.get(i)  +" Started");
                Object output[] = messageFlow.run(messageFlowArgs, cxt);
                // Only the first output element is logged; an empty result array skips the result
                // line.
                if (output.length > 0) {
                    log.warn("RESULT OF MESSAGE FLOW "+ SequencedFlowList.get(i) +"---->" + output[0]);
                }
                log.warn("Message Flow "+  SequencedFlowList.get(i)  + " Completed");
            }
        }catch (Exception e){
            log.warn("[Exception:" + e.toString() +" ], Root Cause: "+ e.getCause()+" Stack Trace: "+ExceptionUtil.toTraceString(e));
            throw new RuntimeException(e);
        }
    }
}
