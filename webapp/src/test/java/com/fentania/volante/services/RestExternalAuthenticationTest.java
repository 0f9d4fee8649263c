/*
 * Checks handlers that take the user from outside the login operation. A SAML login stores a
 * session whose token is then sent as "SAML:" plus the token, while the other handler takes the
 * Authorization value itself as the user id; unknown users are refused with 401.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J07: the user comes from outside: the session token of a SAML login or the SiteMinder header. */
class RestExternalAuthenticationTest {
	@TempDir
	Path dir;

	@Test
	void samlTokenResolvesToUserAndRole() throws Exception {
		try (War war = new War(dir, "SamlAuthenticationHandler")) {
			String token = war.samlLogin("response.xml");
			var profile = war.call("GET", "/v2/users/profile", null, "Authorization", "SAML:" + token);
			assertEquals(200, profile.statusCode());
			assertEquals("{\"UserID\":\"jdoe\",\"RoleID\":\"Operator\"}", profile.body());
			// A token that no SAML login produced is refused.
			assertEquals(401, war.call("GET", "/v2/users/profile", null, "Authorization", "SAML:unknown").statusCode());
		}
	}

	@Test
	void siteMinderHeaderIsTheUser() throws Exception {
		try (War war = new War(dir, "SiteMinderAuthenticationHandler")) {
			var profile = war.call("GET", "/v2/users/profile", null, "Authorization", "alice");
			assertEquals(200, profile.statusCode());
			assertEquals("{\"UserID\":\"alice\",\"RoleID\":\"VolPayAdmin\"}", profile.body());
			// A header naming a user the application does not accept is refused.
			assertEquals(401, war.call("GET", "/v2/users/profile", null, "Authorization", "mallory").statusCode());
			// bob may read his profile but not add a user, as with a session token in
			// RestSessionAuthenticationTest.
			assertEquals(401, war.call("POST", "/v2/users", "{\"UserId\":\"frank\"}", "Authorization", "bob").statusCode());
		}
	}
}
