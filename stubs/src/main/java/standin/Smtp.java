/*
 * Stand-in for the mail server: GreenMail's SMTP server on localhost at the given port (0: a free
 * one), signing in any user and keeping every message it receives.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public final class Smtp {
	private static GreenMail greenMail;

	private Smtp() {
	}

	/** Starts the server unless it runs already; returns its port. */
	public static synchronized int start(int port) throws IOException {
		if (greenMail == null) {
			if (port == 0) {
				try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
					port = socket.getLocalPort();
				}
			}
			greenMail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP))
					.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
			greenMail.start();
		}
		return greenMail.getSmtp().getPort();
	}

	public static MimeMessage[] messages() {
		return greenMail.getReceivedMessages();
	}

	/** Each received message: subject, from, to, content type and body. */
	public static String received() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (MimeMessage message : messages()) {
			sb.append("Subject: ").append(message.getSubject()).append("\nFrom: ");
			for (Address from : message.getFrom()) {
				sb.append(from).append(' ');
			}
			sb.append("\nTo: ").append(message.getHeader("To", ",")).append("\nContent-Type: ")
					.append(message.getContentType()).append("\n\n").append(message.getContent()).append("\n\n");
		}
		return sb.toString();
	}
}
