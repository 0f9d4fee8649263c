/*
 * Runs a message flow chosen by name and loads the single string list it returns into one of three
 * data-set managers. `process` looks up the flow and calls `run`, which builds the arguments. The
 * flow name then picks a handler. That handler checks for a one-element result and copies its
 * strings into the interface, MOP or PSA manager; the statement-bulker flow reuses the MOP path.
 * Any other flow name, such as AddInterfaceEndpoints, runs the flow but discards its output.
 * Checked failures are logged or printed rather than rethrown, so a caller sees a failed run the
 * same way as a run that loaded nothing.
 */
package com.fentania.volante.services.camel.entityinfo;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.collection.StringList;
import com.fentania.volante.services.camel.datasetmanagers.InterfaceSetManager;
import com.fentania.volante.services.camel.datasetmanagers.MOPDataSetManager;
import com.fentania.volante.services.camel.datasetmanagers.PSADataSetManager;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class GetEntityInfoGeneric {
	static Logger log = LogManager.getLogger(GetEntityInfoGeneric.class.getName());
	private static final String GETALLINTERFACES = "GetAllInterfaces";
	private static final String GETALLMOPS = "GetAllMOPs";
	private static final String GETALLPSAS = "GetAllPSAs";
	private static final String GETALLSTATEMENTBULKERS = "GetAllStatementBulkers";
	private static final String ADDINTERFACEENDPOINTS = "AddInterfaceEndpoints";
	
	public static void process(String messageFlowName, String interfaceName)  {
		try {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			MessageFlow messageFlow = lcxt.lookupMessageFlow(messageFlowName);
			TransformContext cxt = new TransformContextImpl();
			Object[] output = run(messageFlow, cxt,messageFlowName,interfaceName);
	        // The output handed on here can be null or of any length; each handler checks that
	        // before touching it.
	        if(messageFlowName.equals(GETALLINTERFACES)){
	        	processInterfaceObj(output);
	        	}else if(messageFlowName.equals(GETALLMOPS)){
	        	processMOPObj(output);
	        	}
	        else if(messageFlowName.equals(GETALLPSAS)){
	        processPSAObj(output);
	        }else if(messageFlowName.equals(GETALLSTATEMENTBULKERS)){
	        processMOPObj(output);
	        }
		} catch(TransformException e) {
			// A transform failure is logged only at debug level, with its XML form HTML-encoded,
			// and the method then returns normally.
			log.debug(ESAPI.encoder().encodeForHTML(e.toXMLString()));
		} catch (NamingException e) {
			// These lookup and remote failures print a stack trace and are swallowed, so no
			// manager is updated and the caller is not told.
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The output must be a `StringList` of strings. Any other type throws a cast exception, which
	 * `process` does not catch.
	 */
	private static void setInterface(Object output) {
	    InterfaceSetManager interfaceSetManager = InterfaceSetManager.getInstance();
        if (output != null) {
            StringList ipiList = (StringList) output;
            for (int i = 0; i < ipiList.size(); i ++) {
                interfaceSetManager.add((String)ipiList.get(i));
            }
        }
	}
	private static void setOutput(Object output) {
	    MOPDataSetManager mopDataSetManager = MOPDataSetManager.getInstance();
        if (output != null) {
            StringList mopList = (StringList) output;
            for (int i = 0; i < mopList.size(); i ++) {
            	mopDataSetManager.add((String)mopList.get(i));
            }
        }
	}
	private static void setACK(Object output) {
	    PSADataSetManager psaDataSetManager = PSADataSetManager.getInstance();
        if (output != null) {
            StringList psaList = (StringList) output;
            for (int i = 0; i < psaList.size(); i ++) {
                psaDataSetManager.add((String)psaList.get(i));
            }
            
        }
    }
	
	/**
	 * Only AddInterfaceEndpoints gets arguments. For example, interface name "X" gives the
	 * arguments {false, "X"}, while every other flow name gets an empty array.
	 */
	private static Object[] run(MessageFlow messageFlow, TransformContext cxt,String messageFlowName,String interfaceName) throws TransformException, RemoteException {
		Object[] messageFlowArgs = null;
		if(messageFlowName.equals(ADDINTERFACEENDPOINTS)){
			 messageFlowArgs = new Object[] { false,interfaceName };
		}else{
			 messageFlowArgs = new Object[0];
		}
		return messageFlow.run(messageFlowArgs, cxt);
	}
	private static void processInterfaceObj(Object[] output) {
		
		// Only a result of exactly one element is used. A null result or one of length 0 or 2
		// falls to the log message, and the manager is left unchanged.
		if(output!=null && output.length == 1){
			setInterface(output[0]);}
			else{
		log.info("No Interfaces found.. Skipping Interface rule set populate process. ");
			}
	}
	private static void processMOPObj(Object[] output) {
		// This path serves both the MOP flow and the statement-bulker flow, so both feed
		// `MOPDataSetManager`.
		if(output != null && output.length == 1){
			setOutput(output[0]);}
			else{
		log.info("No MOPs found.. Skipping MOP rule set populate process. ");
			}
	}
	private static void processPSAObj(Object[] output) {
		if(output != null && output.length == 1){
			setACK(output[0]);}
			else{
		log.info("No PSAs found.. Skipping ACK rule set populate process. ");
			}
	}
}
