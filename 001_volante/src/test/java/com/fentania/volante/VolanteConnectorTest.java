/*
 * Exercises the Volante connector inside one Mule context started for the whole class. Each test
 * builds a fresh uber-jar adapter for a named flow and runs a transformer method or message
 * processor on a Mule event. It then reads the result stream, or the flow's input as Store
 * recorded it. That input is a DataObject whose field 0 is the raw message and whose named fields
 * come from message properties.
 */
package com.fentania.volante;

import static org.junit.jupiter.api.Assertions.*;

import com.fentania.volante.config.VolanteUberJarConfiguration;
import com.fentania.volante.generated.adapters.VolanteConnectorVolanteMavenConfigurationBasicAdapter;
import com.fentania.volante.generated.adapters.VolanteConnectorVolanteUberJarConfigurationBasicAdapter;
import com.fentania.volante.generated.processors.*;
import com.tplus.transform.runtime.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.DefaultMuleEvent;
import org.mule.DefaultMuleMessage;
import org.mule.MessageExchangePattern;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.transformer.TransformerException;
import org.mule.config.spring.SpringXmlConfigurationBuilder;
import org.mule.construct.Flow;
import org.mule.context.DefaultMuleContextFactory;

import standin.Store;

class VolanteConnectorTest {

	/**
	 * Shared by event() and the processors; start() creates and starts it before any test and
	 * stop() disposes it once, so every event in the class belongs to the same context.
	 */
	static MuleContext mule;

	/**
	 * A POJO payload; the expected flow output embeds its record toString, Payment[ccy=EUR,
	 * amount=10].
	 */
	record Payment(String ccy, int amount) {
	}

	@BeforeAll
	static void start() throws Exception {
		mule = new DefaultMuleContextFactory().createMuleContext();
		mule.start();
	}

	@AfterAll
	static void stop() {
		mule.dispose();
	}

	static MuleEvent event(Object payload, Map<String, Object> inbound, Map<String, Object> outbound) {
		return new DefaultMuleEvent(new DefaultMuleMessage(payload, inbound, outbound, null, mule), MessageExchangePattern.REQUEST_RESPONSE, new Flow("volante", mule));
	}

