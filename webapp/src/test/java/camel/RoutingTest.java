/*
 * Tests the three routing handlers (output, ACK and interface) against producer routes the webapp
 * creates, with one Jetty instance for the class. Each routing test first loads the relevant
 * endpoint set through GetEntityInfoGeneric, builds a RawMessage with raw, and hands it to a
 * handler. It then checks the effect: a file in a target/camel folder, a record in the Received
 * store, or a callback record. raw, first and received are also used by other test classes in the
 * package. The last test works on the conditional endpoint singletons directly.
 */
package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import com.fentania.volante.services.camel.endpointassociates.ConditionalACKEndpoints;
import com.fentania.volante.services.camel.endpointassociates.ConditionalInterfaceEndpoints;
import com.fentania.volante.services.camel.endpointassociates.ConditionalOutputEndpoints;
import com.fentania.volante.services.camel.entityinfo.GetEntityInfoGeneric;
import com.fentania.volante.services.camel.exception.NoSuchEndpointFound;
import com.fentania.volante.services.camel.routinghandlers.ACKRoutingHandler;
import com.fentania.volante.services.camel.routinghandlers.InterfaceRoutingHandler;
import com.fentania.volante.services.camel.routinghandlers.OutputRoutingHandler;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.StringInputSource;

import standin.Json;
import standin.Launcher;

/** Output, ACK and interface routing (endpoints of standin/endpoints.json) onto the producer routes that the war's route-creation flows add. */
class RoutingTest {
	static Server server;

	@BeforeAll
	static void start() throws Exception {
		// Emptied before startup because first() takes any file present and the FED_I2 check
		// asserts absence, so leftovers from an earlier run would skew results.
		for (String dir : new String[] { "fed", "urgent", "urgent-archive", "sanctions-eu" }) {
			FileSystemUtils.deleteRecursively(Paths.get("target/camel", dir).toFile());
		}
		server = Launcher.start("src/main/webapp", 0);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Reads properties as name, value, name, value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name. For example raw("X", "A", "1") sets
	 * property A to 1.
	 */
	static RawMessage raw(String text, String... properties) {
		RawMessage raw = new StringInputSource(text);
		for (int i = 0; i < properties.length; i += 2) {
			raw.setProperty(properties[i], properties[i + 1]);
		}
		return raw;
	}

	/**
	 * Polls about 10 s (100 times 100 ms) and fails the test, with the path as message, if the
	 * file is still missing.
	 */
	static Path await(Path file) throws InterruptedException {
		for (int i = 0; i < 100 && !Files.exists(file); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.exists(file), file.toString());
		return file;
	}

	/** The first file to arrive in a folder. */
	static Path first(Path folder) throws Exception {
		// Waits up to about 10 s until the folder exists and holds at least one entry. After that,
		// list throws if the folder is missing and findFirst().get() throws NoSuchElementException
		// if it is empty. Directory order isn't defined, so callers expect a single file.
		for (int i = 0; i < 100 && !(Files.isDirectory(folder) && Files.list(folder).findAny().isPresent()); i++) {
			Thread.sleep(100);
		}
		return Files.list(folder).findFirst().get();
	}

	static RawMessage received(String text) throws InterruptedException {
		return (RawMessage) CamelFileScopeTest.await("Received", r -> r.toString().equals(text));
	}

	@Test
	void outputGoesWithControlFileToDefaultRouteOrToMatchingConditionalOne() throws Exception {
		// Loaded before routing so the handler can resolve FEDWIRE.
		GetEntityInfoGeneric.process("GetAllMOPs", null);
		OutputRoutingHandler handler = OutputRoutingHandler.newInstance();
		// No Currency property, so the FEDWIRE default route is taken; the name FED_I1.txt is
		// built from volpay.OutputInstructionID I1.
		handler.process(raw("PAYMENT-1", "DistributionMOPName", "FEDWIRE", "volpay.OutputInstructionID", "I1", "Priority", "HIGH"));
		assertEquals("PAYMENT-1", Files.readString(await(Paths.get("target/camel/fed/FED_I1.txt"))));
		// The control file holds the data file's name, its size (9 bytes for PAYMENT-1) and the
		// instruction id, separated by |.
		assertEquals("FED_I1.txt|9|I1", Files.readString(await(Paths.get("target/camel/fed/FED_I1.txt.CTL"))));
		// the header expression is evaluated, the removed header is gone, and the route calls back
		Object[] callback = (Object[]) CamelFileScopeTest.await("GetPropertiesCallBackFlow", r -> "PAYMENT-1".equals(((Object[]) r)[0].toString()));
		// Index 0 holds the message handed back and index 1 the kind of routing, OUTPUT here.
		RawMessage back = (RawMessage) callback[0];
		assertEquals("FEDWIRE-OUT", back.getProperty("Sender"));
		assertNull(back.getProperty("Priority"));
		assertEquals("OUTPUT", callback[1]);

		// Adding Currency USD matches a conditional endpoint, so the message goes there instead of
		// the default FED route.
		handler.process(raw("PAYMENT-2", "DistributionMOPName", "FEDWIRE", "volpay.OutputInstructionID", "I2", "Priority", "HIGH", "Currency", "USD"));
		// the conditional endpoint has no pay load pattern: a random name, zipped to the target and the archive
		for (String dir : new String[] { "urgent", "urgent-archive" }) {
			Path file = first(Paths.get("target/camel", dir));
			assertTrue(file.toString().endsWith(".zip"));
			try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
				// The single entry inside is named like the zip without .zip.
				assertEquals(file.getFileName().toString().replace(".zip", ""), zip.getNextEntry().getName());
				assertEquals("PAYMENT-2", new String(zip.readAllBytes()));
			}
		}
		assertFalse(Files.exists(Paths.get("target/camel/fed/FED_I2.txt")));
		// An unknown distribution name makes the output handler throw rather than return.
		assertThrows(NoSuchEndpointFound.class, () -> handler.process(raw("X", "DistributionMOPName", "NONE")));
	}

