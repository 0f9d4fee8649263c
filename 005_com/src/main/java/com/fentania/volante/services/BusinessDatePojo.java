/*
 * Holds business dates in one process-wide instance created at class load: a UTC date string and a
 * map from branch code to date. Callers reach it only through getInstance, so each setter changes
 * state seen by all callers.
 */
package com.fentania.volante.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessDatePojo {

	private String businessDateUTC;
	private static BusinessDatePojo businessDateSingleton = new BusinessDatePojo();
	/**
	 * ConcurrentHashMap rejects null keys and values, so a null branch code or date throws.
	 */
	private Map<String, String> businessDateMap = new ConcurrentHashMap<String, String>();
	
	private BusinessDatePojo() {

	}
	
	public static BusinessDatePojo getInstance() {
		return businessDateSingleton;
	}

	public String getBusinessDateUTC() {
		return businessDateUTC;
	}
	public void setBusinessDateUTC(String businessDateUTC) {
		this.businessDateUTC = businessDateUTC;
	}

	public String getDateFromBranchCode(String branchCode) {
		return businessDateMap.get(branchCode);
	}

	public void setDateWithBranchCode(String branchCode,String businessDate) {
		businessDateMap.put(branchCode, businessDate);
	}

	public void removeDateFromBranchCode(String branchCode) {
		businessDateMap.remove(branchCode);
	}

	public void clearAllDatesFromMap() {
		businessDateMap.clear();
	}
	
}
