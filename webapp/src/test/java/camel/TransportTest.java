/*
 * Tests failure recording, PGP routes, an SFTP error move and passive reads on the war's dynamic
 * context. The archive, pgp and sftp folders are cleared before the war starts once. A new PGP key
 * pair is then written to target/pgp before any test runs. Profiles made by profile point at those
 * key rings and carry the pass phrase encrypted under a new random AES key. Routes are added and
 * started by id through add, and outcomes are seen as records stored by the war's flows, found
 * with CamelFileScopeTest.await.
 */
package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import com.fentania.volante.services.camel.consumer.ReadPassiveTransportMessage;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.processors.MoveFileToErrorDirectoryProcessor;
import com.fentania.volante.services.camel.routebuilders.BasicEncryptedTransportRouteBuilder;
import com.fentania.volante.services.camel.routebuilders.EncryptedProducerRouteBuilder;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.RawMessage;

import standin.Json;
import standin.Launcher;
import standin.Sftp;

/** Failure handling, PGP routes and passive reads on the war's dynamic Camel context (SCOPE=FILE). */
class TransportTest {
	static Server server;
	static CamelContext dynamic;
	/**
	 * Locks the secret key ring; profile stores it only in AES-encrypted form.
	 */
	static final String PASS = "pgp-pass";

	@BeforeAll
	static void start() throws Exception {
		for (String dir : new String[] { "target/camel/archive", "target/camel/pgp", "target/sftp" }) {
			FileSystemUtils.deleteRecursively(Paths.get(dir).toFile());
		}
		server = Launcher.start("src/main/webapp", 0);
		dynamic = CamelContextManager.getInstance().getCamelContext();
		pgpKeys();
	}

	@AfterAll
	static void stop() throws Exception {
		Sftp.stop();
		server.stop();
	}

	/**
	 * Waits for the failure record whose RouteID equals the given id, so failures of other routes
	 * are passed over.
	 */
	static DataObject failure(String routeID) throws InterruptedException {
		return (DataObject) CamelFileScopeTest.await("PersistFailureExchangeDetails", r -> routeID.equals(((DataObject) r).getField("RouteID")));
	}

	/**
	 * The id must be the one the builder gives its route, or startRoute has nothing to start.
	 */
	static void add(RouteBuilder builder, String routeID) throws Exception {
		CamelContextManager.getInstance().addRoutes(builder);
		dynamic.startRoute(routeID);
	}