	@Test
	void ackAndInterfaceGoToDefaultOrConditionalRoute() throws Exception {
		GetEntityInfoGeneric.process("GetAllPSAs", null);
		// Both messages are for the same PSA; only the REJECTED Status picks the conditional
		// route, as the Route property on each received record shows.
		ACKRoutingHandler.newInstance().process(raw("ACK-1", "GenerateFileACK", "PSA1"));
		ACKRoutingHandler.newInstance().process(raw("ACK-2", "GenerateFileACK", "PSA1", "Status", "REJECTED"));
		assertEquals("ACK_PSA1", received("ACK-1").getProperty("Route"));
		assertEquals("ACK_PSA1_REJECT", received("ACK-2").getProperty("Route"));

		GetEntityInfoGeneric.process("GetAllInterfaces", null);
		GetEntityInfoGeneric.process("AddInterfaceEndpoints", "SANCTIONS");
		assertTrue(InterfaceRoutingHandler.newInstance().process(raw("SCREEN-1", "InvocationPointIdentifier", "SANCTIONS")));
		// Region EU selects the conditional route, which writes to the sanctions-eu folder instead
		// of Received.
		assertTrue(InterfaceRoutingHandler.newInstance().process(raw("SCREEN-2", "InvocationPointIdentifier", "SANCTIONS", "Region", "EU")));
		assertEquals("INT_SANCTIONS", received("SCREEN-1").getProperty("Route"));
		assertEquals("SCREEN-2", Files.readString(first(Paths.get("target/camel/sanctions-eu"))));
		// Unlike the output handler, the interface handler reports an unknown identifier by
		// returning false.
		assertFalse(InterfaceRoutingHandler.newInstance().process(raw("X", "InvocationPointIdentifier", "NONE")));
	}

	@Test
	void replacingAnEndpointOfACodeWithoutConditionsAddsIt() throws Exception {
		// An endpoint whose Predicates list is empty, so it has no conditions.
		DataObject endpoint = (DataObject) Json.parse("{\"routeID\":\"OUT_NEW\",\"Predicates\":[]}");
		// None of the three codes has endpoints yet and OUT_OLD is among none of them, yet replace
		// must still add the new one, as the contains checks below require.
		ConditionalOutputEndpoints.getInstance().replace("NEWMOP", "OUT_OLD", endpoint);
		ConditionalInterfaceEndpoints.getInstance().replace("NEWINTERFACE", "OUT_OLD", endpoint);
		ConditionalACKEndpoints.getInstance().replace("NEWPSA", "OUT_OLD", endpoint);
		assertTrue(ConditionalOutputEndpoints.getInstance().get("NEWMOP").contains(endpoint));
		assertTrue(ConditionalInterfaceEndpoints.getInstance().get("NEWINTERFACE").contains(endpoint));
		assertTrue(ConditionalACKEndpoints.getInstance().get("NEWPSA").contains(endpoint));
	}
}
