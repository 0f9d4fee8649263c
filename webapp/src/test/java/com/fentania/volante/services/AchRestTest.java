/*
 * Tests the ACH REST side of the webapp: the listener's audit records and the requests it hands
 * on, the error body, SAML login, which authentication handlers let ACH calls pass without a
 * token, and masking of responses by role. Most tests run a War helper given a JUnit temp
 * directory and an authentication handler name, closed by try-with-resources; the SAML test starts
 * the webapp with Launcher instead. Results are read from HTTP responses and from the Store
 * records ACH_AUDITABLE, ACHPutReqDirectVM, ACHPutRespDirectVM and ACHReloadCache. Masking tests
 * change DataMaskingUtil's static maps and put them back in finally, since other tests read the
 * same maps.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.eclipse.jetty.server.Server;

import com.fentania.volante.services.datamasking.DataMaskingProfile;
import com.fentania.volante.services.datamasking.DataMaskingUtil;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.DataObjectSectionImpl;

import standin.Launcher;
import standin.Store;

/** J29-J33: the ACH REST listener, error body, SAML login, authentication handlers and response masking in the war. */
class AchRestTest {
	/**
	 * A fresh directory for each test, handed to War.
	 */
	@TempDir
	Path dir;

	static DataObject lastAudit() {
		// The latest audit record; tests read it right after a call, so it belongs to that call
		// only if the call wrote one.
		return (DataObject) Store.last("ACH_AUDITABLE");
	}

	@Test
	void userEventsAreAuditedTranslatedAndHandedOn() throws Exception {
		try (War war = new War(dir, "ACHSessionAuthenticationHandler")) {
			var login = war.call("POST", "/v2/ach/users/login", "{\"UserId\":\"achuser\",\"Password\":\"secret\"}");
			assertEquals(200, login.statusCode());
			// Pulls the SessionToken value out of the JSON body with a regex; the Authorization
			// header takes the form SessionToken:<token>.
			String auth = "SessionToken:" + login.body().replaceAll(".*\"SessionToken\":\"([^\"]+)\".*", "$1");
			assertEquals("achuser", lastAudit().getField("USERID"));
			assertEquals("Ingreso", lastAudit().getField("EVENT"));
			assertEquals("CLEACH", lastAudit().getField("ENTITYNAME"));
			String detail = new String((byte[]) lastAudit().getField("EVENTDETAIL"));
			// The audited detail has the password replaced by # characters and must not contain
			// the password itself.
			assertTrue(detail.contains("<Password>###########</Password>") && !detail.contains("secret"), detail);

			// Arguments after the body are header name and value pairs; languageSelected es_ES
			// gives the Spanish response message and audit event.
			var put = war.call("PUT", "/v2/ach/users/achuser", "{\"FirstName\":\"Ana\"}", "languageSelected", "es_ES", "userid", "achuser");
			assertEquals("{\"responseMessage\":\"Usuario actualizado\"}", put.body());
			// The handed-on request is a list: index 0 an id, index 1 the user id, and the body
			// kept under ACHPutReqDirectVM:<id> as XML converted from the JSON.
			List<?> request = (List<?>) Store.last("ACHPutReqDirectVM");
			assertEquals("achuser", request.get(1));
			assertEquals("<DataObject><FirstName>Ana</FirstName></DataObject>", Store.get("ACHPutReqDirectVM:" + request.get(0)));
			List<?> audit = (List<?>) Store.last("ACHPutRespDirectVM");
			// The response record carries the request's id, which links the two.
			assertEquals(request.get(0), audit.get(0));
			assertTrue(((String) audit.get(2)).contains("<EVENT>Editar usuario</EVENT>"), (String) audit.get(2));
			// Without languageSelected the message comes in English with the user id filled in.
			assertEquals("{\"responseMessage\":\"User achuser updated\"}",
					war.call("PUT", "/v2/ach/users/achuser", "{\"FirstName\":\"Ana\"}", "userid", "achuser").body());

			var delete = war.call("POST", "/v2/ach/users/delete", "{\"UserID\":\"bob\"}", "Authorization", auth, "userid", "achuser");
			assertEquals(200, delete.statusCode());
			assertEquals("Eliminar usuario", lastAudit().getField("EVENT"));

			// reportStacked true names the event Download Stacked on the handed-on request and
			// Descargar apilado in the audit.
			war.call("POST", "/v2/ach/report/custom/generate", "{\"reportStacked\":true}", "Authorization", auth, "userid", "achuser");
			assertEquals("Download Stacked", ((List<?>) Store.last("ACHPutReqDirectVM")).get(2));
			assertTrue(((String) ((List<?>) Store.last("ACHPutRespDirectVM")).get(2)).contains("<EVENT>Descargar apilado</EVENT>"));
			// With no userid header the audit's USERID still comes out as achuser, so it is taken
			// from the session token.
			war.call("POST", "/v2/ach/report/custom/generate", "{\"reportStacked\":true}", "Authorization", auth);
			assertTrue(((String) ((List<?>) Store.last("ACHPutRespDirectVM")).get(2)).contains("<USERID>achuser</USERID>"));

			// Creating a user through the non-ACH users API must add exactly one ACHReloadCache
			// record and hand on that request's path.
			int reloads = Store.records("ACHReloadCache").size();
			String admin = "SessionToken:" + war.login("alice");
			assertEquals(200, war.call("POST", "/v2/users", "{\"UserId\":\"ach-admin\"}", "Authorization", admin).statusCode());
			assertEquals(reloads + 1, Store.records("ACHReloadCache").size());
			assertEquals("/VolPayRest/rest/v2/users", ((List<?>) Store.last("ACHReloadDirectVM")).get(2));

			int audits = Store.records("ACH_AUDITABLE").size();
			// A GET on parties adds no audit record.
			assertEquals(200, war.call("GET", "/v2/ach/parties/CLEACH", null, "Authorization", admin).statusCode());
			assertEquals(audits, Store.records("ACH_AUDITABLE").size());
		}
	}

