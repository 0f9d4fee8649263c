/*
 * Starts a War for each test with one of the session handlers and drives logins and profile reads
 * over HTTP, checking the records the application adds to the Store. A login returns a session
 * token that later calls send as "SessionToken:" plus the token; unknown tokens, a missing header
 * and paths the user's role does not allow give 401. Counts are read before each action, so the
 * checks hold whatever other tests stored.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Store;

/** J06: session token authentication and REST authorization through SessionAuthenticationHandler. */
class RestSessionAuthenticationTest {
	@TempDir
	Path dir;

	@Test
	void loginThenTokenIsAuthenticatedAndAuthorized() throws Exception {
		try (War war = new War(dir, "VolPaySessionAuthenticationHandler")) {
			// A login adds exactly one AssignPermissionToAvailableRoles record, counted from
			// whatever is already stored.
			int assigned = Store.records("AssignPermissionToAvailableRoles").size();
			String token = war.login("alice");
			assertEquals(assigned + 1, Store.records("AssignPermissionToAvailableRoles").size());
			var profile = war.call("GET", "/v2/users/profile", null, "Authorization", "SessionToken:" + token);
			assertEquals(200, profile.statusCode());
			assertEquals("{\"UserID\":\"alice\",\"RoleID\":\"VolPayAdmin\"}", profile.body());
		}
	}

	@Test
	void unknownTokenMissingHeaderAndForbiddenPathAreRefused() throws Exception {
		try (War war = new War(dir, "VolPaySessionAuthenticationHandler")) {
			assertEquals(401, war.call("GET", "/v2/users/profile", null, "Authorization", "SessionToken:unknown").statusCode());
			assertEquals(401, war.call("GET", "/v2/users/profile", null).statusCode());
			String operator = war.login("bob");
			assertEquals(200, war.call("GET", "/v2/users/profile", null, "Authorization", "SessionToken:" + operator).statusCode());
			// bob's token is valid, since he reads his profile, but his role may not add users.
			assertEquals(401, war.call("POST", "/v2/users", "{\"UserId\":\"erin\"}", "Authorization", "SessionToken:" + operator).statusCode());
		}
	}

	@Test
	void impersonatedUserGetsItsOwnLogCategoryOnce() throws Exception {
		try (War war = new War(dir, "VolPaySessionAuthenticationImpersonizedHandler")) {
			String token = war.login("alice");
			int before = Store.records("ForcefulReload").size();
			// carol has no profile: she gets no log category of her own
			for (String user : new String[] { "bob", "bob", "carol" }) {
				var profile = war.call("GET", "/v2/users/profile", null, "Authorization", "SessionToken:" + token, "impersonated-user", user);
				assertEquals(200, profile.statusCode());
			}
			// The last entry is bob's: user, level INFO and the appender name.
			assertEquals(Arrays.asList("bob", "INFO", "ImpersonizedfileAppender"), Store.last("DynamicLogConfigEntry"));
			// Three impersonated calls give one reload, bob's first.
			assertEquals(before + 1, Store.records("ForcefulReload").size());
			// Impersonation still needs a valid session token.
			assertEquals(401, war.call("GET", "/v2/users/profile", null, "Authorization", "SessionToken:unknown", "impersonated-user", "carol").statusCode());
		}
	}

	@Test
	void caseSensitivityWithoutValueBecomesFalse() throws Exception {
		try (War war = new War(dir, "UserCaseSensitiveAuthencticationHandler")) {
			var login = war.call("POST", "/v2/users/login", "{\"UserId\":\"alice\",\"isCaseSensitive\":null}");
			assertEquals(200, login.statusCode());
			// A null isCaseSensitive comes back as false in the login answer.
			assertTrue(login.body().contains("\"isCaseSensitive\":false"), login.body());
		}
	}
}
