/* Stand-in for the flow ACHReloadCache: fills the cache ACH_CACHE1 with the tables of the stand-in data ach_cache1. */
package com.transform.flow.achreloadcache;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.cache.Map;
import com.tplus.transform.runtime.cache.jsrcache.CacheFunctions;

import standin.Json;
import standin.Store;

public class ACHReloadCache implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		DataObject tables = (DataObject) Json.data("ach_cache1");
		Map cache = CacheFunctions.getCache("ACH_CACHE1");
		for (int i = 0; i < tables.getFieldCount(); i++) {
			cache.put(tables.getFieldName(i), tables.getField(i));
		}
		Store.add("ACHReloadCache", args[0]);
		return new Object[0];
	}
}