	/** Makes a PGP key pair for the run: public and secret key rings under target/pgp, the secret key locked with PASS. */
	static void pgpKeys() throws Exception {
		// The provider instance is handed to each builder instead of being registered globally.
		BouncyCastleProvider bc = new BouncyCastleProvider();
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		// This SHA-1 calculator serves both the key ring checksum and the secret key encryptor.
		PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().setProvider(bc).build().get(HashAlgorithmTags.SHA1);
		// A self-certified RSA key with one user id and no extra signature subpackets (the two
		// nulls), signed with SHA-256, whose secret part is locked with AES-256 derived from PASS.
		PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
				new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date()), "volpay@localhost", sha1, null, null,
				new JcaPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256).setProvider(bc),
				new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).setProvider(bc).build(PASS.toCharArray()));
		Files.createDirectories(Paths.get("target/pgp"));
		// The public ring is used by the encrypting producer route and the secret ring by the
		// decrypting transport routes.
		Files.write(Paths.get("target/pgp/public.gpg"), rings.generatePublicKeyRing().getEncoded());
		Files.write(Paths.get("target/pgp/secret.gpg"), rings.generateSecretKeyRing().getEncoded());
	}

	/** An encryption profile whose pass phrase is stored AES-encrypted under the key of the setting volpay.aes.key. */
	static DataObject profile(String keyRing) throws Exception {
		byte[] key = new byte[16], iv = new byte[16];
		new SecureRandom().nextBytes(key);
		new SecureRandom().nextBytes(iv);
		// Each call overwrites volpay.aes.key with a new random key.
		System.setProperty("volpay.aes.key", Base64.getEncoder().encodeToString(key));
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] secret = aes.doFinal(PASS.getBytes());
		// Stored layout is the 16-byte IV followed by the CBC ciphertext; the 8-byte PASS pads to
		// 16 bytes, so 32 bytes are Base64-encoded into 44 characters.
		byte[] stored = new byte[16 + secret.length];
		System.arraycopy(iv, 0, stored, 0, 16);
		System.arraycopy(secret, 0, stored, 16, secret.length);
		// EncryptionAlgorithm is the numeric OpenPGP id of AES-256, and KeyFileName is a file URI
		// to the chosen ring.
		return (DataObject) Json.parse("{\"EncryptionAlgorithm\":" + SymmetricKeyAlgorithmTags.AES_256 + ",\"KeyFileName\":\"file:target/pgp/"
				+ keyRing + "\",\"UserName\":\"volpay@localhost\",\"PassPhrase\":\"" + Base64.getEncoder().encodeToString(stored) + "\"}");
	}

	@Test
	void failedExchangesAreRecordedAndRetriedUpToTheLimit() throws Exception {
		// the ACK recipient list (utilites.ComposeLogMessageOnExchange) with an endpoint that can't be resolved
		dynamic.createProducerTemplate().sendBodyAndHeader("direct-vm:FILE.ACK", "ACK-BAD", "GenerateFileACK", "nosuch:endpoint");
		assertEquals("FAILED", failure("ACK_RECIPIENTS").getField("Status"));

		// a PGP route (logger.ComposeLogMessageOnExchange, RetryRuleSet) given text that isn't PGP data
		add(new BasicEncryptedTransportRouteBuilder("PGP_BAD", "FILE", "direct:PGP_BAD", "volante:Received", new HashMap<>(), null,
				profile("secret.gpg"), "String", "UTF-8"), "PGP_BAD");
		// Plain text is not PGP data, so decryption fails on every attempt and the failure record
		// keeps the original body.
		dynamic.createProducerTemplate().sendBody("direct:PGP_BAD", "NOT-PGP");
		DataObject failed = failure("PGP_BAD");
		assertEquals("NOT-PGP", failed.getField("Body"));
		// web.xml's CAMEL_RETRY_COUNT 3: the first try and three retries, each earlier failure kept as a suppressed one
		assertEquals(3, ((String) failed.getField("StackTrace")).split("Suppressed: java.lang.IllegalArgumentException", -1).length - 1);
	}

	@Test
	void sftpFileWhoseProcessingFailsIsMovedToArchive() throws Exception {
		Path root = Files.createDirectories(Paths.get("target/sftp/in"));
		// The file is in place before the SFTP server starts, so the first poll finds it;
		// delay=60000 keeps later polls out of the test's waiting time.
		Files.write(root.resolve("pay.txt"), "SFTP-1".getBytes());
		int port = Sftp.start(0, "target/sftp", "volpay", "sftp-pw");
		add(new RouteBuilder() {
			public void configure() {
				// The route always throws, and the handled exception runs
				// MoveFileToErrorDirectoryProcessor with the InputTransportCode header already
				// set.
				onException(Exception.class).handled(true).process(new MoveFileToErrorDirectoryProcessor());
				from("sftp://volpay@localhost:" + port + "/in?password=sftp-pw&delay=60000").routeId("SFTP_IN")
						.setHeader("InputTransportCode", constant("SFTP1")).throwException(new IllegalStateException("cannot process"));
			}
		}, "SFTP_IN");
		Path archived = Paths.get("target/camel/archive/pay.txt");
		// Waits until the file is both in the archive and gone from the SFTP folder, up to about
		// ten seconds.
		for (int i = 0; i < 100 && !(Files.exists(archived) && !Files.exists(root.resolve("pay.txt"))); i++) {
			Thread.sleep(100);
		}
		assertEquals("SFTP-1", Files.readString(archived));
		assertFalse(Files.exists(root.resolve("pay.txt")));
		// The failed exchange must also produce a failure record for SFTP_IN.
		failure("SFTP_IN");
	}

	@Test
	void passiveReadGivesWaitingFileAndJmsMessageByMessageType() throws Exception {
		Files.createDirectories(Paths.get("target/camel/passive"));
		Files.write(Paths.get("target/camel/passive/waiting.txt"), "WAITING-1".getBytes());
		// The result holds the body at index 0 and the headers map at index 1.
		Object[] file = ReadPassiveTransportMessage.readPassiveTransportMessage("file:target/camel/passive?fileName=waiting.txt",
				(DataObject) Json.parse("{\"TransportType\":\"FILE\",\"MessageType\":\"String\"}"));
		assertEquals("WAITING-1", file[0]);
		assertEquals("waiting.txt", ((Map<?, ?>) file[1]).get("CamelFileName"));

		dynamic.createProducerTemplate().sendBody("jms:queue:PASSIVE", "JMS-1");
		DataObject mq = (DataObject) Json.parse("{\"TransportType\":\"MQ\",\"MessageType\":\"ByteArray\"}");
		// The dynamic read takes the waiting JMS message, and ByteArray gives a byte array body;
		// the plain read that follows finds the queue empty and returns null.
		assertArrayEquals("JMS-1".getBytes(), (byte[]) ReadPassiveTransportMessage.readDynamicPassiveTransportMessage("jms:queue:PASSIVE", mq)[0]);
		assertNull(ReadPassiveTransportMessage.readPassiveTransportMessage("jms:queue:PASSIVE", mq));
	}

	@Test
	void pgpFileWrittenByProducerRouteIsReadBackByEncryptedTransportRoute() throws Exception {
		// The CamelFileName header fixes the output name so the test can wait for it; the public
		// ring is used to encrypt.
		add(new EncryptedProducerRouteBuilder("PGP_OUT", "direct:PGP_OUT", "file:target/camel/pgp", new HashMap<>(Map.of("CamelFileName",
				"statement.pgp")), null, profile("public.gpg"), "String", "UTF-8"), "PGP_OUT");
		dynamic.createProducerTemplate().sendBody("direct:PGP_OUT", "STATEMENT-1");
		Path written = RoutingTest.await(Paths.get("target/camel/pgp/statement.pgp"));
		// The written bytes must not contain the plain text.
		assertFalse(new String(Files.readAllBytes(written)).contains("STATEMENT-1"));

		// Reads the folder that PGP_OUT wrote into and decrypts with the secret ring before
		// delivering to Received.
		add(new BasicEncryptedTransportRouteBuilder("PGP_IN", "FILE", "file:target/camel/pgp", "volante:Received", new HashMap<>(), null,
				profile("secret.gpg"), "String", "UTF-8"), "PGP_IN");
		RawMessage read = (RawMessage) CamelFileScopeTest.await("Received", r -> r.toString().equals("STATEMENT-1"));
		// the encrypted file was handed to the persist flow under the id the route gave it
		Object id = read.getProperty("encryptedInstrID");
		assertNotNull(id);
		CamelFileScopeTest.await("PeristEncryptedInstructionData", r -> id.equals(((RawMessage) ((Object[]) r)[0]).getProperty("encryptedInstrID")));
	}
}
