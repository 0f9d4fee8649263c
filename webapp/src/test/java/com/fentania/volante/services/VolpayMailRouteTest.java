/*
 * Sends HTML bodies through the seda MAIL_PORT_QUEUE route of the running webapp to a local SMTP
 * server and reads back what arrived. Mail settings travel as a DataObject parsed from JSON: the
 * first two requests carry the Port returned by Smtp.start and differ in password versus
 * MiscMailHeaders, while the third omits Port and must fail. The server is stopped in finally.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import com.tplus.transform.runtime.DataObject;

import standin.Camel;
import standin.Json;
import standin.Launcher;
import standin.Smtp;

class VolpayMailRouteTest {
	@Test
	void mailQueueSendsHtmlBodyToSmtpServerAndFailsWithoutPort() throws Exception {
		Server server = Launcher.start("src/main/webapp", 0);
		try {
			// Left without its closing brace so each request can append more fields before closing
			// it.
			String noPort = "{\"Protocol\": \"smtp\", \"Host\": \"localhost\", \"Subject\": \"Payments\", \"to\": \"ops@example.com\", \"from\": \"volpay@example.com\", \"username\": \"volpay\"";
			String headers = noPort + ", \"Port\": " + Smtp.start(0);
			// Messages already held are counted so the indexes below point at this test's two
			// messages.
			int before = Smtp.messages().length;
			Camel.request("seda:MAIL_PORT_QUEUE", "<h1>Report</h1>", (DataObject) Json.parse(headers + ", \"password\": \"secret\"}"));
			Camel.request("seda:MAIL_PORT_QUEUE", "<p>Two</p>", (DataObject) Json.parse(headers + ", \"MiscMailHeaders\": \"mail.smtp.auth=false\"}"));
			MimeMessage[] messages = Smtp.messages();
			assertEquals(before + 2, messages.length);
			assertEquals("Payments", messages[before].getSubject());
			assertEquals("volpay@example.com", messages[before].getFrom()[0].toString());
			assertEquals("ops@example.com", messages[before].getHeader("To", ","));
			assertTrue(messages[before].getContentType().startsWith("text/html"));
			assertEquals("<h1>Report</h1>", messages[before].getContent().toString().trim());
			assertEquals("<p>Two</p>", messages[before + 1].getContent().toString().trim());

			Exception e = assertThrows(Exception.class, () -> Camel.request("seda:MAIL_PORT_QUEUE", "<p/>",
					(DataObject) Json.parse(noPort + ", \"password\": \"secret\"}")));
			Throwable cause = e;
			// Walks to the innermost cause, since the failure comes back wrapped.
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			// A missing Port ends in a NullPointerException at the root of the cause chain.
			assertEquals(NullPointerException.class, cause.getClass());
		} finally {
			server.stop();
		}
	}
}
