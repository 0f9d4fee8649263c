package com.fentania.volante.services.camel.utilites;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts values stored AES-encrypted, such as the pass phrase of an encryption profile. A stored
 * value is the Base64 text of a 16-byte IV followed by the AES/CBC/PKCS5Padding cipher text; the
 * key is the Base64 text in the system property volpay.aes.key.
 */
public final class VolPayAES {

	private VolPayAES() {
	}

	public static String decrypt(String encrypted) {
		String key = System.getProperty("volpay.aes.key");
		if (key == null) {
			throw new IllegalStateException("No AES key: set the system property volpay.aes.key");
		}
		try {
			byte[] data = Base64.getDecoder().decode(encrypted);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
					new IvParameterSpec(Arrays.copyOf(data, 16)));
			return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot decrypt the stored value", e);
		}
	}
}
