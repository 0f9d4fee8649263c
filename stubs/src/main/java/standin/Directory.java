/*
 * Stand-in for Active Directory: an UnboundID in-memory directory server on localhost holding
 * standin/directory.ldif (base dc=volpay,dc=local, no schema checks). As Active Directory does, it
 * takes a bind by user@domain (userPrincipalName) or by account name (sAMAccountName).
 */
package standin;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

public final class Directory {
	public static final String BASE = "dc=volpay,dc=local";
	private static InMemoryDirectoryServer server;

	private Directory() {
	}

	/** Starts the directory on the port (0 for a free one) unless it runs; gives its port. */
	public static synchronized int start(int port) throws LDAPException {
		if (server == null) {
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
			config.setSchema(null);
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
			config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
				@Override
				public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
					String name = request.getRequest().getBindDN();
					if (!name.isEmpty() && !name.contains("=")) {
						Filter filter = Filter.createEqualityFilter(name.contains("@") ? "userPrincipalName" : "sAMAccountName", name);
						SearchResultEntry entry = server.searchForEntry(BASE, SearchScope.SUB, filter);
						if (entry != null) {
							request.setRequest(new SimpleBindRequest(entry.getDN(), request.getRequest().getPassword().getValue()));
						}
					}
				}
			});
			InMemoryDirectoryServer started = new InMemoryDirectoryServer(config);
			started.importFromLDIF(true, new LDIFReader(Directory.class.getResourceAsStream("/standin/directory.ldif")));
			started.startListening();
			server = started;
		}
		return server.getListenPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.shutDown(true);
			server = null;
		}
	}
}
