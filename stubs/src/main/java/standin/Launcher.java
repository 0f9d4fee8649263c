/*
 * Stand-in for the application server that hosts the war: an embedded Jetty serving the war at
 * /VolPayRest on localhost, with the war's env-entries in java:comp/env. Its classes come from
 * the launcher's own class path first, so the war and the host share one copy of each class.
 * Usage: Launcher WAR_DIR [PORT] (PORT also from -Dvolpay.port, default 8080).
 * It starts the SMTP stand-in first, at -Dvolpay.smtp.port (default: a free port).
 */
package standin;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

public final class Launcher {
	public static final String CONTEXT_PATH = "/VolPayRest";

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("volpay.port", 8080);
		Server server = start(args[0], port);
		System.out.println("Serving http://localhost:" + port + CONTEXT_PATH + "/");
		System.out.println("SMTP stand-in on localhost:" + Smtp.start(0));
		server.join();
	}

	/** Starts the war in WAR_DIR on the given port (0 for any free one) of localhost. */
	public static Server start(String warDir, int port) throws Exception {
		Smtp.start(Integer.getInteger("volpay.smtp.port", 0));
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);
		Configuration.ClassList classes = Configuration.ClassList.setServerDefault(server);
		classes.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		WebAppContext war = new WebAppContext(warDir, CONTEXT_PATH);
		war.setParentLoaderPriority(true);
		war.setThrowUnavailableOnStartupException(true);
		server.setHandler(war);
		server.setStopAtShutdown(true);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}
}
