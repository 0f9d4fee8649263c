/* Stand-in for the flow GetArchiveDirectory: the archive directory of a transport code and type (standin/endpoints.json). */
package com.transform.flow.getarchivedirectory;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GetArchiveDirectory implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		return new Object[] { standin.Endpoints.archive((String) args[0], (String) args[1]) };
	}
}
