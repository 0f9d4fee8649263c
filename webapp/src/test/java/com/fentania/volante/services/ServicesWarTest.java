/*
 * Starts the web application once for the whole class, capturing what it prints to standard output
 * while starting. Tests then check the listeners it registers, an outbound REST call through
 * configInjector with and without mutual TLS, the timing report of LogTimeAggregator and
 * SanitizeValue. The server and the Store are shared static state: every test uses the same
 * server, and the Store is cleared only after the last test, so a configuration row one test adds
 * stays for the tests that follow it.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fentania.volante.services.performance.log.LogTimeAggregator;
import com.fentania.volante.services.performance.log.ThreadTime;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.TransformContextImpl;

import standin.Invoker;
import standin.Launcher;
import standin.Store;

class ServicesWarTest {
	static Server server;
	static String startOutput;

	@BeforeAll
	static void start() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is swapped only around the start and restored in finally, so the capture
		// holds just startup output and a failed start leaves standard output as it was.
		System.setOut(new PrintStream(captured, true));
		try {
			server = Launcher.start("src/main/webapp", 0);
		} finally {
			System.setOut(out);
		}
		startOutput = captured.toString();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		Store.clear();
	}

	static DataObject call() throws Exception {
		String url = "http://localhost:" + Launcher.port(server) + "/VolPayRest/configInjector";
		// Calls the runtime's RestClient with method, URL and the string "null" as body, and
		// returns the response DataObject whose fields the tests read.
		return (DataObject) Invoker.invoke("com.tplus.transform.runtime.rest.client.RestClient#call",
				new String[] { "GET", url, "null" }, new TransformContextImpl());
	}

	@Test
	void warStartsWithTheEsapiAndStartupListeners() {
		EventListener[] listeners = ((WebAppContext) server.getHandler()).getEventListeners();
		assertTrue(Arrays.stream(listeners).anyMatch(l -> l instanceof ESAPISupressNoisyMessageListener));
		assertTrue(Arrays.stream(listeners).anyMatch(l -> l instanceof ApplicationStartupListener));
		// Startup output has no ESAPI messages; the captured text is the failure message.
		assertFalse(startOutput.contains("ESAPI"), startOutput);
		assertEquals("VolPayRest", ApplicationStartupListener.getProcessor());
		assertEquals(3, ApplicationStartupListener.getCamelRetryCount());
	}

	@Test
	void outboundCallGetsTheProcessorsMutualTlsContextOnlyWhenMsslIsOn() throws Exception {
		DataObject response = call();
		assertEquals(200, response.getField("Status"));
		assertEquals("false", response.getField("TrustAllCertificates"));
		// Without an MSSL row the call carries TrustAllCertificates "false" and the context bound
		// under java:comp/env/RestMSSLContext.
		assertTrue(((String) response.getField("SSLContext")).startsWith("java:comp/env/RestMSSLContext="));

		DataObject off = new DataObjectImpl();
		off.setField("Name", "MSSL");
		off.setField("Value", "false");
		// An MSSL row with Value false makes the next call carry neither field; the row stays
		// until stop clears the Store.
		Store.add("VolPayConfiguration", off);
		response = call();
		assertEquals(200, response.getField("Status"));
		assertNull(response.getField("TrustAllCertificates"));
		assertNull(response.getField("SSLContext"));
	}

	@Test
	void aggregatedTimesGiveTheSameAveragesAtEachReport() {
		// Two identical rounds of times are aggregated; reading the report twice must give the
		// same text, so reading does not change the averages.
		for (int i = 0; i < 2; i++) {
			Map<String, ThreadTime> times = new LinkedHashMap<>();
			times.put("Start-Aggregated", new ThreadTime(0L, 0L, 0L));
			times.put("End-Aggregated", new ThreadTime(40L, 40L, 40L));
			LogTimeAggregator.aggregate(times);
		}
		String report = LogTimeAggregator.getReport();
		assertTrue(report.contains(" Start-Aggregated,"), report);
		assertEquals(report, LogTimeAggregator.getReport());
	}

	@Test
	void sanitizeValueDoublesQuotesForSql() throws Exception {
		// Each single quote is doubled, so O'Brien becomes O''Brien.
		assertEquals("O''Brien", Invoker.invoke(SanitizeValue.class.getName(), new String[] { "O'Brien" }, new TransformContextImpl()));
	}
}
