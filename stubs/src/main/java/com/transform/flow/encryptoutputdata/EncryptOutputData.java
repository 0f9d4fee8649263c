/* Stand-in for the flow EncryptOutputData: encrypts the raw message under the key ARN of the encryption profile (standin/endpoints.json) by calling the invokable ARNEncrypt. */
package com.transform.flow.encryptoutputdata;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class EncryptOutputData implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			Object[] in = { args[1], standin.Endpoints.profile((String) args[0]).getField("ARN") };
			return new Object[] { new com.tplus.transform.runtime.ByteArrayInputSource(standin.Endpoints.invoke("com.cyrilin.arn.ARNEncrypt", in, cxt)) };
		} catch (Exception e) {
			throw new TransformException("EncryptOutputData failed", e);
		}
	}
}
