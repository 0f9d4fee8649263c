package camel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;

import org.apache.camel.CamelContext;
import org.apache.camel.ServiceStatus;
import org.apache.camel.builder.RouteBuilder;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.tplus.transform.runtime.RawMessage;

import standin.Launcher;

/** The war started with the override descriptors that set SCOPE to PAYMENT, then BANKSIMULATOR. */
class CamelPaymentScopeTest {

	static Server start(String override) throws Exception {
		System.setProperty("volpay.override", Paths.get(override).toAbsolutePath().toString());
		return Launcher.start("src/main/webapp", 0);
	}

	@Test
	void paymentRoutesStartAndDynamicOnesAreRemovedOnStop() throws Exception {
		Server server = start("src/main/jetty/scope-payment.xml");
		CamelContext dynamic = CamelContextManager.getInstance().getCamelContext();
		assertEquals("dynamic-camel-route-payment", dynamic.getName());
		String[] defaults = { "MOP_OUTPUT_RECIPIENTS", "ASYNC_INTERFACE_RECIPIENTS" };
		for (String id : new String[] { defaults[0], defaults[1], "PAYMENT_PT1", "IT1_DIRECTVM", "ASYNC_REQUEST_IT2", "ASYNC_RESPONSE_IT2" }) {
			assertEquals(ServiceStatus.Started, dynamic.getRouteStatus(id), id);
		}
		assertNull(dynamic.getRoute("ACK_RECIPIENTS"));
		// the async interface response leg hands the reply to its flow under the interface's name
		dynamic.createProducerTemplate().sendBody("jms:queue:SANCTIONS.RESPONSE", "SCREENED-1");
		Object[] reply = (Object[]) CamelFileScopeTest.await("AsyncResponseTransportFlow", r -> "SCREENED-1".equals(((Object[]) r)[0].toString()));
		assertEquals("SANCTIONS", ((RawMessage) reply[0]).getProperty("InvocationPointIdentifier"));
		// the synchronous interface route to a direct-vm target hands the message on to it
		CamelContextManager.getInstance().addRoutes(new RouteBuilder() {
			public void configure() {
				from("direct-vm:ofac_out").to("volante:Received");
			}
		});
		dynamic.createProducerTemplate().sendBody("direct-vm:ofac_in", "OFAC-1");
		assertEquals("ofac", ((RawMessage) CamelFileScopeTest.await("Received", r -> r.toString().equals("OFAC-1"))).getProperty("endpoint"));
		server.stop();
		assertTrue(dynamic.getStatus().isStopped());
		assertEquals(2, dynamic.getRouteDefinitions().size());
		for (String id : defaults) {
			assertNotNull(dynamic.getRouteDefinition(id));
		}

		// BANKSIMULATOR sets up no Camel routes: the context stays as the last war left it
		server = start("src/test/resources/scope-banksimulator.xml");
		try {
			assertTrue(dynamic.getStatus().isStopped());
			assertEquals(2, dynamic.getRouteDefinitions().size());
		} finally {
			server.stop();
		}
	}
}
