/*
 * Drives KMS encryption processors through routes added at runtime to the web application's
 * dynamic Camel context, with a local KMS server and the webapp started in Jetty once for the
 * whole class. Each test builds routes with route, sends a body through a producer template, and
 * checks the result in one of two places: the record that lands in the Received store, or the file
 * a file consumer moved into its .camel folder. ARN is what the checks decrypt with, so it has to
 * name the key the processors encrypted under. Routes go into one context shared by all tests, so
 * each route id is used only once.
 */
package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.camel.CamelContext;
import org.apache.camel.CamelExecutionException;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.properties.PropertiesComponent;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import com.cyrilin.arn.ARNDecrypt;
import com.fentania.volante.services.camel.entityinfo.GetEntityInfoGeneric;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.processors.VolanteBECNotificationEncryptProcessor;
import com.fentania.volante.services.camel.processors.VolanteBankSimulatorProcessor;
import com.fentania.volante.services.camel.processors.VolanteInternalDecryptProcessor;
import com.fentania.volante.services.camel.processors.VolanteInternalEncryptProcessor;
import com.fentania.volante.services.camel.routinghandlers.OutputRoutingHandler;
import com.tplus.transform.runtime.RawMessage;

import standin.Json;
import standin.KmsServer;
import standin.Launcher;
import standin.Store;

/** KMS encryption on routes of the war's dynamic context, against the KMS stand-in; keys of standin/endpoints.json and kms.json. */
class EncryptionTest {
	/**
	 * Passed to ARNDecrypt to check what the processors wrote; the bank simulator test also writes
	 * it into the properties file its processor reads.
	 */
	static final String ARN = "arn:aws:kms:us-east-1:111122223333:key/6f1c2b7e-4f0a-4d1e-9a52-0b6f3c8d2e11";
	static Server server;
	/**
	 * Fetched from CamelContextManager only after the launcher has started the webapp.
	 */
	static CamelContext dynamic;

	@BeforeAll
	static void start() throws Exception {
		// Started first, on a free port (0), so it is up before any route calls it.
		KmsServer.start(0);
		server = Launcher.start("src/main/webapp", 0);
		dynamic = CamelContextManager.getInstance().getCamelContext();
	}

	@AfterAll
	static void stop() throws Exception {
		// Only Jetty is stopped here; the KMS server is not.
		server.stop();
	}

	/**
	 * Adds the route from, then body as byte[], then processor, then to, under the given id,
	 * through the manager so it lands in the dynamic context. Converting first gives each
	 * processor bytes whether the source sent a String (direct) or a file (file consumer).
	 */
	static void route(String id, String from, Processor processor, String to) throws Exception {
		CamelContextManager.getInstance().addRoutes(new RouteBuilder() {
			public void configure() {
				from(from).routeId(id).convertBodyTo(byte[].class).process(processor).to(to);
			}
		});
	}

	/**
	 * Waits for the Received record whose text equals the given one and casts it; callers rely on
	 * it being a RawMessage that carries CamelFileName as a property.
	 */
	static RawMessage received(String text) throws InterruptedException {
		return (RawMessage) CamelFileScopeTest.await("Received", r -> r.toString().equals(text));
	}

	/**
	 * Reads back the bytes the KMS_IN consumer picked up, which are what KMS_OUT wrote to disk, so
	 * a test can compare the stored form with the plain text.
	 */
	static String sent(RawMessage received) throws Exception {
		return new String(moved("target/camel/kms", received));
	}

	/** The file that the folder's consumer moves to .camel once its exchange is done. */
	static byte[] moved(String folder, RawMessage received) throws Exception {
		// Camel's file consumer by default moves a processed file into .camel under its original
		// name, which the CamelFileName property gives.
		Path file = Paths.get(folder, ".camel", (String) received.getProperty("CamelFileName"));
		// Polls up to 100 times at 100 ms, about 10 s; if the file never appears the loop ends and
		// readAllBytes throws NoSuchFileException.
		for (int i = 0; i < 100 && !Files.exists(file); i++) {
			Thread.sleep(100);
		}
		return Files.readAllBytes(file);
	}

