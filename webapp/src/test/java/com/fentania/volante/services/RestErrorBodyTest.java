/*
 * Sends failing requests through a War that keeps the session authentication handler and checks
 * status, Content-Type and body. The body format follows the Accept header: a JSON object or an
 * error element, each carrying code, message and operation. A duplicate user gives 409, a missing
 * UserId gives 500 with the database message, and a request without a token gives 401.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J09: a failing request answers the error body of RESTExceptionHandlerFlow through VolPayRESTErrorHandler. */
class RestErrorBodyTest {
	@TempDir
	Path dir;

	@Test
	void failureGivesStatusAndBodyWithoutOracleCode() throws Exception {
		try (War war = new War(dir, "VolPaySessionAuthenticationHandler")) {
			String auth = "SessionToken:" + war.login("alice");
			// The first add of grace succeeds, so each later add of the same UserId breaks the
			// USERPROFILE_PK constraint.
			assertEquals(200, war.call("POST", "/v2/users", "{\"UserId\":\"grace\"}", "Authorization", auth).statusCode());
			var json = war.call("POST", "/v2/users", "{\"UserId\":\"grace\"}", "Authorization", auth, "Accept", "application/json");
			assertEquals(409, json.statusCode());
			assertEquals("application/json", json.headers().firstValue("Content-Type").orElse(null));
			// The message starts with a space and holds only the constraint text, with no vendor
			// error code before it.
			assertEquals("{\"code\":409,\"message\":\" unique constraint (USERPROFILE_PK) violated\",\"operation\":\"POST /v2/users (AddUser)\"}",
					json.body());
			var xml = war.call("POST", "/v2/users", "{\"UserId\":\"grace\"}", "Authorization", auth, "Accept", "application/xml");
			assertEquals(409, xml.statusCode());
			assertEquals("<error><code>409</code><message> unique constraint (USERPROFILE_PK) violated</message>"
					+ "<operation>POST /v2/users (AddUser)</operation></error>", xml.body());
			var noId = war.call("POST", "/v2/users", "{\"RoleID\":\"Operator\"}", "Authorization", auth, "Accept", "application/json");
			assertEquals(500, noId.statusCode());
			// Only the start of the message is checked; the whole body is passed as the failure
			// message so it shows when the check fails.
			assertTrue(noId.body().startsWith("{\"code\":500,\"message\":\"NULL not allowed for column \\\"USERID\\\""), noId.body());
		}
	}

	@Test
	void refusedRequestGivesUnauthorizedBody() throws Exception {
		try (War war = new War(dir, "VolPaySessionAuthenticationHandler")) {
			var refused = war.call("GET", "/v2/users/profile", null, "Accept", "application/json");
			assertEquals(401, refused.statusCode());
			assertEquals("{\"code\":401,\"message\":\"Authentication failed\",\"operation\":\"GET /v2/users/profile (GetUserProfile)\"}",
					refused.body());
			// An Accept list that starts with application/json still gets a JSON answer.
			var listed = war.call("GET", "/v2/users/profile", null, "Accept", "application/json, text/plain, */*");
			assertEquals("application/json", listed.headers().firstValue("Content-Type").orElse(null));
		}
	}
}
