/*
 * Checks that synchronous interface routing finishes delivery inside the handler call and reports
 * failure through its return value. Two DIRECT-VM routes are added for SANCTIONS: a default one to
 * volante:Received and one to volante:NoSuchFlow that is matched when Region is EU. The message
 * for the default route is already stored when process returns, with no polling. The EU message
 * returns false.
 */
package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import com.fentania.volante.services.BusinessDatePojo;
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
			BusinessDatePojo.getInstance().setBusinessDateUTC("2026-12-17");
			RoutingTest.producer("INT_SANCTIONS", "DIRECT-VM", "volante:Received", null, false, new HashMap<>());
			RoutingTest.producer("INT_SANCTIONS_EU", "DIRECT-VM", "volante:NoSuchFlow", null, false, new HashMap<>());
			GetEntityInfoGeneric.process("AddInterfaceEndpoints", "SANCTIONS");
			assertTrue(InterfaceRoutingHandler.newInstance().process(RoutingTest.raw("SYNC-1", "InvocationPointIdentifier", "SANCTIONS")));
			assertTrue(Store.records("Received").stream().anyMatch(r -> r.toString().equals("SYNC-1")));
			assertFalse(InterfaceRoutingHandler.newInstance().process(RoutingTest.raw("SYNC-2", "InvocationPointIdentifier", "SANCTIONS", "Region", "EU")));
		} finally {
			server.stop();
		}
	}
}
