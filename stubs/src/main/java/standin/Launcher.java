/*
 * Stand-in for the application server that hosts the war: an embedded Jetty serving the war at
 * /VolPayRest on localhost, with the war's env-entries in java:comp/env. Its classes come from
 * the launcher's own class path first, so the war and the host share one copy of each class.
 * Usage: Launcher WAR_DIR [PORT] (PORT also from -Dvolpay.port, default 8080); -Dvolpay.override=FILE
 * adds a Jetty override descriptor (a web.xml whose entries replace the war's).
 * It gives the war the data sources jdbc/VolPayDB and jdbc/transformdb (one in-memory H2
 * database, set up by the war's WEB-INF/volpaydb.sql) and starts the directory stand-in at
 * -Dvolpay.ldap.port (default: a free port), setting ActiveDirectoryConnectionString and the
 * volpay.ldap.* and DomainName system properties to it unless they are set.
 * It starts the SMTP stand-in first, at -Dvolpay.smtp.port (default: a free port), the SFTP
 * stand-in at -Dvolpay.sftp.port (0 or unset: a free port, then set to it), serving target/sftp to
 * volpay/sftp-pw, with its host key in the known-hosts file -Dvolpay.sftp.knownhosts (unless set:
 * target/sftp_known_hosts), and the host's direct-vm consumers (HostRoutes); main also starts the KMS
 * stand-in at -Dkms.port (default: a free port). As the host does at start-up, it sets today's
 * (UTC) business date and, unless set, the AES key -Dvolpay.aes.key of the stored pass phrases
 * of standin/endpoints.json.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.eclipse.jetty.plus.jndi.EnvEntry;
import org.eclipse.jetty.plus.jndi.Resource;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.h2.jdbcx.JdbcDataSource;

public final class Launcher {
	public static final String CONTEXT_PATH = "/VolPayRest";
	private static final String AES_KEY = "pBHLvEb0mP/b4cBEfrDDpw==";

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("volpay.port", 8080);
		System.out.println("KMS stand-in on https://localhost:" + KmsServer.start(Integer.getInteger("kms.port", 0)));
		Server server;
		try {
			server = start(args[0], port);
		} catch (Exception e) {
			// the stand-in servers already started would keep the process alive
			e.printStackTrace();
			System.exit(1);
			return;
		}
		System.out.println("Serving http://localhost:" + port + CONTEXT_PATH + "/");
		System.out.println("Directory stand-in at " + System.getProperty("volpay.ldap.server"));
		System.out.println("SMTP stand-in on localhost:" + Smtp.start(0));
		System.out.println("SFTP stand-in on localhost:" + System.getProperty("volpay.sftp.port"));
		server.join();
	}

	/** Starts the war in WAR_DIR on the given port (0 for any free one) of localhost. */
	public static Server start(String warDir, int port) throws Exception {
		Smtp.start(Integer.getInteger("volpay.smtp.port", 0));
		HostRoutes.start();
		Files.createDirectories(Paths.get("target/sftp"));
		if (System.getProperty("volpay.sftp.knownhosts") == null) {
			System.setProperty("volpay.sftp.knownhosts", "target/sftp_known_hosts");
		}
		System.setProperty("volpay.sftp.port", String.valueOf(Sftp.start("target/sftp", "volpay", "sftp-pw")));
		if (System.getProperty("volpay.aes.key") == null) {
			System.setProperty("volpay.aes.key", AES_KEY);
		}
		Object dates = Class.forName("com.fentania.volante.services.BusinessDatePojo").getMethod("getInstance").invoke(null);
		dates.getClass().getMethod("setBusinessDateUTC", String.class).invoke(dates, LocalDate.now(ZoneOffset.UTC).toString());
		Server server = new Server();
		directory(server);
		database(server, new File(warDir, "WEB-INF/volpaydb.sql"));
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
		String override = System.getProperty("volpay.override");
		if (override != null) {
			war.addOverrideDescriptor(override);
		}
		server.setHandler(war);
		server.setStopAtShutdown(true);
		server.start();
		Invoker.warLoader = war.getClassLoader();
		return server;
	}

	static void directory(Server server) throws Exception {
		String url = "ldap://localhost:" + Directory.start(Integer.getInteger("volpay.ldap.port", 0));
		System.setProperty("volpay.ldap.server", url);
		String[][] settings = { { "volpay.ldap.dn", "ou=users," + Directory.BASE },
				{ "volpay.ldap.search.filter", "(sAMAccountName=%USER%)" }, { "volpay.ldap.sub.attr", "%USER%" },
				{ "DomainName", "volpay.local" } };
		for (String[] setting : settings) {
			if (System.getProperty(setting[0]) == null) {
				System.setProperty(setting[0], setting[1]);
			}
		}
		new EnvEntry(server, "ActiveDirectoryConnectionString", url, true);
	}

	static void database(Server server, File schema) throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(Db.URL);
		if (schema.exists()) {
			try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
				stmt.execute("RUNSCRIPT FROM '" + schema.getAbsolutePath().replace("'", "''") + "'");
			}
		}
		new Resource(server, "jdbc/VolPayDB", ds);
		new Resource(server, "jdbc/transformdb", ds);
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}
}
