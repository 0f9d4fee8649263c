/* Stand-in for the flow QueryVolPayConfigurationWithNameAndType: the configuration value of a name and type. */
package com.transform.flow.queryvolpayconfigurationwithnameandtype;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class QueryVolPayConfigurationWithNameAndType implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		return new Object[] { standin.Configuration.value((String) args[0], (String) args[1]) };
	}
}
