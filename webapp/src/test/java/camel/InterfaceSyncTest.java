/*
 * Checks interface routing when sends are synchronous, where the handler's boolean reflects
 * whether the route itself succeeded. The webapp is started and stopped inside the single test.
 */
package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import com.fentania.volante.services.camel.entityinfo.GetEntityInfoGeneric;
import com.fentania.volante.services.camel.routinghandlers.InterfaceRoutingHandler;

import standin.Launcher;
import standin.Store;

/** Interface routing with IsExtTransSynchronous=TRUE (set for this class by its own surefire run). */
class InterfaceSyncTest {
	@Test
	void synchronousSendIsDoneOnReturnAndReportsRouteFailure() throws Exception {
		Server server = Launcher.start("src/main/webapp", 0);
		try {
			// Registers the SANCTIONS interface's endpoints so the handler can resolve its default
			// and conditional routes.
			GetEntityInfoGeneric.process("AddInterfaceEndpoints", "SANCTIONS");
			assertTrue(InterfaceRoutingHandler.newInstance().process(RoutingTest.raw("SYNC-1", "InvocationPointIdentifier", "SANCTIONS")));
			// No waiting is needed: a synchronous send has reached Received before process
			// returns.
			assertTrue(Store.records("Received").stream().anyMatch(r -> r.toString().equals("SYNC-1")));
			// the conditional route's folder can't be made: the route fails and the send reports it
			FileSystemUtils.deleteRecursively(Paths.get("target/camel/sanctions-eu").toFile());
			// An empty regular file at the folder's path stops the file producer from creating the
			// directory.
			Files.write(Paths.get("target/camel/sanctions-eu"), new byte[0]);
			try {
				assertFalse(InterfaceRoutingHandler.newInstance().process(RoutingTest.raw("SYNC-2", "InvocationPointIdentifier", "SANCTIONS", "Region", "EU")));
			} finally {
				// Removed in finally so later tests can create the folder again.
				Files.delete(Paths.get("target/camel/sanctions-eu"));
			}
		} finally {
			server.stop();
		}
	}
}
