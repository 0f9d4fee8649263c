/*
 * Posts SAML responses from src/test/resources/saml to the /saml/login servlet and checks the
 * redirect it answers with and the UserSession records it stores. One server is started for the
 * class after clearing the Store, and each test reads the record count first, so the checks hold
 * in any test order. A good response redirects with a 36-character token and the user, and logging
 * in again with it reuses the token; a tampered, foreign-issuer, expired or unbounded assertion
 * redirects with null token and user and stores no session.
 */
package com.fentania.volante.services.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.fentania.volante.services.saml.dbtask.SAMLGetUserSessionByToken;
import com.tplus.transform.runtime.DataObject;

import standin.Launcher;
import standin.Store;

class SAMLLoginServletTest {
	static Server server;
	static String response;

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/test/resources/saml", name)), StandardCharsets.UTF_8);
	}

	@BeforeAll
	static void start() throws Exception {
		Store.clear();
		server = Launcher.start("src/main/webapp", 0);
		response = read("response.xml");
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static String login(String xml) throws Exception {
		URL url = new URL("http://localhost:" + Launcher.port(server) + Launcher.CONTEXT_PATH + "/saml/login");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		// The XML is Base64 encoded and then URL-encoded, since Base64 output can hold +, / and =
		// that a form body would otherwise change.
		String encoded = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
		connection.getOutputStream().write(("SAMLResponse=" + URLEncoder.encode(encoded, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	@Test
	void signedResponseStoresSessionAndSecondLoginReusesToken() throws Exception {
		String first = login(response);
		// The token is 36 characters of lowercase hex and dashes, and the Location must end with
		// SAMLUser=jdoe.
		Matcher matcher = Pattern.compile("/VolPayHubUI/samlsessionhandler\\.html\\?SAMLToken=([0-9a-f-]{36})&SAMLUser=jdoe$").matcher(first);
		assertTrue(matcher.find(), first);
		DataObject session = (DataObject) Store.last("UserSession");
		assertEquals("jdoe", session.getField("UserID"));
		assertEquals(matcher.group(1), session.getField("Token"));
		assertEquals("Operator", session.getField("RoleID"));
		// The stored token resolves back to the user through SAMLGetUserSessionByToken.
		assertEquals("jdoe", SAMLGetUserSessionByToken.process(matcher.group(1)));

		assertEquals(first, login(response));
		// The second login of the same response stores no new session.
		assertEquals(1, Store.records("UserSession").size());
	}

	@Test
	void responseSignedWithAMetadataKeyWithoutUseLogsIn() throws Exception {
		assertTrue(login(read("response-key-without-use.xml")).endsWith("&SAMLUser=jdoe"));
	}

	@ParameterizedTest
	@CsvSource({ "response.xml, jdoe<, jroe<", "response-other-issuer.xml,,", "response-expired.xml,,", "response-no-conditions.xml,," })
	void badSignatureWrongIssuerExpiredOrUnboundedAssertionDoesNotLogIn(String file, String from, String to) throws Exception {
		int sessions = Store.records("UserSession").size();
		String xml = from == null ? read(file) : read(file).replace(from, to);
		assertTrue(login(xml).endsWith("samlsessionhandler.html?SAMLToken=null&SAMLUser=null"));
		// A refused response adds no UserSession record.
		assertEquals(sessions, Store.records("UserSession").size());
	}
}
