/* Stand-in for the flow GenerateFileName: the file name of a pattern whose ${Name} parts are replaced by the raw message's properties. */
package com.transform.flow.generatefilename;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GenerateFileName implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		String name = (String) args[1];
		com.tplus.transform.runtime.RawMessage raw = (com.tplus.transform.runtime.RawMessage) args[0];
		for (String property : raw.getPropertyNames()) {
			name = name.replace("${" + property + "}", String.valueOf(raw.getProperty(property)));
		}
		return new Object[] { name };
	}
}