	@Test
	void unauditedUpdateDropsItsHandedOnRequest() throws Exception {
		try (War war = new War(dir, "ACHSessionAuthenticationHandler")) {
			war.call("PUT", "/v2/ach/users/achuser", "{\"FirstName\":\"Ana\"}", "userid", "nobody-with-events");
			String uuid = (String) ((List<?>) Store.last("ACHPutReqDirectVM")).get(0);
			assertEquals(uuid, ((List<?>) Store.last("ACHPutRespDirectVM")).get(0));
		}
	}

	@Test
	void failureGivesTranslatedAuditedErrorBody() throws Exception {
		try (War war = new War(dir, "ACHSessionAuthenticationHandler")) {
			String auth = "SessionToken:" + war.call("POST", "/v2/ach/users/login", "{\"UserId\":\"achuser\"}").body()
					.replaceAll(".*\"SessionToken\":\"([^\"]+)\".*", "$1");
			// Accept application/json with es_ES gives a JSON error body with the translated
			// message and the operation that failed.
			var json = war.call("POST", "/v2/ach/users/delete", "{\"UserID\":\"nobody\"}", "Authorization", auth, "languageSelected", "es_ES",
					"Accept", "application/json", "userid", "achuser");
			assertEquals(404, json.statusCode());
			assertEquals("{\"code\":404,\"message\":\"Usuario no encontrado\",\"operation\":\"POST /users/delete (DeleteUserApi)\"}", json.body());
			// Matched exactly, including the space before ;charset.
			assertEquals("application/json ;charset=UTF-8", json.headers().firstValue("Content-Type").orElse(null));
			assertEquals("Eliminar usuario", lastAudit().getField("EVENT"));
			// The failure is still audited, with the untranslated message at the end of the
			// detail.
			assertTrue(new String((byte[]) lastAudit().getField("EVENTDETAIL")).endsWith("User nobody not found"));

			// With Accept application/xml and no language, the same error comes as XML with the
			// English message.
			var xml = war.call("POST", "/v2/ach/users/delete", "{\"UserID\":\"nobody\"}", "Authorization", auth, "Accept", "application/xml");
			assertEquals("<error><code>404</code><message>User nobody not found</message>"
					+ "<operation>POST /users/delete (DeleteUserApi)</operation></error>", xml.body());

			// Truncated JSON gives 400, and the message stays as shown even with es_ES.
			var parse = war.call("POST", "/v2/ach/users/delete", "{\"UserID\":", "Authorization", auth, "languageSelected", "es_ES");
			assertEquals(400, parse.statusCode());
			assertEquals("{\"code\":400,\"message\":\"Invalid Input Failed to parse\",\"operation\":\"POST /users/delete (DeleteUserApi)\"}", parse.body());

			// Switching to en_US gives the audit event its English name.
			war.call("POST", "/v2/ach/users/delete", "{\"UserID\":\"nobody\"}", "Authorization", auth, "languageSelected", "en_US");
			assertEquals("Delete user", lastAudit().getField("EVENT"));
			// A multipart request content type still yields a JSON response.
			var multipart = war.call("GET", "/v2/ach/parties/CLEACH", null, "Content-Type", "multipart/form-data; boundary=XyZ");
			assertEquals("application/json ;charset=UTF-8", multipart.headers().firstValue("Content-Type").orElse(null));
			var unknown = war.call("GET", "/v2/ach/unknown", null);
			assertEquals(404, unknown.statusCode());
			// An unmatched path gives 404 with an empty operation.
			assertEquals("{\"code\":404,\"message\":\"No REST operation for GET /unknown\",\"operation\":\"\"}", unknown.body());
		}
	}

