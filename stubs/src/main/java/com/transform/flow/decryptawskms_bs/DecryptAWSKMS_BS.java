/* Stand-in for the flow DecryptAWSKMS_BS: decrypts the raw message's bytes under the key ARN by calling the invokable ARNDecrypt. */
package com.transform.flow.decryptawskms_bs;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class DecryptAWSKMS_BS implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			return new Object[] { new com.tplus.transform.runtime.ByteArrayInputSource(standin.Endpoints.invoke("com.cyrilin.arn.ARNDecrypt", args, cxt)) };
		} catch (Exception e) {
			throw new TransformException("DecryptAWSKMS_BS failed", e);
		}
	}
}
