/* Stand-in for the flow GetSSLJndiName: the configured SSL context name (entry SSLJndiName), UNKNOWN when none. */
package com.transform.flow.getssljndiname;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class GetSSLJndiName implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		String name = standin.Configuration.value("SSLJndiName", null);
		return new Object[] { name.isEmpty() ? "UNKNOWN" : name };
	}
}
