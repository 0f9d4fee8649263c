/* Stand-in for the flow PersistToComponentRegistry: stores the component registry entry (processor, instance, name, scheme, display name, time, status). */
package com.transform.flow.persisttocomponentregistry;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class PersistToComponentRegistry implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Store.add("ComponentRegistry", standin.Rows.of(new String[] { "Processor", "InstanceID", "ComponentName",
				"SchemeName", "DisplayName", "TimeStamp", "Status" }, args));
		return new Object[0];
	}
}
