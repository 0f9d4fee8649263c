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
 * MOPDataSetManager class
 * 
 *
 */
public class MOPDataSetManager {

	private Set<String> mopSet = new HashSet<String>();

	private static MOPDataSetManager mopDataSetManager = new MOPDataSetManager();

	static Logger log = LogManager.getLogger(MOPDataSetManager.class.getName());

	/**
	 * Instantiates a new MOP data set manager.
	 */
	private MOPDataSetManager() {

	}

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static MOPDataSetManager getInstance() {
		return mopDataSetManager;
	}

	/**
	 * add method of MOPDataSetManager
	 * 
	 * @param mopName
	 */
	public void add(String mopName) {

		mopSet.add(mopName);
	}

	/**
	 * remove method of MOPDataSetManager
	 * 
	 * @param mopName
	 * @throws TransformException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	public void remove(String mopName) throws TransformException, RemoteException, NamingException {

		// The route status is updated even when mopName was not in the set.
		mopSet.remove(mopName);
		// A null route ID means no OUTPUT route exists for this name, and the register update is
		// skipped.
		String routeID = ConstructRouteID.getRouteID(mopName, "OUTPUT");
		if (routeID != null){
		// Marks the OUTPUT route DOWN for this processor and instance in the route register.
		VolanteDBTask.updateRouteRegisterStatus(CamelContextManager.getInstance().getProcessor(), CamelContextManager.getInstance().getIntanceId(), routeID, StatusEnum.DOWN);
		}
	}

	public boolean contains(String mopName) {

		return mopSet.contains(mopName);
	}

	/**
	 * Returns the live set, not a copy, so later add, remove and clear calls show through it.
	 */
	public Set<String> readAll() {

		return mopSet;
	}
	
	/**
	 * read method of MOPDataSetManager
	 */
	public void read() {
	log.info("MOP added to MOP DataSet: " + mopSet.toString());
	}

	/**
	 * clear method of MOPDataSetManager
	 */
	public void clear() {
		mopSet.clear();
		// Logged after clearing, so the set always prints as [].
		log.info("MOP cleared on reload: " + mopSet.toString());
	}
}
