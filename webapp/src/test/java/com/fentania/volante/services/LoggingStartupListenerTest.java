/*
 * Starts the web application with no LogConfigPM rows stored and checks the log4j levels and
 * appenders set up at startup. It then stores one replacement row, calls
 * LoggingService.reloadApplication and checks that the category's level and appenders now follow
 * that row. The LogConfigPM entry is cleared before the start and in finally, so the test always
 * begins and ends with no stored rows.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import standin.Json;
import standin.Launcher;
import standin.Store;

class LoggingStartupListenerTest {
	@Test
	void warAppliesLogConfigRowsAndReloadAppliesChangedRows() throws Exception {
		Store.put("LogConfigPM", null);
		Server server = Launcher.start("src/main/webapp", 0);
		try {
			Logger volante = Logger.getLogger("com.fentania.volante");
			assertNotNull(Logger.getRootLogger().getAppender("CONSOLE"));
			assertEquals(Level.DEBUG, volante.getLevel());
			assertNotNull(volante.getAppender("VOLPAY"));
			assertEquals(Level.WARN, Logger.getLogger("org.apache.camel").getLevel());
			assertNull(Logger.getLogger("com.fentania.volante.services.saml").getLevel());

			// every appender the category has goes, not only the first
			NullAppender second = new NullAppender();
			second.setName("SECOND");
			volante.addAppender(second);
			// The new row sets com.fentania.volante to warn with only CONSOLE, and
			// org.apache.camel has no row any more.
			Store.put("LogConfigPM", Json.parse("[{\"ApplicationName\": \"VolPayRest\", \"Category\": \"com.fentania.volante\","
					+ " \"LogLevel\": \"warn\", \"Appenders\": \"CONSOLE\"}]"));
			LoggingService.reloadApplication();
			assertEquals(Level.WARN, volante.getLevel());
			assertNotNull(volante.getAppender("CONSOLE"));
			assertNull(volante.getAppender("VOLPAY"));
			assertNull(volante.getAppender("SECOND"));
			// a row that is gone is only logged: its category keeps its level
			assertEquals(Level.WARN, Logger.getLogger("org.apache.camel").getLevel());
		} finally {
			server.stop();
			// Cleared even on failure so other tests do not start with this row.
			Store.put("LogConfigPM", null);
		}
	}
}
