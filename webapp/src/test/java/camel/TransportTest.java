/*
 * Exercises the webapp's transport handling with one Jetty instance for the class: persisted
 * failures with retries, PGP input and output routes, an SFTP input route, and passive reads from
 * a file and a JMS queue. Failures are observed through failure, which waits for a
 * PersistFailureExchangeDetails record whose RouteID matches. The folders the tests write to are
 * cleared before the webapp starts, so its consumers see only files made in this run. The SFTP
 * server is stopped before Jetty at the end.
 */
package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import com.fentania.volante.services.camel.consumer.ReadPassiveTransportMessage;
import com.fentania.volante.services.camel.entityinfo.GetEntityInfoGeneric;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.routinghandlers.OutputRoutingHandler;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.RawMessage;

import standin.Json;
import standin.Launcher;
import standin.Sftp;

/** Failure handling, PGP routes and passive reads on the war's Camel contexts (SCOPE=FILE). */
class TransportTest {
	static Server server;
	static CamelContext dynamic;

	@BeforeAll
	static void start() throws Exception {
		for (String dir : new String[] { "target/camel/archive", "target/camel/pgp", "target/sftp" }) {
			FileSystemUtils.deleteRecursively(Paths.get(dir).toFile());
		}
		server = Launcher.start("src/main/webapp", 0);
		dynamic = CamelContextManager.getInstance().getCamelContext();
	}

	@AfterAll
	static void stop() throws Exception {
		Sftp.stop();
		server.stop();
	}

	static DataObject failure(String routeID) throws InterruptedException {
		// Waits for the persisted failure record of that route; the cast assumes each
		// PersistFailureExchangeDetails record is a DataObject.
		return (DataObject) CamelFileScopeTest.await("PersistFailureExchangeDetails", r -> routeID.equals(((DataObject) r).getField("RouteID")));
	}

	@Test
	void failedExchangesAreRecordedAndRetriedUpToTheLimit() throws Exception {
		// the ACK recipient list (utilites.ComposeLogMessageOnExchange) with an endpoint that can't be resolved
		dynamic.createProducerTemplate().sendBodyAndHeader("direct-vm:FILE.ACK", "ACK-BAD", "GenerateFileACK", "nosuch:endpoint");
		assertEquals("FAILED", failure("ACK_RECIPIENTS").getField("Status"));

		// the PGP input route (logger.ComposeLogMessageOnExchange, RetryRuleSet) given a file that isn't PGP data
		Files.write(Files.createDirectories(Paths.get("target/camel/pgp")).resolve("bad.pgp"), "NOT-PGP".getBytes());
		DataObject failed = failure("PGP_IN");
		// web.xml's CAMEL_RETRY_COUNT 3: the first try and three retries, each earlier failure kept as a suppressed one
		assertEquals(3, ((String) failed.getField("StackTrace")).split("Suppressed: java.lang.IllegalArgumentException", -1).length - 1);
	}

	@Test
	void sftpFileWhoseProcessingFailsIsMovedToArchive() throws Exception {
		// the war's route SFTP_IN on the SFTP stand-in the launcher started: a file that isn't XML fails
		Path in = Files.createDirectories(Paths.get("target/sftp/in"));
		Files.write(in.resolve("pay.xml"), "SFTP-1".getBytes());
		Path archived = Paths.get("target/camel/archive/pay.xml");
		// Waits until the file is both in the archive and gone from the input folder, so neither
		// assertion below runs in the middle of the move.
		for (int i = 0; i < 100 && !(Files.exists(archived) && !Files.exists(in.resolve("pay.xml"))); i++) {
			Thread.sleep(100);
		}
		assertEquals("SFTP-1", Files.readString(archived));
		assertFalse(Files.exists(in.resolve("pay.xml")));
		// Confirms the failure was also persisted for SFTP_IN.
		failure("SFTP_IN");
	}

	@Test
	void passiveReadGivesWaitingFileAndJmsMessageByMessageType() throws Exception {
		Files.createDirectories(Paths.get("target/camel/passive"));
		Files.write(Paths.get("target/camel/passive/waiting.txt"), "WAITING-1".getBytes());
		// The result holds the body converted per MessageType at index 0 and the exchange headers
		// as a map at index 1.
		Object[] file = ReadPassiveTransportMessage.readPassiveTransportMessage("file:target/camel/passive?fileName=waiting.txt",
				(DataObject) Json.parse("{\"TransportType\":\"FILE\",\"MessageType\":\"String\"}"));
		assertEquals("WAITING-1", file[0]);
		assertEquals("waiting.txt", ((Map<?, ?>) file[1]).get("CamelFileName"));

		dynamic.createProducerTemplate().sendBody("jms:queue:PASSIVE", "JMS-1");
		DataObject mq = (DataObject) Json.parse("{\"TransportType\":\"MQ\",\"MessageType\":\"ByteArray\"}");
		// The dynamic read takes the queued JMS-1 as bytes, so the plain read after it finds
		// nothing and returns null.
		assertArrayEquals("JMS-1".getBytes(), (byte[]) ReadPassiveTransportMessage.readDynamicPassiveTransportMessage("jms:queue:PASSIVE", mq)[0]);
		assertNull(ReadPassiveTransportMessage.readPassiveTransportMessage("jms:queue:PASSIVE", mq));
	}

	@Test
	void pgpFileWrittenByProducerRouteIsReadBackByEncryptedTransportRoute() throws Exception {
		GetEntityInfoGeneric.process("GetAllStatementBulkers", null);
		// STATEMENTS_PGP writes the encrypted file STMT_S1.pgp, which an encrypted transport route
		// reads back and decrypts into Received.
		OutputRoutingHandler.newInstance().process(RoutingTest.raw("STATEMENT-1", "DistributionMOPName", "STATEMENTS_PGP",
				"volpay.OutputInstructionID", "S1"));
		RawMessage read = (RawMessage) CamelFileScopeTest.await("Received", r -> r.toString().equals("STATEMENT-1"));
		assertEquals("STMT_S1.pgp", read.getProperty("CamelFileName"));
		// the encrypted file was handed to the persist flow under the id the route gave it
		Object id = read.getProperty("encryptedInstrID");
		assertNotNull(id);
		RawMessage persisted = (RawMessage) ((Object[]) CamelFileScopeTest.await("PeristEncryptedInstructionData",
				r -> id.equals(((RawMessage) ((Object[]) r)[0]).getProperty("encryptedInstrID"))))[0];
		// ISO-8859-1 maps every byte to one char, so the plain text is searched for in the raw
		// encrypted bytes without decoding errors.
		assertFalse(new String(persisted.getAsBytes(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("STATEMENT-1"));
	}
}
