/*
 * Stand-in for the application server that hosts the war: an embedded Jetty serving the war at
 * /VolPayRest on localhost, with the war's env-entries in java:comp/env. Its classes come from
 * the launcher's own class path first, so the war and the host share one copy of each class.
 * Its threads are daemon threads, so a process that only starts the war ends with its last call.
 * Usage: Launcher WAR_DIR [PORT] (PORT also from -Dvolpay.port, default 8080); the KMS stand-in
 * starts beside it on -Dkms.port (default a free port).
 */
package standin;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

public final class Launcher {
	public static final String CONTEXT_PATH = "/VolPayRest";

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("volpay.port", 8080);
		System.out.println("KMS stand-in on https://localhost:" + KmsServer.start(Integer.getInteger("kms.port", 0)));
		Server server = start(args[0], port);
		System.out.println("Serving http://localhost:" + port + CONTEXT_PATH + "/");
		server.join();
	}

	/** Starts the war in WAR_DIR on the given port (0 for any free one) of localhost. */
	public static Server start(String warDir, int port) throws Exception {
		QueuedThreadPool threads = new QueuedThreadPool();
		threads.setDaemon(true);
		Server server = new Server(threads);
		server.addBean(new ScheduledExecutorScheduler("Scheduler", true));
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
		Invoker.warLoader = war.getClassLoader();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}
}
