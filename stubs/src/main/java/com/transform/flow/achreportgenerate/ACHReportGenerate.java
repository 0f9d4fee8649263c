/* Stand-in for the flow ACHReportGenerate: stores the report request as "ACHReportGenerate" and answers that it was accepted. */
package com.transform.flow.achreportgenerate;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.transform.internal.responsemessage.ResponseMessageNormalizedObject;

import standin.Store;

public class ACHReportGenerate implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		Store.add("ACHReportGenerate", args[0]);
		return new Object[] { new ResponseMessageNormalizedObject("Report request accepted") };
	}
}
