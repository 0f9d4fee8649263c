/*
 * Stand-in for the SFTP server: Apache MINA SSHD with its SFTP subsystem on localhost, serving a
 * local folder as its root to one user with a password. The port comes from the caller, or from
 * -Dvolpay.sftp.port (0: a free one); its host key goes to the known-hosts file -Dvolpay.sftp.knownhosts
 * when that is set. Usage: Sftp#start ROOT USER PASSWORD
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class Sftp {
	private static SshServer server;

	private Sftp() {
	}

	public static int start(String root, String user, String password) throws IOException, GeneralSecurityException {
		return start(Integer.getInteger("volpay.sftp.port", 0), root, user, password);
	}

	/** Starts the server unless it runs already; returns its port. */
	public static synchronized int start(int port, String root, String user, String password)
			throws IOException, GeneralSecurityException {
		if (server == null) {
			server = SshServer.setUpDefaultServer();
			server.setHost("localhost");
			server.setPort(port);
			SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
			keys.setAlgorithm("EC");
			server.setKeyPairProvider(keys);
			server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
			server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
			server.setFileSystemFactory(new VirtualFileSystemFactory(Paths.get(root).toAbsolutePath()));
			server.start();
			// its host key, as its clients' known-hosts file (-Dvolpay.sftp.knownhosts) lists it
			String knownHosts = System.getProperty("volpay.sftp.knownhosts");
			if (knownHosts != null) {
				Files.write(Paths.get(knownHosts), ("[localhost]:" + server.getPort() + " "
						+ PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()) + "\n").getBytes());
			}
		}
		return server.getPort();
	}

	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
