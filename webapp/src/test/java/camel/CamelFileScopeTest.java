package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.camel.CamelContext;
import org.apache.camel.ServiceStatus;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.tplus.transform.runtime.RawMessage;

import standin.Launcher;
import standin.Store;

class CamelFileScopeTest {
	static Server server;
	static CamelContext dynamic;

	@BeforeAll
	static void start() throws Exception {
		server = Launcher.start("src/main/webapp", 0);
		dynamic = CamelContextManager.getInstance().getCamelContext();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static Object await(String name, java.util.function.Predicate<Object> match) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Object r : Store.records(name)) {
				if (match.test(r)) {
					return r;
				}
			}
			Thread.sleep(100);
		}
		return fail("no " + name);
	}

	@Test
	void fileRoutesCarryDroppedFile() throws Exception {
		assertEquals("dynamic-camel-route-file", dynamic.getName());
		for (String id : new String[] { "ACK_RECIPIENTS", "FILE_FT1_FILEIN", "MQ_FT2_MQIN", "DIRECTVM_FT3_VMIN", "ACK_FT1",
				"FR1_Response" }) {
			assertEquals(ServiceStatus.Started, dynamic.getRouteStatus(id), id);
		}
		Path in = Paths.get("target/camel/in");
		Files.createDirectories(in);
		Files.write(in.resolve("pay.txt"), "PAYMENT-1".getBytes());
		RawMessage got = (RawMessage) await("Received", r -> ((RawMessage) r).getProperty("InputReferenceCode") != null);
		assertEquals("PAYMENT-1", got.getAsString());
		assertEquals("FILEIN", got.getProperty("InputReferenceCode"));
		assertEquals("INSTRUCTION", got.getProperty("Type"));
	}
}
