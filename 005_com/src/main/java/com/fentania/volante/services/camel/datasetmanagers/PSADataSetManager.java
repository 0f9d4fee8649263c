package com.fentania.volante.services.camel.datasetmanagers;

import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.dbtask.VolanteDBTask;
import com.fentania.volante.services.camel.enumutils.StatusEnum;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.utilites.ConstructRouteID;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PSADataSetManager class
 * 
 *
 */
public class PSADataSetManager {

	private Set<String> ackSet = new HashSet<String>();

	private static PSADataSetManager psaDataSetManager = new PSADataSetManager();

	static Logger log = LogManager.getLogger(PSADataSetManager.class.getName());

	/**
	 * Instantiates a new PSA data set manager.
	 */
	private PSADataSetManager() {

	}

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static PSADataSetManager getInstance() {
		return psaDataSetManager;
	}

	/**
	 * add method of PSADataSetManager
	 * 
	 * @param psaCode
	 */
	public void add(String psaCode) {

		ackSet.add(psaCode);
	}

	/**
	 * remove method of PSADataSetManager
	 * 
	 * @param psaCode
	 * @throws TransformException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	public void remove(String psaCode) throws TransformException, RemoteException, NamingException {

		// The route status is updated even when psaCode was not in the set.
		ackSet.remove(psaCode);
		// A null route ID means no ACK route exists for this code, and the register update is
		// skipped.
		String routeID = ConstructRouteID.getRouteID(psaCode, "ACK");
		if (routeID != null){
		// Marks the ACK route DOWN for this processor and instance in the route register.
		VolanteDBTask.updateRouteRegisterStatus(CamelContextManager.getInstance().getProcessor(), CamelContextManager.getInstance().getIntanceId(), routeID, StatusEnum.DOWN);
		}
	}

	public boolean contains(String psaCode) {

		return ackSet.contains(psaCode);
	}

	/**
	 * Returns the live set, not a copy, so later add, remove and clear calls show through it.
	 */
	public Set<String> readAll() {

		return ackSet;
	}
	
	/**
	 * read method of PSADataSetManager
	 */
	public void read() {
	log.info("PSA added to ACK DataSet: " + ackSet.toString());
	}

	/**
	 * clear method of PSADataSetManager
	 */
	public void clear() {
		ackSet.clear();
		// Logged after clearing, so the set always prints as [].
		log.info("PSA cleared on reload: " + ackSet.toString());
	}
}
