/*
 * Drives the retry and throttling services through Invoker with JSON arguments. It checks, from
 * what Store recorded, which payments each downstream flow received. Timing is checked by
 * sleeping, so the waits must outlast the services' delays.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformContextImpl;

import standin.Invoker;
import standin.Store;

class RetryAndThrottlingTest {
	static Object invoke(String target, String... args) throws Exception {
		return Invoker.invoke("com.fentania.volante.services." + target, args, new TransformContextImpl());
	}

	/**
	 * Each record holds a flow's arguments; this takes the PaymentID of the first one, in record
	 * order.
	 */
	static List<Object> payments(String flow) {
		return Store.records(flow).stream().map(r -> ((DataObject) ((List<?>) r).get(0)).getField("PaymentID"))
				.collect(Collectors.toList());
	}

	@Test
	void timedRetriesRunTheFlowEveryRetryTimeUntilItAnswersTrueOrTheLimit() throws Exception {
		// Makes this flow answer true, so A1 stops after its first run, while the resend flow is
		// still unset and keeps being retried.
		Store.put("VPH_IPSClearingTimeOutInvoker", true);
		invoke("AttachedMessageTimedOut.IncomingAttachedMessageTimedOutInvoker", "{\"PaymentID\":\"A1\",\"RetryTime\":1}");
		invoke("OutputRetry.PaymentOutputRetryInvoker", "{\"PaymentID\":\"R1\",\"RetryTime\":1}");
		// Half a second is shorter than RetryTime 1, so no run has happened yet.
		Thread.sleep(500);
		assertEquals(List.of(), payments("VPH_IPSClearingTimeOutInvoker"));
		Thread.sleep(3000);
		assertEquals(List.of("A1"), payments("VPH_IPSClearingTimeOutInvoker"));
		assertEquals(List.of("R1", "R1"), payments("VPH_ResendOutputForPaymentInvoker"));

		Store.put("VPH_ResendOutputForPaymentInvoker", true);
		invoke("OutputRetry.PaymentOutputRetryInvoker", "{\"PaymentID\":\"R2\",\"RetryTime\":1}");
		Thread.sleep(3300);
		// R1 ran twice without a true answer and gets no further run in these 3.3 s, so the limit
		// stopped it. R2, whose flow now answers true, runs once.
		assertEquals(List.of("R1", "R1", "R2"), payments("VPH_ResendOutputForPaymentInvoker"));
	}

	@Test
	void consumerHandsQueuedRequestsOnUntilEndAndInterfaceThrottlingKeepsTheRate() throws Exception {
		// Once END reaches T1's consumer, nothing more is handed on. P1, P2 and P4 are handed on,
		// a null State counting as none, but P3, queued after END, is not. Order is not asserted.
		invoke("Throttling.ThrottlingConsumerInvoker", "{\"ReferenceCode\":\"T1\",\"ThrottlingCount\":50.0}");
		invoke("Throttling.ThrottlingProducer", "{\"InvocationPoint\":\"T1\",\"PaymentID\":\"P1\"}");
		invoke("Throttling.ThrottlingProducer", "{\"InvocationPoint\":\"T1\",\"PaymentID\":\"P2\"}");
		invoke("Throttling.ThrottlingProducer", "{\"InvocationPoint\":\"T1\",\"State\":null,\"PaymentID\":\"P4\"}");
		invoke("Throttling.ThrottlingProducer", "{\"InvocationPoint\":\"T1\",\"State\":\"END\"}");
		invoke("Throttling.ThrottlingProducer", "{\"InvocationPoint\":\"T1\",\"PaymentID\":\"P3\"}");
		Thread.sleep(1000);
		List<Object> handed = payments("ThrottlingRestReqProcessor");
		assertTrue(handed.containsAll(List.of("P1", "P2", "P4")) && handed.size() == 3, handed.toString());

		invoke("Throttling.ThrottlingConsumerInvoker", "{\"ReferenceCode\":\"T2\",\"ThrottlingCount\":4.0}");
		long start = System.nanoTime();
		for (String payment : new String[] { "I1", "I2", "I3" }) {
			invoke("Throttling.InterfaceThrottling", "{\"InvocationPoint\":\"T2\",\"ThrottlingTime\":4.0,\"PaymentID\":\"" + payment + "\"}");
		}
		long millis = (System.nanoTime() - start) / 1_000_000;
		assertEquals(List.of("I1", "I2", "I3"), payments("ThrottledRequestProcessor"));
		// At 4 permits a second they are 250 ms apart, so three waiting calls take about 750 ms;
		// the 700 bound leaves slack.
		assertTrue(millis >= 700, millis + " ms: each call waits for a permit at 4 a second");
	}
}