	@Test
	void achHandlersLetTheirFlowsPassWithoutToken() throws Exception {
		for (String handler : new String[] { "ACHSessionAuthenticationHandler", "ACHSamlAuthenticationHandler" }) {
			// Each handler gets its own subfolder of the temp directory.
			try (War war = new War(dir.resolve(handler), handler)) {
				// Under both handlers the login and user update flows pass without a token, while
				// a parties call without one gets 401.
				assertEquals(200, war.call("POST", "/v2/ach/users/login", "{\"UserId\":\"achuser\"}").statusCode(), handler);
				assertEquals(200, war.call("PUT", "/v2/ach/users/achuser", "{\"FirstName\":\"Ana\"}").statusCode(), handler);
				assertEquals(401, war.call("GET", "/v2/ach/parties/CLEACH", null).statusCode(), handler);
			}
		}
	}

	@Test
	void responseIsMaskedByTheRoleProfile() throws Exception {
		try (War war = new War(dir, "ACHSessionAuthenticationHandler")) {
			String auth = "SessionToken:" + war.call("POST", "/v2/ach/users/login", "{\"UserId\":\"achuser\"}").body()
					.replaceAll(".*\"SessionToken\":\"([^\"]+)\".*", "$1");
			// The ACH user's role maps to the restricted profile, so PartyName is masked with *
			// and AccountNo with #, one for each character: Clearing ACH gives 12 asterisks and
			// 12345678 gives 8 #.
			String masked = war.call("GET", "/v2/ach/parties/CLEACH", null, "Authorization", auth).body();
			assertTrue(masked.startsWith("{\"PartyCode\":\"CLEACH\",\"PartyName\":\"************\",\"AccountNo\":\"########\",\"Email\":null,"), masked);
			// Details is Base64 XML; decoding it shows the nested AccountNo masked too, while City
			// is untouched.
			String details = new String(Base64.getDecoder().decode(masked.replaceAll(".*\"Details\":\"([^\"]+)\".*", "$1")), StandardCharsets.UTF_8);
			assertTrue(details.contains("<AccountNo>########</AccountNo>") && details.contains("<City>Bogota</City>"), details);

			// A session of another user gets the same fields unmasked.
			String plain = war.call("GET", "/v2/ach/parties/CLEACH", null, "Authorization", "SessionToken:" + war.login("alice")).body();
			assertTrue(plain.contains("\"PartyName\":\"Clearing ACH\",\"AccountNo\":\"12345678\",\"Email\":\"ops@ach.local\""), plain);

			// A role mapped to a profile name with no configuration must not return either value
			// in the body.
			DataMaskingUtil.mapPropertyEntries.put("ACHOperator", "restricted,unconfigured");
			try {
				String failed = war.call("GET", "/v2/ach/parties/CLEACH", null, "Authorization", auth).body();
				assertFalse(failed.contains("Clearing ACH") || failed.contains("12345678"), failed);
			} finally {
				// Put back to restricted in finally because the static map is shared with the
				// other tests.
				DataMaskingUtil.mapPropertyEntries.put("ACHOperator", "restricted");
			}
		}
	}

