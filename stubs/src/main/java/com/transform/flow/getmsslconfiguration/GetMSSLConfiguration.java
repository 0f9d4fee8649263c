/* Stand-in for the flow GetMSSLConfiguration: whether mutual TLS is configured (entry MSSL). */
package com.transform.flow.getmsslconfiguration;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class GetMSSLConfiguration implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		return new Object[] { Boolean.valueOf(standin.Configuration.value("MSSL", null)) };
	}
}
