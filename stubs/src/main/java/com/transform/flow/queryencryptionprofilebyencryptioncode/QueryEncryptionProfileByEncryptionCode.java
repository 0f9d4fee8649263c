/* Stand-in for the flow QueryEncryptionProfileByEncryptionCode: the key ARN of the encryption profile of a code (standin/endpoints.json). */
package com.transform.flow.queryencryptionprofilebyencryptioncode;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class QueryEncryptionProfileByEncryptionCode implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		return new Object[] { standin.Endpoints.profile((String) args[0]).getField("ARN") };
	}
}