	/**
	 * Each call gives a new adapter with its own configuration, so tests share no settings.
	 * Contexts are read as name, value pairs: ("input-as-xml", "true") gives {input-as-xml=true},
	 * and an odd count throws ArrayIndexOutOfBoundsException at contexts[i + 1].
	 */
	static VolanteConnectorVolanteUberJarConfigurationBasicAdapter connector(String flow, String... contexts) {
		VolanteUberJarConfiguration config = new VolanteUberJarConfiguration();
		config.setMessageFlow(flow);
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < contexts.length; i += 2) {
			map.put(contexts[i], contexts[i + 1]);
		}
		config.setTransformContexts(map);
		VolanteConnectorVolanteUberJarConfigurationBasicAdapter connector = new VolanteConnectorVolanteUberJarConfigurationBasicAdapter();
		connector.setConfig(config);
		return connector;
	}

	/**
	 * Assumes the payload is an InputStream; the output-as-xml case returns a String and is
	 * compared directly instead.
	 */
	static String text(Object payload) throws Exception {
		return new String(((InputStream) payload).readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * The input of the most recent TransformMuleMessage run, so it must be read right after the
	 * call under test.
	 */
	static DataObject flowInput() {
		return (DataObject) Store.last("TransformMuleMessage");
	}

	@Test
	void muleLoadsTheConnectorAndTheLicenceCheckRefusesIt() {
		// Loading the app through Spring must fail on the licence check, and the Maven-configured
		// adapter refuses to initialise.
		Exception e = assertThrows(Exception.class, () -> new DefaultMuleContextFactory().createMuleContext(new SpringXmlConfigurationBuilder("volante-app.xml")));
		assertTrue(e.getMessage().contains("The module Volante requires a valid Mule Enterprise licence; none is installed"), e.getMessage());
		assertThrows(IllegalStateException.class, new VolanteConnectorVolanteMavenConfigurationBasicAdapter()::initialise);
	}

	@Test
	void runsTheNamedFlowOnAMuleMessage() throws Exception {
		MuleEvent event = event("pay 10", Map.of("Channel", "SWIFT"), Map.of());
		Object payload = connector("TransformMuleMessage").volanteStringTransformer("pay 10", event);
		// The flow answers channel, colon, body: inbound Channel SWIFT and payload "pay 10" give
		// "SWIFT:pay 10". Its outputs come back as outbound properties: Length 6, the characters
		// in "pay 10", and Channel.
		assertEquals("SWIFT:pay 10", text(payload));
		assertEquals(6, (Integer) event.getMessage().getOutboundProperty("Length"));
		assertEquals("SWIFT", event.getMessage().getOutboundProperty("Channel"));
	}

	@Test
	void theFourProcessorsRunTheFlowOnEachKindOfPayload() throws Exception {
		// Each row holds the processor, its payload, the expected output and the raw-message class
		// that payload kind must be wrapped in before the flow sees it.
		Object[][] runs = { { new VolanteTransformerMessageProcessor("volanteTransformer"), new ByteArrayInputStream("streamed".getBytes()), "ACH:streamed", InputStreamRawMessage.class },
				{ new VolanteStringTransformerMessageProcessor("volanteStringTransformer"), "text", "ACH:text", StringInputSource.class },
				{ new VolanteByteArrayTransformerMessageProcessor("volanteByteArrayTransformer"), "bytes".getBytes(), "ACH:bytes", ByteArrayInputSource.class },
				{ new VolantePOJOTransformerMessageProcessor("volantePOJOTransformer"), new Payment("EUR", 10), "ACH:Payment[ccy=EUR, amount=10]", WrapperRawMessage.class } };
		for (Object[] run : runs) {
			AbstractVolanteMessageProcessor processor = (AbstractVolanteMessageProcessor) run[0];
			processor.setMuleContext(mule);
			processor.setModuleObject(connector("TransformMuleMessage"));
			MuleEvent event = event(run[1], Map.of(), Map.of("Channel", "ACH"));
			assertEquals(run[2], text(processor.process(event).getMessage().getPayload()));
			assertInstanceOf((Class<?>) run[3], flowInput().getField(0));
		}
	}

	@Test
	void namedFieldsTakeOutboundBeforeInboundProperties() throws Exception {
		MuleEvent event = event("x", Map.of("Channel", "IN", "Reply", "ignored"), Map.of("Channel", "OUT"));
		connector("TransformMuleMessage").volanteTransformer("x", event);
		// For a named field, an outbound property beats the inbound one of the same name, while
		// the raw message still carries the inbound value. An inbound Reply does not fill the
		// Reply field, which stays a CachedMessage.
		assertEquals("OUT", flowInput().getField("Channel"));
		assertEquals("IN", ((RawMessage) flowInput().getField(0)).getProperty("Channel"));
		assertInstanceOf(CachedMessage.class, flowInput().getField("Reply"));
	}

	@Test
	void inputAndOutputAsXmlGoThroughTheFlowWrapper() throws Exception {
		String in = "<In><Body>pay 7</Body><Channel>SEPA</Channel></In>";
		// With input-as-xml the payload is read as the flow's input document, so Body and Channel
		// come from its elements. With output-as-xml the result is the output document as a
		// String: Reply FED:abc and Length 3 for "abc".
		assertEquals("SEPA:pay 7", text(connector("TransformMuleMessage", "input-as-xml", "true").volanteTransformer(in, event(in, Map.of(), Map.of()))));
		assertEquals("<TransformMuleMessageOutput><Reply>FED:abc</Reply><Length>3</Length></TransformMuleMessageOutput>",
				connector("TransformMuleMessage", "output-as-xml", "true").volanteTransformer("abc", event("abc", Map.of("Channel", "FED"), Map.of())));
	}

	@Test
	void aCallLeavesNeitherThePojoFlagNorItsFlowToTheNext() throws Exception {
		VolanteConnectorVolanteUberJarConfigurationBasicAdapter connector = connector("TransformMuleMessage");
		connector.volantePOJOTransformer(new Payment("EUR", 10), event(null, Map.of(), Map.of()));
		// The POJO call sets its flag for that run only, so this plain call must take the ordinary
		// path.
		connector.volanteTransformer(42, event(42, Map.of(), Map.of()));
		// without the POJO flag a payload with no raw form is serialized
		assertInstanceOf(ByteArrayInputSource.class, flowInput().getField(0));

		VolanteFlowTransformer transformer = new VolanteFlowTransformer();
		// A flow transformer that has run one flow must still look up the next flow name afresh,
		// so an unknown one fails.
		transformer.transformMessageProxy(Map.of(), "TransformMuleMessage", "x", event("x", Map.of(), Map.of()));
		assertThrows(TransformerException.class, () -> transformer.transformMessageProxy(Map.of(), "NoSuchFlow", "x", event("x", Map.of(), Map.of())));
	}

	@Test
	void failsOnAStringForThePojoTransformerAndOnAnUnknownFlow() {
		TransformException pojo = assertThrows(TransformException.class, () -> connector("TransformMuleMessage").volantePOJOTransformer("text", event("text", Map.of(), Map.of())));
		assertEquals("Exception occurred during Transformation!: Payload expected as POJO", pojo.getMessage());
		TransformerException unknown = assertThrows(TransformerException.class, () -> connector("NoSuchFlow").volanteTransformer("x", event("x", Map.of(), Map.of())));
		assertTrue(unknown.getMessage().startsWith("Exception occurred during lookingup for MessageFlow!"), unknown.getMessage());
		// The lookup failure sits two causes deep under the TransformerException.
		assertInstanceOf(NameNotFoundException.class, unknown.getCause().getCause());
	}
}
