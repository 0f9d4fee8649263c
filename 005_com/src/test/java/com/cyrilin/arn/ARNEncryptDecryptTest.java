/*
 * Checks ARNEncrypt and ARNDecrypt end to end. KmsServer is started once for the class. Each call
 * writes its input to a file in a per-test temporary folder and runs the invokable through
 * Invoker. Decrypting with the same key ARN must restore the input, and a different ARN must make
 * both invokables throw.
 */
package com.cyrilin.arn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import standin.Invoker;
import standin.KmsServer;

class ARNEncryptDecryptTest {
	static final String ARN = "arn:aws:kms:us-east-1:111122223333:key/6f1c2b7e-4f0a-4d1e-9a52-0b6f3c8d2e11";
	static final String OTHER = "arn:aws:kms:us-east-1:111122223333:key/00000000-0000-0000-0000-000000000000";

	@TempDir
	Path dir;

	@BeforeAll
	static void kms() throws Exception {
		KmsServer.start(0);
	}

	/**
	 * The file is named after the invokable, so the encrypt and decrypt steps use separate files.
	 * The invokable gets the path after an "@" and then the ARN, and its result is cast to bytes.
	 */
	byte[] run(String invokable, byte[] data, String arn) throws Exception {
		Path in = Files.write(dir.resolve(invokable), data);
		return (byte[]) Invoker.invoke("com.cyrilin.arn." + invokable, new String[] { "@" + in, arn }, new TransformContextImpl());
	}

	@Test
	void decryptGivesBackWhatEncryptWasGiven() throws Exception {
		byte[] input = "pay 100.00 EUR to DE89370400440532013000".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(input, run("ARNDecrypt", run("ARNEncrypt", input, ARN), ARN));
	}

	@Test
	void aWrongKeyArnFails() throws Exception {
		byte[] sealed = run("ARNEncrypt", new byte[] { 1, 2, 3 }, ARN);
		// The sealed bytes come from a valid encryption, so only the ARN differs.
		assertThrows(TransformException.class, () -> run("ARNDecrypt", sealed, OTHER));
		assertThrows(TransformException.class, () -> run("ARNEncrypt", new byte[] { 1 }, OTHER));
	}
}
