/* Stand-in for the flow QueryVolPayConfigurationByName: the configuration value of a name. */
package com.transform.flow.queryvolpayconfigurationbyname;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class QueryVolPayConfigurationByName implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		return new Object[] { standin.Configuration.value((String) args[0], null) };
	}
}
