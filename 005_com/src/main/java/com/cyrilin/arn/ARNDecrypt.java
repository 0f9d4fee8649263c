/*
 * Decrypts a byte array with the AWS Encryption SDK, using the KMS key named by an ARN, as an
 * invokable step of the transform runtime. run takes the ciphertext and the ARN from the argument
 * array and passes them to decrypt. It logs any failure and rethrows it as a TransformException.
 * decrypt can also be called directly.
 */
package com.cyrilin.arn;

import com.amazonaws.encryptionsdk.AwsCrypto;
import com.amazonaws.encryptionsdk.CryptoResult;
import com.amazonaws.encryptionsdk.kms.KmsMasterKey;
import com.amazonaws.encryptionsdk.kms.KmsMasterKeyProvider;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ARNDecrypt implements IInvokable{
	final Logger logger = LogManager.getLogger("volante.runtime.ARNDecrypt"); 
	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		logger.debug("ARNDecrypt process started");
		// The casts sit outside the try, so a missing argument or one of the wrong type escapes as
		// a runtime exception rather than a TransformException.
		byte[] rawIn=(byte[])args[0];
		String ARN=(String) args[1];
		logger.debug("Supplied ARN - "+ARN);
		try {
			byte[] toRet=decrypt(rawIn,ARN);
			logger.debug("ARNDecrypt process end");
			return toRet;
		} catch (Exception e) {
			logger.error("Error: During ARNDecrypt ",e);
			throw new TransformException("Encryption exception", e);
		}
	}
	public static byte[] decrypt(byte[] data, String keyArn) throws Exception {
	    /* Create an AwsCrypto first */
	    final AwsCrypto crypto = AwsCrypto.builder().build();
	    
	    /* Create a KeyProvider to tell the AwsCrypto which key wrappers to use */
	    final KmsMasterKeyProvider prov = KmsMasterKeyProvider.builder().buildStrict(keyArn);
	    
	    /* Have the master key provider to decrypt */
	    CryptoResult<byte[], KmsMasterKey> decryptResult = crypto.decryptData(prov, data);
	    
	    return decryptResult.getResult();
	}
}
