/*
 * Stand-in for AWS KMS: GenerateDataKey, Encrypt and Decrypt over the KMS JSON protocol (AWS JSON
 * 1.1, X-Amz-Target TrentService.*) on https://localhost:PORT, with a self-signed certificate made
 * by the JDK's keytool. The keys are those of standin/kms.json (KeyId = key ARN, MasterKey = a local
 * AES-256 key); a data key is wrapped with its master key by AES-GCM, the encryption context bound
 * as associated data. start() also points the AWS SDK v1 at it through the SDK's own settings: a
 * region file (RegionUtils.fileOverride) whose kms endpoint is this server (the SDK takes only
 * hostnames that end in .amazonaws.com, so that name stands in the path), no certificate checks,
 * and credentials from aws.accessKeyId/aws.secretKey when none are set.
 * Usage: KmsServer#start PORT (PORT also from -Dkms.port; 0 = a free port).
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;

/**
 * The blob that Encrypt and GenerateDataKey return here is readable by this server alone: the key
 * ID as written by DataOutputStream.writeUTF, a 12-byte IV, then the AES-GCM output. Real KMS
 * gives an opaque blob that only KMS can decrypt.
 */
public final class KmsServer {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static HttpsServer server;

	private KmsServer() {
	}

	/** Starts the server once per process (later calls return the running one's port). */
	public static synchronized int start(int port) throws Exception {
		if (server == null) {
			// Its threads inherit daemon status from the thread that starts it, so a daemon
			// thread starts it and the server never keeps a finished process alive.
			Exception[] failure = new Exception[1];
			Thread starter = new Thread(() -> {
				try {
					server = create(port);
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			if (failure[0] != null) {
				throw failure[0];
			}
			configureSdk(server.getAddress().getPort());
		}
		return server.getAddress().getPort();
	}

	static HttpsServer create(int port) throws Exception {
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", KmsServer::handle);
		https.start();
		return https;
	}

	static SSLContext sslContext() throws Exception {
		File dir = Files.createTempDirectory("kms").toFile();
		File store = new File(dir, "kms.p12");
		String password = UUID.randomUUID().toString();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "kms", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost", "-validity", "7", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", password, "-keypass", password).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, password.toCharArray());
		}
		store.delete();
		dir.delete();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	static void configureSdk(int port) throws IOException {
		StringBuilder regions = new StringBuilder("<XmlRegionMetadata><Regions>");
		for (DataObject key : (DataObjectSection) Json.data("kms")) {
			String region = String.valueOf(key.getField("KeyId")).split(":")[3];
			regions.append("<Region><Name>").append(region).append("</Name><Endpoint><ServiceName>kms</ServiceName>")
					.append("<Http>false</Http><Https>true</Https><Hostname>localhost:").append(port)
					.append("/kms.amazonaws.com</Hostname></Endpoint></Region>");
		}
		File file = File.createTempFile("kms-regions", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), regions.append("</Regions></XmlRegionMetadata>").toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", file.getPath());
		System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
		if (System.getProperty("aws.accessKeyId") == null) {
			System.setProperty("aws.accessKeyId", "standin");
			System.setProperty("aws.secretKey", "standin");
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		ObjectNode answer = MAPPER.createObjectNode();
		try {
			JsonNode request = MAPPER.readTree(exchange.getRequestBody());
			String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
			byte[] context = MAPPER.writeValueAsBytes(MAPPER.convertValue(request.path("EncryptionContext"), TreeMap.class));
			if (target.endsWith(".GenerateDataKey") || target.endsWith(".Encrypt")) {
				// Only a KeyId equal, character for character, to a KeyId of standin/kms.json is
				// found; anything else gives NotFoundException. Real KMS also accepts a bare key
				// ID, an alias name or an alias ARN here.
				String keyId = request.path("KeyId").asText();
				byte[] plain;
				if (target.endsWith(".Encrypt")) {
					// Plaintext of any length is encrypted here, unlike real KMS, which refuses
					// more than 4096 bytes.
					plain = Base64.getDecoder().decode(request.path("Plaintext").asText());
				} else {
					// With neither NumberOfBytes nor KeySpec, or any KeySpec but AES_128, this
					// gives 32 bytes, and NumberOfBytes is not range-checked. Real KMS requires
					// exactly one of the two and allows only 1 to 1024 bytes.
					plain = new byte[request.has("NumberOfBytes") ? request.get("NumberOfBytes").asInt()
							: request.path("KeySpec").asText().equals("AES_128") ? 16 : 32];
					RANDOM.nextBytes(plain);
					answer.put("Plaintext", plain);
				}
				answer.put("CiphertextBlob", wrap(keyId, plain, context));
				answer.put("KeyId", keyId);
			} else if (target.endsWith(".Decrypt")) {
				DataInputStream blob = new DataInputStream(new ByteArrayInputStream(
						Base64.getDecoder().decode(request.path("CiphertextBlob").asText())));
				String keyId = blob.readUTF();
				if (request.hasNonNull("KeyId") && !request.get("KeyId").asText().equals(keyId)) {
					throw new KmsException("IncorrectKeyException", "The key ID in the request does not identify the key that encrypted the ciphertext");
				}
				byte[] iv = new byte[12];
				blob.readFully(iv);
				answer.put("Plaintext", crypt(Cipher.DECRYPT_MODE, keyId, iv, context, blob.readAllBytes()));
				answer.put("KeyId", keyId);
			} else {
				throw new KmsException("UnsupportedOperationException", "Not supported: " + target);
			}
		} catch (KmsException e) {
			status = 400;
			answer.removeAll().put("__type", e.type).put("message", e.getMessage());
		} catch (GeneralSecurityException | IOException e) {
			status = 400;
			answer.removeAll().put("__type", "InvalidCiphertextException").put("message", String.valueOf(e.getMessage()));
		}
		byte[] body = MAPPER.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static byte[] wrap(String keyId, byte[] plain, byte[] context) throws IOException, GeneralSecurityException, KmsException {
		byte[] iv = new byte[12];
		RANDOM.nextBytes(iv);
		byte[] sealed = crypt(Cipher.ENCRYPT_MODE, keyId, iv, context, plain);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(keyId);
		out.write(iv);
		out.write(sealed);
		return bytes.toByteArray();
	}

	static byte[] crypt(int mode, String keyId, byte[] iv, byte[] context, byte[] data) throws GeneralSecurityException, KmsException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(masterKey(keyId), "AES"), new GCMParameterSpec(128, iv));
		cipher.updateAAD(context);
		return cipher.doFinal(data);
	}

	static byte[] masterKey(String keyId) throws KmsException {
		for (DataObject key : (DataObjectSection) Json.data("kms")) {
			if (keyId.equals(key.getField("KeyId"))) {
				return Base64.getDecoder().decode((String) key.getField("MasterKey"));
			}
		}
		throw new KmsException("NotFoundException", "Key '" + keyId + "' does not exist");
	}

	static final class KmsException extends Exception {
		final String type;

		KmsException(String type, String message) {
			super(message);
			this.type = type;
		}
	}
}
