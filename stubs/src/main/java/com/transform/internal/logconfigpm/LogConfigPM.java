/*
 * Stand-in for the generated persistence manager of the log configuration table: its rows
 * (ApplicationName, Category, LogLevel, Appenders) are the list kept in the stand-in store under
 * "LogConfigPM", first filled from the stand-in data standin/LogConfigPM.json.
 */
package com.transform.internal.logconfigpm;

import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.NormalizedObjectCollection;
import com.tplus.transform.runtime.PersistenceManager;

import standin.Json;
import standin.Store;

public class LogConfigPM implements PersistenceManager {
	@SuppressWarnings("unchecked")
	public NormalizedObjectCollection findAll() {
		if (Store.get("LogConfigPM") == null) {
			Store.put("LogConfigPM", Json.data("LogConfigPM"));
		}
		NormalizedObjectCollection rows = new NormalizedObjectCollection();
		rows.addAll((List<DataObject>) Store.get("LogConfigPM"));
		return rows;
	}
}
