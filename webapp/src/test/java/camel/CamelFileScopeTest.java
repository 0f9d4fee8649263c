/*
 * Tests the war as Launcher starts it with file scope. One Jetty server on a free port serves
 * every test: it is started once before all tests and stopped after them. Each test reaches the
 * war through the CamelContextManager singleton and its dynamic Camel context. Routes run on their
 * own threads, so tests poll the Store records or folders they write to rather than reading them
 * at once. inWar runs calls that need the war's JNDI or Spring context under the war's class
 * loader.
 */
package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;

import org.apache.camel.CamelContext;
import org.apache.camel.ServiceStatus;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fentania.volante.services.JMSJNDILookup;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.logger.RoutesHealthCheck;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.FileInputSource;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.collection.StringList;

import standin.Invoker;
import standin.Launcher;
import standin.Rows;
import standin.Store;

/** The war started with SCOPE=FILE (web.xml); Region=EAST comes from the surefire settings. */
class CamelFileScopeTest {
	/**
	 * Ids of dynamic-context routes that assertDynamic expects to share one status at a time.
	 */
	static final String[] DYNAMIC = { "ACK_RECIPIENTS", "FILE_FT1_FILEIN", "MQ_FT2_MQIN", "DIRECTVM_FT3_VMIN", "ACK_FT1",
			"FR1_Response" };
	static Server server;
	static CamelContextManager manager;
	static CamelContext dynamic;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the connector take any free port. The war folder is resolved against the
		// working directory.
		server = Launcher.start("src/main/webapp", 0);
		// Read only after start returns, once the war has started.
		manager = CamelContextManager.getInstance();
		dynamic = manager.getCamelContext();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Polls up to 300 times, 100 ms apart (about 30 s), and returns the first record that matches,
	 * in store order. fail throws, so its return value is never used.
	 */
	static Object await(String name, Predicate<Object> match) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Object r : Store.records(name)) {
				if (match.test(r)) {
					return r;
				}
			}
			Thread.sleep(100);
		}
		return fail("no " + name);
	}

	/**
	 * Writes target/camel/FOLDER/FOLDER.txt; drop("in", "PAYMENT-1") writes
	 * target/camel/in/in.txt. It then waits for a Received record whose text equals that content.
	 */
	static RawMessage drop(String folder, String text) throws Exception {
		Path dir = Files.createDirectories(Paths.get("target/camel", folder));
		Files.write(dir.resolve(folder + ".txt"), text.getBytes());
		return (RawMessage) await("Received", r -> r.toString().equals(text));
	}

	static void assertDynamic(ServiceStatus status) {
		for (String id : DYNAMIC) {
			assertEquals(status, dynamic.getRouteStatus(id), id);
		}
	}

	@Test
	void fileDroppedInInputFolderReachesTargetWithHeaders() throws Exception {
		assertEquals("dynamic-camel-route-file", dynamic.getName());
		assertDynamic(ServiceStatus.Started);
		RawMessage got = drop("in", "PAYMENT-1");
		assertEquals("FILEIN", got.getProperty("InputReferenceCode"));
		assertEquals("INSTRUCTION", got.getProperty("Type"));
		assertEquals("RESPONSE", drop("response", "RESPONSE-1").getProperty("Type"));
	}

	@Test
	void directVmInputStampsEachMessageWithItsOwnArrivalTime() throws Exception {
		dynamic.createProducerTemplate().sendBody("direct-vm:FileInput", "VM-1");
		Object first = ((RawMessage) await("Received", r -> r.toString().equals("VM-1"))).getProperty("TimeStamp");
		// Lets the clock advance so the two arrival times can differ.
		Thread.sleep(10);
		dynamic.createProducerTemplate().sendBody("direct-vm:FileInput", "VM-2");
		assertNotEquals(first, ((RawMessage) await("Received", r -> r.toString().equals("VM-2"))).getProperty("TimeStamp"));
	}

	@Test
	void routeListIsLoggedAfreshEachTime() throws Exception {
		// Called twice, so at least two DYNAMIC ROUTE entries exist. With fewer, logged.get would
		// throw.
		manager.getStatusfAllRoutes();
		manager.getStatusfAllRoutes();
		List<Object> logged = Store.records("PersistFailureExchangeDetails").stream()
				.filter(r -> "DYNAMIC ROUTE".equals(((DataObject) r).getField("Event"))).toList();
		// Equal bodies for the last two entries mean the second list was not built on top of the
		// first.
		assertEquals(((DataObject) logged.get(logged.size() - 2)).getField("Body"), ((DataObject) logged.get(logged.size() - 1)).getField("Body"));
	}

	@Test
	void ackRecipientListSendsToNamedAckRoute() throws Exception {
		dynamic.createProducerTemplate().sendBodyAndHeader("direct-vm:FILE.ACK", "ACK-1", "GenerateFileACK",
				"direct-vm:FT1.ACK");
		Path ack = Paths.get("target/camel/ack");
		// Waits up to 50 times 100 ms for the ack folder to exist and hold an ACK_ file.
		for (int i = 0; i < 50 && !(Files.isDirectory(ack) && Files.list(ack).anyMatch(f -> f.toString().contains("ACK_"))); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.list(ack).anyMatch(f -> f.getFileName().toString().startsWith("ACK_")));
	}

	@Test
	void timeLogReportsNestedTimes() throws Exception {
		String logTime = "com.fentania.volante.services.performance.log.LogTime#";
		// Inner's start and end fall between Outer's. The report is expected to mark the nested
		// label with "->".
		for (String label : new String[] { "Start-Outer", "Start-Inner", "End-Inner", "End-Outer" }) {
			Invoker.invoke(logTime + "addTimeLog", new String[] { label }, null);
		}
		String report = (String) Invoker.invoke(logTime + "getTimeLog", new String[0], null);
		assertTrue(report.contains(", Start-Outer,"), report);
		assertTrue(report.contains(",-> Start-Inner,"), report);
	}

	@Test
	void polledFileConvertsToFileInputSourceAndStream() throws Exception {
		RawMessage source = drop("convert", "CONVERT-1");
		assertTrue(source instanceof FileInputSource);
		assertTrue(((FileInputSource) source).getFile().isAbsolute());
		assertEquals("java.io.FileInputStream", drop("stream", "STREAM-1").getProperty("BodyType"));
	}

	@Test
	void startOnCallStopsAndStartsRoutesOfThisRegionOnly() throws Exception {
		// The predicate ignores the record. It returns once registry rows exist for FILE and this
		// instance.
		String instance = manager.getIntanceId();
		// the monitoring timer registers the static routes and publishes the started ones
		DataObject published = (DataObject) await("UpdateRouteStatusAndLastUpdatedTime",
				r -> !Rows.registry("FILE", instance).isEmpty());
		assertTrue(((StringList) published.getField("ActiveRoutes")).contains("ROUTE_REGISTRY_MONITOR"));
		// WEST is not this war's region, so the dynamic routes must stay started.
		Invoker.invoke(CamelContextStartOnCallName, new String[] { "STOP", "WEST" }, new TransformContextImpl());
		assertDynamic(ServiceStatus.Started);

		// Lower-case "stop" is expected to work like "STOP".
		Invoker.invoke(CamelContextStartOnCallName, new String[] { "stop", "EAST" }, new TransformContextImpl());
		assertDynamic(ServiceStatus.Stopped);
		// These are the stored records themselves, so the later check sees status changes made to
		// them in place without fetching them again.
		List<DataObject> rows = Rows.registry("FILE", instance);
		assertFalse(rows.isEmpty());
		rows.forEach(r -> assertEquals("DOWN", r.getField("Status")));

		Invoker.invoke(CamelContextStartOnCallName, new String[] { "START", "EAST" }, new TransformContextImpl());
		assertDynamic(ServiceStatus.Started);
		rows.forEach(r -> assertEquals("ACTIVE", r.getField("Status")));
	}

	/**
	 * A static field may be declared after the methods that use it.
	 */
	static final String CamelContextStartOnCallName = "com.fentania.volante.services.camel.listerner.CamelContextStartOnCall";

	@Test
	void healthCheckCountsActiveAndInactiveRoutes() throws Exception {
		CamelContext files = (CamelContext) manager.getContext().getBean("volpay_fileprocessing");
		inWar(() -> RoutesHealthCheck.checkStatusOfRoutes());
		long active = RoutesHealthCheck.getActiveRoutesCount();
		// Counts cover every Spring Camel context, so no exact total is asserted.
		assertTrue(active >= 4, "the routes of every Spring Camel context");
		assertEquals(0, RoutesHealthCheck.getInactiveRoutesCount());
		// Stopping one route should move exactly one route from active to inactive.
		files.stopRoute("FILE_TO_STREAM");
		try {
			inWar(() -> RoutesHealthCheck.checkStatusOfRoutes());
			assertEquals(active - 1, RoutesHealthCheck.getActiveRoutesCount());
			assertEquals(1, RoutesHealthCheck.getInactiveRoutesCount());
		} finally {
			// Restarted in finally, so later tests find the route running even when an assertion
			// fails.
			files.startRoute("FILE_TO_STREAM");
		}
	}

	interface Call {
		void run() throws Exception;
	}

	/** Runs a call as the war's own threads do: with the war's class loader, which finds its JNDI and Spring context. */
	static void inWar(Call call) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader own = thread.getContextClassLoader();
		// Swaps in the war's loader for the length of the call.
		thread.setContextClassLoader(((WebAppContext) server.getHandler()).getClassLoader());
		try {
			call.run();
		} finally {
			// Restored in finally, so a failing call does not leave the test thread on the war's
			// loader.
			thread.setContextClassLoader(own);
		}
	}

	@Test
	void scheduledRouteRecordsStartAndCompletion() throws Exception {
		// Takes the first record of each kind. An equal StartedOn ties the completion to its
		// start.
		DataObject started = (DataObject) await("PublishScheduleRouteLogAudit", r -> true);
		DataObject completed = (DataObject) await("PublishCompletedRouteLogAudit", r -> true);
		assertEquals("SCHEDULED_HOUSEKEEPING", completed.getField("ScheduledRoute"));
		assertEquals(started.getField("StartedOn"), completed.getField("StartedOn"));
		assertEquals(false, completed.getField("ExceptionFlag"));
	}

	@Test
	void jmsComponentFromJndiSendsAndReceivesAndIsRegistered() throws Exception {
		// Run in the war so the lookup finds its JNDI entries.
		inWar(() -> JMSJNDILookup.jndiLookup("FILE", manager.getIntanceId()));
		dynamic.createProducerTemplate().sendBody("wmq:queue:JNDI.TEST", "HELLO");
		// Waits up to 5000 ms. With no message it gets null and the assertion fails.
		assertEquals("HELLO", dynamic.createConsumerTemplate().receiveBody("wmq:queue:JNDI.TEST", 5000, String.class));
		await("ComponentRegistry", r -> "wmq".equals(((DataObject) r).getField("ComponentName")));
	}

	@Test
	void systemStatsCarryCamelInflightCount() throws Exception {
		String header = "Inflight Messages For All Camel Contexts\n";
		String rows = "";
		// Polls up to 50 times 100 ms. Each pass takes the text after the last header until a
		// blank line ends the row block. For example, "...Contexts\na,b,c,d,e,f,g,h,3\n\n" gives
		// rows "a,b,c,d,e,f,g,h,3\n\n".
		for (int i = 0; i < 50 && !rows.contains("\n\n"); i++) {
			Thread.sleep(100);
			String text = Files.readString(Paths.get("SystemStats.csv"));
			rows = text.substring(text.lastIndexOf(header) + header.length());
		}
		// Only the first row is checked. Its ninth column, index 8, is the inflight count.
		String[] row = rows.trim().split("\n")[0].split(",");
		assertEquals(9, row.length);
		assertTrue(Long.parseLong(row[8]) >= 0);
	}
}