	@Test
	void internalEncryptionOnTheWayOutIsUndoneOnTheWayInUnlessSwitchedOff() throws Exception {
		// KMS_OUT encrypts before writing the file, and KMS_IN consumes that folder and decrypts
		// before handing on to Received, so the round trip should give back SECRET-1.
		route("KMS_OUT", "direct:KMS_OUT", new VolanteInternalEncryptProcessor(), "file:target/camel/kms");
		route("KMS_IN", "file:target/camel/kms", new VolanteInternalDecryptProcessor(), "volante:Received");
		dynamic.createProducerTemplate().sendBody("direct:KMS_OUT", "SECRET-1");
		// The received record must equal the plain text while the file in between must differ from
		// it, which shows the disk copy was encrypted.
		assertNotEquals("SECRET-1", sent(received("SECRET-1")));
		// a message that was never encrypted fails on the way in rather than passing on as decrypted
		route("KMS_PLAIN", "direct:KMS_PLAIN", new VolanteInternalDecryptProcessor(), "volante:Received");
		// sendBody wraps the processor's failure in CamelExecutionException.
		assertThrows(CamelExecutionException.class, () -> dynamic.createProducerTemplate().sendBody("direct:KMS_PLAIN", "PLAIN-0"));

		// With IsInternalEncryptionEnable set to false, both existing routes pass the text
		// unchanged, so the file on disk and the received record both equal PLAIN-1.
		Store.add("VolPayConfiguration", Json.parse("{\"Name\":\"IsInternalEncryptionEnable\",\"Value\":\"false\"}"));
		dynamic.createProducerTemplate().sendBody("direct:KMS_OUT", "PLAIN-1");
		assertEquals("PLAIN-1", sent(received("PLAIN-1")));
	}

	@Test
	void outputWithEncryptionProfileGoesOutEncrypted() throws Exception {
		Path folder = Paths.get("target/camel/stmt");
		// Cleared first because first() returns whichever file is in the folder, so a leftover
		// from an earlier run would be read instead.
		FileSystemUtils.deleteRecursively(folder.toFile());
		// Called before routing so the STATEMENTS distribution name has endpoints the output
		// handler can resolve.
		GetEntityInfoGeneric.process("GetAllStatementBulkers", null);
		OutputRoutingHandler.newInstance().process(RoutingTest.raw("STATEMENT-2", "DistributionMOPName", "STATEMENTS"));
		// no pay load pattern: the file is named by a random id
		byte[] out = Files.readAllBytes(RoutingTest.first(folder));
		// Decrypting with ARN back to STATEMENT-2 shows the file holds the encrypted body.
		assertEquals("STATEMENT-2", new String(ARNDecrypt.decrypt(out, ARN)));
	}

	@Test
	void notificationAndBankSimulatorProcessorsEncryptAndDecrypt() throws Exception {
		// fileName=notice fixes the output name so the test can read the file back directly.
		route("BEC_OUT", "direct:BEC_OUT", new VolanteBECNotificationEncryptProcessor(), "file:target/camel/bec?fileName=notice");
		dynamic.createProducerTemplate().sendBody("direct:BEC_OUT", "NOTICE-1");
		assertEquals("NOTICE-1", new String(ARNDecrypt.decrypt(Files.readAllBytes(Paths.get("target/camel/bec/notice")), ARN)));

		// the bank simulator takes ENCRYPT or DECRYPT for a route, and the key, from Camel's properties
		Files.write(Paths.get("target/banksimulator.properties"), ("BS_OUT=ENCRYPT\nBS_IN=DECRYPT\nARN=" + ARN).getBytes());
		dynamic.addComponent("properties", new PropertiesComponent("file:target/banksimulator.properties"));
		// One processor class serves both routes; the mode it applies comes from the property
		// named by the route id, ENCRYPT for BS_OUT and DECRYPT for BS_IN.
		route("BS_OUT", "direct:BS_OUT", new VolanteBankSimulatorProcessor(), "file:target/camel/bs");
		route("BS_IN", "file:target/camel/bs", new VolanteBankSimulatorProcessor(), "volante:Received");
		dynamic.createProducerTemplate().sendBody("direct:BS_OUT", "BANK-1");
		// The received record equal to BANK-1 shows BS_IN decrypted, and decrypting the moved file
		// with ARN shows BS_OUT encrypted what it wrote.
		assertEquals("BANK-1", new String(ARNDecrypt.decrypt(moved("target/camel/bs", received("BANK-1")), ARN)));
	}
}
