/*
 * Encrypts a byte array with the AWS Encryption SDK under the KMS key named by an ARN, as an
 * invokable step of the transform runtime. run takes the plaintext and the ARN from the argument
 * array and hands them to encrypt, which returns the SDK's ciphertext message. Any failure there
 * is logged and rethrown as a TransformException.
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

public class ARNEncrypt implements IInvokable{
	final Logger logger = LogManager.getLogger("volante.runtime.ARNEncrypt"); 
	@Override
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		logger.debug("ARNEncrypt process started");
		byte[] rawIn=(byte[])args[0];
		String ARN=(String) args[1];
		logger.debug("Supplied ARN - "+ARN);
		try {
			byte[] toRet=encrypt(rawIn,ARN);
			logger.debug("ARNEncrypt process end");
			return toRet;
		} catch (Exception e) {
			logger.error("Error: During ARNEncrypt ",e);
			throw new TransformException("Encryption exception", e);
		}
	}
	public static byte[] encrypt(byte[] data, String keyArn) throws Exception {
	    /* Create an AwsCrypto first */
	    final AwsCrypto crypto = AwsCrypto.builder().build();
	    
	    /* Create a KeyProvider to tell the AwsCrypto which key wrappers to use */
	    final KmsMasterKeyProvider prov = KmsMasterKeyProvider.builder().buildStrict(keyArn);
	    
	    /* Have the master key provider to encrypt */
	    CryptoResult<byte[], KmsMasterKey> encryptResult = crypto.encryptData(prov, data);
	    
	    return encryptResult.getResult();
	}
}
