/*
 * Checks the ConfigInjector servlet and header handling, first on the webapp started once for the
 * class, then on a bare Jetty context with only that servlet mounted. Through the webapp the
 * servlet serves the file named by its environment entry with the configured headers, and ignored
 * URLs come back without them. The bare context has no environment entry, so the bundled config is
 * served instead.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

class WarServletsTest {
	static Server server;

	@BeforeAll
	static void start() throws Exception {
		server = Launcher.start("src/main/webapp", 0);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * The port is a parameter because two different servers are queried.
	 */
	static HttpResponse<String> get(int port, String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void configInjectorServesTheFileNamedByTheEnvEntryWithTheConfiguredHeaders() throws Exception {
		HttpResponse<String> response = get(Launcher.port(server), "/VolPayRest/configInjector");
		assertTrue(response.body().contains("\"source\": \"VOLPAY_UI_CONFIG\""));
		assertEquals("SAMEORIGIN", response.headers().firstValue("X-Frame-Options").orElse(null));
		assertTrue(response.headers().firstValue("Last-Modified").isPresent());
	}

	@Test
	void ignoredUrlsGetNoHeaders() throws Exception {
		// config.json is expected to pass without the X-Frame-Options header that configInjector
		// gets.
		HttpResponse<String> response = get(Launcher.port(server), "/VolPayRest/config/config.json");
		assertEquals(200, response.statusCode());
		assertNull(response.headers().firstValue("X-Frame-Options").orElse(null));
	}

	@Test
	void withoutTheEnvEntryTheBundledConfigIsServed() throws Exception {
		// Port 0 lets Jetty bind any free port, read back after start.
		Server plain = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// The resource base lets the servlet find the bundled config under the webapp directory.
		context.setResourceBase("src/main/webapp");
		context.addServlet(ConfigInjector.class, "/configInjector");
		plain.setHandler(context);
		plain.start();
		try {
			HttpResponse<String> response = get(Launcher.port(plain), "/configInjector");
			assertTrue(response.body().contains("\"source\": \"default\""));
		} finally {
			plain.stop();
		}
	}
}
