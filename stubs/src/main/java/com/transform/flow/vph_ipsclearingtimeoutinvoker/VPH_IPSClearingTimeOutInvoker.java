/* Stand-in for the flow VPH_IPSClearingTimeOutInvoker: stores what it was given and answers the
 * Boolean stored under its name (false when none). */
package com.transform.flow.vph_ipsclearingtimeoutinvoker;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class VPH_IPSClearingTimeOutInvoker implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Store.add("VPH_IPSClearingTimeOutInvoker", java.util.Arrays.asList(args));
		return new Object[] { Boolean.TRUE.equals(standin.Store.get("VPH_IPSClearingTimeOutInvoker")) };
	}
}
