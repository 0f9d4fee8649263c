/* Stand-in for the flow DynamicLogConfigEntry: stores the log category, level and appender given. */
package com.transform.flow.dynamiclogconfigentry;

import java.util.Arrays;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Store;

public class DynamicLogConfigEntry implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Store.add("DynamicLogConfigEntry", Arrays.asList(args));
		return new Object[0];
	}
}
