/* Stand-in for the flow VPH_ResendOutputForPaymentInvoker: stores what it was given and answers the
 * Boolean stored under its name (false when none). */
package com.transform.flow.vph_resendoutputforpaymentinvoker;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class VPH_ResendOutputForPaymentInvoker implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Store.add("VPH_ResendOutputForPaymentInvoker", java.util.Arrays.asList(args));
		return new Object[] { Boolean.TRUE.equals(standin.Store.get("VPH_ResendOutputForPaymentInvoker")) };
	}
}
