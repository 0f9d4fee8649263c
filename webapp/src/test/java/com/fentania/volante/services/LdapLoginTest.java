/*
 * Starts the web application with an LDAP login handler swapped in through War, logs users in
 * against the Directory server, and reads back what a login wrote through a JDBC connection to the
 * named in-memory H2 database. Each test builds its own War in a fresh temporary directory and
 * closes it with try-with-resources, so the handler chosen by one test does not carry over to the
 * next. The fallback test stops the Directory and starts it again, so logins run both while it is
 * reachable and while it is not.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mindrot.jbcrypt.BCrypt;

import standin.Directory;

/** J08: login against the directory stand-in, the profile and role sync, and the local fallback. */
class LdapLoginTest {
	/**
	 * JUnit gives each test a new empty directory; War copies the webapp into it and edits web.xml
	 * there, leaving src/main/webapp as it is.
	 */
	@TempDir
	Path dir;

	/**
	 * The JSON is built by concatenation without escaping, so user and password must hold no
	 * quotes or backslashes.
	 */
	private static HttpResponse<String> post(War war, String path, String user, String password) throws Exception {
		return war.call("POST", path, "{\"UserId\":\"" + user + "\",\"Password\":\"" + password + "\"}");
	}

	private static String login(War war, String path, String user, String password) throws Exception {
		// Gives the status as a string so it compares directly with literals such as "200" and
		// "401".
		return post(war, path, user, password).statusCode() + "";
	}

	/** Logs the directory user in through the path and gives his profile, read with the session token of the login. */
	private static String profile(War war, String path, String user, String password) throws Exception {
		// If the login failed, the body has no SessionToken field, replaceAll finds no match and
		// the token is the whole body, so the profile call then fails the 200 check.
		String token = War.token(post(war, path, user, password).body());
		var profile = war.call("GET", "/v2/users/profile", null, "Authorization", "SessionToken:" + token);
		assertEquals(200, profile.statusCode());
		return profile.body();
	}

	@Test
	void ldapHandlerLoginSyncsProfileAndRoles() throws Exception {
		try (War war = new War(dir, "LDAPHandler");
				Connection db = DriverManager.getConnection("jdbc:h2:mem:VolPayDB;NON_KEYWORDS=VALUE")) {
			// The first login of alice binds against the directory and writes her USERPROFILE row
			// and role associations.
			assertEquals("200", login(war, "/v2/users/login", "alice", "alice-pw"));
			ResultSet profile = db.createStatement().executeQuery(
					"SELECT ROLEID, PASSWORD, ISLOCALUSER, TIMEZONE FROM USERPROFILE WHERE USERID = 'alice'");
			assertTrue(profile.next());
			assertEquals("VolPayAdmin", profile.getString(1));
			// The stored password is a BCrypt hash of the password used for the bind; the fallback
			// test logs in against this hash.
			assertTrue(BCrypt.checkpw("alice-pw", profile.getString(2)));
			assertEquals(1, profile.getInt(3));
			assertEquals("Europe/London", profile.getString(4));
			ResultSet roles = db.createStatement().executeQuery(
					"SELECT ROLEID FROM USERROLEASSOCIATION WHERE USER_ID = 'alice' ORDER BY ROLEID");
			List<String> names = new ArrayList<>();
			while (roles.next()) {
				names.add(roles.getString(1));
			}
			// ORDER BY ROLEID fixes the order, so the two roles compare as an exact list.
			assertEquals(List.of("Operations", "VolPayAdmin"), names);
			assertEquals("401", login(war, "/v2/users/login", "alice", "wrong"));
			// a directory user with no profile before his login gets the role the login wrote
			assertEquals("{\"UserID\":\"dave\",\"RoleID\":\"Operator\"}", profile(war, "/v2/users/login", "dave", "dave-pw"));
		}
	}

	@Test
	void failedRoleInsertKeepsProfileAndRoles() throws Exception {
		try (War war = new War(dir, "LDAPHandler");
				Connection db = DriverManager.getConnection("jdbc:h2:mem:VolPayDB;NON_KEYWORDS=VALUE")) {
			// This first login writes bob's profile and his Operator association, which the failed
			// second login must leave in place.
			assertEquals("200", login(war, "/v2/users/login", "bob", "bob-pw"));
			// bob's directory group has no role row to associate with
			db.createStatement().execute("ALTER TABLE USERROLEASSOCIATION ADD CONSTRAINT KNOWNROLE CHECK (ROLEID <> 'Operator') NOCHECK");
			try {
				assertEquals("401", login(war, "/v2/users/login", "bob", "bob-pw"));
			} finally {
				// Dropped in finally so that a failed assertion does not leave the constraint in
				// the shared in-memory database.
				db.createStatement().execute("ALTER TABLE USERROLEASSOCIATION DROP CONSTRAINT KNOWNROLE");
			}
			// Exactly one joined row shows the profile and the Operator association are still as
			// the first login wrote them.
			ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*) FROM USERPROFILE P JOIN USERROLEASSOCIATION R"
					+ " ON R.USER_ID = P.USERID WHERE P.USERID = 'bob' AND R.ROLEID = 'Operator'");
			assertTrue(rows.next());
			assertEquals(1, rows.getInt(1));
		}
	}

	@Test
	void directoryDownFallsBackToLocalHash() throws Exception {
		try (War war = new War(dir, "LDAPHandler")) {
			// Both users log in while the directory is up, so the later checks run after their
			// profiles were written.
			assertEquals("200", login(war, "/v2/users/login", "alice", "alice-pw"));
			assertEquals("200", login(war, "/v2/users/login", "bob", "bob-pw"));
			// The port Directory.start reports is kept so the finally block can start the
			// directory again on that same port.
			int port = Directory.start(0);
			Directory.stop();
			try {
				assertEquals("200", login(war, "/v2/users/login", "alice", "alice-pw"));
				assertEquals("401", login(war, "/v2/users/login", "alice", "wrong"));
				assertEquals("401", login(war, "/v2/users/login", "bob", "bob-pw"));
			} finally {
				// Restarted in finally so later tests find the directory running even if an
				// assertion fails.
				Directory.start(port);
			}
		}
	}

	@Test
	void ldapAuthenticationHandlerLogin() throws Exception {
		try (War war = new War(dir, "LDAPAuthenticationHandler")) {
			// this handler only binds: the role is that of the profile the user has
			assertEquals("{\"UserID\":\"alice\",\"RoleID\":\"VolPayAdmin\"}", profile(war, "/v2/users/loginoverride", "alice", "alice-pw"));
			// A wrong password gives 400 on this path, where LDAPHandler gives 401.
			assertEquals("400", login(war, "/v2/users/loginoverride", "alice", "wrong"));
		}
	}
}