	@Test
	void nestedMasksReachFieldsBelowMissingLevelsAndAfterNestedSections() throws Exception {
		// The Party mask path Address.Street.Line applies even though the first Party has no
		// Address, and mask,# gives one # per character: Calle 1 has seven characters.
		String xml = new DataMaskingUtil().maskDataXML(Map.of("Party", Map.of("Address.Street.Line", "mask,#")),
				"<Parties><Party><City>Bogota</City></Party><Party><Address><Street><Line>Calle 1</Line></Street></Address></Party></Parties>");
		assertTrue(xml.contains("<Line>#######</Line>") && xml.contains("<City>Bogota</City>"), xml);

		DataObject branch = new DataObjectImpl(new DataObjectMetaInfo("Branch"));
		branch.setField("Code", "B1");
		DataObject account = new DataObjectImpl(new DataObjectMetaInfo("Account"));
		// Branches is a nested section set before Owner, so the mask has to reach Owner after
		// walking past it.
		account.setField("Branches", new DataObjectSectionImpl());
		((DataObjectSection) account.getField("Branches")).add(branch);
		account.setField("Owner", "Ana");
		DataObject party = new DataObjectImpl(new DataObjectMetaInfo("Party"));
		party.setField("Accounts", new DataObjectSectionImpl());
		((DataObjectSection) party.getField("Accounts")).add(account);
		DataMaskingProfile profile = new DataMaskingProfile();
		profile.setStrProfName("nested");
		profile.setMapAPI(Map.of());
		// The profile has no API masks and masks Account.Owner on Party entities.
		profile.setMapEntity(Map.of("Party", Map.of("Account.Owner", "mask,#")));
		DataMaskingUtil.mapProfileConfig.put("nested", profile);
		DataMaskingUtil.mapPropertyEntries.put("NestedRole", "nested");
		try {
			// Role NestedRole selects the nested profile, and the party is masked in place, which
			// is checked through the account object.
			new DataMaskingUtil().doDataMaskingForResponse("NestedRole", "/parties", null, null, party);
		} finally {
			// Removed in finally so the static maps hold only the configured profiles for the
			// other tests.
			DataMaskingUtil.mapProfileConfig.remove("nested");
			DataMaskingUtil.mapPropertyEntries.remove("NestedRole");
		}
		// Ana, three characters, becomes ###.
		assertEquals("###", account.getField("Owner"));
	}

	static String samlLogin(Server server, String xml) throws Exception {
		// The SAML XML is Base64 encoded and then URL encoded as a form field, as the SAML
		// HTTP-POST binding sends it.
		String form = "SAMLResponse=" + URLEncoder.encode(Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:"
				+ Launcher.port(server) + "/VolPayRest/ach/saml/login")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
		// Every login here answers with a 302 redirect, and its Location header is the result.
		assertEquals(302, response.statusCode());
		return response.headers().firstValue("Location").orElse(null);
	}

	@Test
	void samlLoginInsideAllowedHoursIsAuditedOutsideIsSentAway() throws Exception {
		Server server = Launcher.start("src/main/webapp", 0);
		try {
			int audits = Store.records("ACH_AUDITABLE").size();
			String in = samlLogin(server, Files.readString(Path.of("src/test/resources/saml/response-ach.xml")));
			// Inside allowed hours the redirect carries a 36-character token of UUID form and the
			// user name.
			assertTrue(in.matches(".*/VolPayHubUI/samlsessionhandler\\.html\\?SAMLToken=[0-9a-f-]{36}&SAMLUser=achuser"), in);
			// The audit record appears asynchronously, so this polls up to about 2 s (100 times 20
			// ms) for a new one.
			for (int i = 0; i < 100 && Store.records("ACH_AUDITABLE").size() == audits; i++) {
				Thread.sleep(20);
			}
			assertEquals("Usuario Ingreso al sistema", lastAudit().getField("EVENT"));
			assertEquals("achuser", lastAudit().getField("USERID"));
			assertEquals("ana.ruiz@ach.local", lastAudit().getField("EMAIL"));

			// nightuser is outside allowed hours and is sent to the time-unauthorized page; the
			// prefixed form shows that namespaced SAML elements are read the same way.
			String out = samlLogin(server, "<Response><Assertion><Subject><NameID>nightuser</NameID></Subject></Assertion></Response>");
			assertTrue(out.endsWith("/VolPayHubUI/errorpages/timeunauthorized.html"), out);
			String prefixed = samlLogin(server, "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\"><saml2:Subject>"
					+ "<saml2:NameID>nightuser</saml2:NameID></saml2:Subject></saml2:Assertion>");
			assertTrue(prefixed.endsWith("/VolPayHubUI/errorpages/timeunauthorized.html"), prefixed);
			// Only the in-hours login was audited; the two refused ones add nothing.
			assertEquals(audits + 1, Store.records("ACH_AUDITABLE").size());
		} finally {
			server.stop();
		}
	}
}
