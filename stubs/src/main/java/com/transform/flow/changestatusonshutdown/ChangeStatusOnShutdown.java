/* Stand-in for the flow ChangeStatusOnShutdown: marks every registry row of the processor and instance DOWN. */
package com.transform.flow.changestatusonshutdown;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class ChangeStatusOnShutdown implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		for (DataObject row : standin.Rows.registry(args[0], args[1])) {
			row.setField("Status", "DOWN");
		}
		return new Object[0];
	}
}
