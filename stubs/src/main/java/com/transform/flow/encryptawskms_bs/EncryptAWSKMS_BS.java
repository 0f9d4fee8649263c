/* Stand-in for the flow EncryptAWSKMS_BS: encrypts the raw message's bytes under the key ARN by calling the invokable ARNEncrypt. */
package com.transform.flow.encryptawskms_bs;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class EncryptAWSKMS_BS implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			return new Object[] { new com.tplus.transform.runtime.ByteArrayInputSource(standin.Endpoints.invoke("com.cyrilin.arn.ARNEncrypt", args, cxt)) };
		} catch (Exception e) {
			throw new TransformException("EncryptAWSKMS_BS failed", e);
		}
	}
}
