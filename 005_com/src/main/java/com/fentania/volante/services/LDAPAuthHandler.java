/*
 * Authenticates a user against an LDAP directory entirely during construction: the constructor
 * stores the settings and calls createConnetion, which binds with the user's credentials, searches
 * below the DN for an entry matching the filter, and on a hit binds a second time before setting
 * the authenticated flag. A bind or search failure throws TransformException instead of yielding a
 * handler. Callers then read isAuthenticated or authenticcationLdapUser, which turns the flag into
 * a detail message. The directory context is closed before the constructor returns.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformException;

import java.util.Properties;
import java.util.regex.Matcher;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public final class LDAPAuthHandler {
	public static final String FACTORY_INTIAL = "com.sun.jndi.ldap.LdapCtxFactory";
	public static final String SECURITY_AUTHENTICATION = "java.naming.security.authentication";
	private String user;
	private String password;
	private String server;
	private String dn;
	private String authType;
	private boolean authenticated;
	private String detailMessage;
	/**
	 * Holds the first bind's context; createConnetion's finally block closes it, and getAtributte
	 * is its only later reader.
	 */
	DirContext dc;
	private String searchFilter, subAttr,domain;

	public LDAPAuthHandler(String server, String dn, String authType,
			String user, String password, String searchFilter, String subAttr, String domain)
			throws TransformException {
		LDAPAuthenticationHandler.log.info("Inside LDAPAuthHandler method");
		this.server = server;

		// A null or empty authType falls back to "simple" authentication.
		if (authType != null && !(authType.length() == 0)) {
			this.authType = authType;
		} else {
			this.authType = "simple";
		}

		this.user = user;
		LDAPAuthenticationHandler.log.info("what is the user reached at ldap()-->" + user);
		// Every "%USER%" in the DN template becomes the user name, e.g. "uid=%USER%,ou=people"
		// with user "user1" gives "uid=user1,ou=people"; the result is also the search base.
		this.dn = dn.replaceAll("%USER%", user);
		LDAPAuthenticationHandler.log.info("what is the dn reached at ldap()-->"
				+ dn.replaceAll("%USER%", user));
		this.password = password;
		this.searchFilter = searchFilter;
		this.subAttr = subAttr;
		this.domain = domain;
		LDAPAuthenticationHandler.log.info("creating the connection");
		createConnetion();

	}

	private void createConnetion() throws TransformException {
		Properties env = null;
		LDAPAuthenticationHandler.log.info("connection created");
		// Set up the environment for creating the initial context
		env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, FACTORY_INTIAL);
		env.put(Context.PROVIDER_URL, this.server);

		env.put(SECURITY_AUTHENTICATION, this.authType);
		env.put(Context.SECURITY_PRINCIPAL, this.dn);
		env.put(Context.SECURITY_CREDENTIALS, this.password);
		if (domain == null || domain.equals("null") || domain.isEmpty()) {
			env.put(Context.SECURITY_PRINCIPAL, this.user);
		} else {
			env.put(Context.SECURITY_PRINCIPAL, this.user + "@" + this.domain);
		}
		LDAPAuthenticationHandler.log.debug("what is env prop == >" + withoutCredentials(env));
		try {
			this.dc = new InitialDirContext(env);

			LDAPAuthenticationHandler.log.info("dc after context-->" + dc);

			// subAttr is read as a regular expression and each match becomes the escaped user
			// name; quoteReplacement keeps the escape backslashes literal. With filter "(uid=%u)",
			// subAttr "%u" and user "a*b" the filter becomes "(uid=a\2ab)".
			searchFilter = searchFilter.replaceAll(subAttr,
					Matcher.quoteReplacement(escapeFilterValue(this.user)));
			LDAPAuthenticationHandler.log.info("what is search filter based on user -->" + searchFilter);

			NamingEnumeration<?> namingEnum = dc.search(this.dn,
					searchFilter, getSimpleSearchControls());
			LDAPAuthenticationHandler.log.info("what is namingEnum -->" + namingEnum);
			// With no match nothing is thrown and the flag keeps its default false, leaving
			// detailMessage null until authenticcationLdapUser sets it.
			if (namingEnum.hasMore()) {
				LDAPAuthenticationHandler.log.info("Entered in Naming enum");
				SearchResult result = (SearchResult) namingEnum.next();
				result.getNameInNamespace();

				// bind again with the user's own credentials
				Properties authEnv = new Properties();
				authEnv.put(Context.INITIAL_CONTEXT_FACTORY,
						FACTORY_INTIAL);
				authEnv.put(SECURITY_AUTHENTICATION, this.authType);
				authEnv.put(Context.PROVIDER_URL, this.server);
				if (domain == null || domain.equals("null")
						|| domain.isEmpty()) {
					authEnv.put(Context.SECURITY_PRINCIPAL, this.user);
				} else {
					authEnv.put(Context.SECURITY_PRINCIPAL, this.user + "@"
							+ this.domain);
				}
				authEnv.put(Context.SECURITY_CREDENTIALS, this.password);
				LDAPAuthenticationHandler.log.debug("what is authEnv prop == >" + withoutCredentials(authEnv));
				// Uses the same principal and password as the first bind; only success here
				// reaches setAuthenticated(true), and the context is closed at once.
				DirContext authContext = new InitialDirContext(authEnv);
				authContext.close();

				setAuthenticated(true);
				LDAPAuthenticationHandler.log.info("connected to ldap with user and pwd");
			}
		} catch (NamingException ex) {
			// Any NamingException, from either bind or from the search, ends here and reaches the
			// caller as TransformException with the cause attached.
			LDAPAuthenticationHandler.log.error("Not connected what is exception--->" + ex);
			setAuthenticated(false);
			setDetailMessage("Incorrect user or password or domain ");
			LDAPAuthenticationHandler.log.error("Incorrect user or password or domain" + ex);
			throw new TransformException(
					"Incorrect user or password or domain", ex);
		} finally {
			// the outcome is decided: the bound context is released, whatever its close reports
			try {
				if (this.dc != null) {
					this.dc.close();
				}
			} catch (NamingException ex) {
			}
		}
	}

	// copy of the environment that is safe to log
	private static Properties withoutCredentials(Properties source) {
		// The copy matters: removing the password from source would strip it from the environment
		// before InitialDirContext reads it.
		Properties copy = new Properties();
		copy.putAll(source);
		copy.remove(Context.SECURITY_CREDENTIALS);
		return copy;
	}

	// escapes the characters that have a meaning in an LDAP search filter
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		// Each special character becomes a backslash and two hex digits, e.g. "(a)" turns into
		// "\28a\29"; other characters pass unchanged.
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': escaped.append("\\5c"); break;
			case '*': escaped.append("\\2a"); break;
			case '(': escaped.append("\\28"); break;
			case ')': escaped.append("\\29"); break;
			case '\0': escaped.append("\\00"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private SearchControls getSimpleSearchControls() {
		SearchControls searchControls = new SearchControls();
		// Subtree scope covers the base entry and everything below it; the time limit is 30000
		// milliseconds.
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		searchControls.setTimeLimit(30000);
		return searchControls;
	}

	public Attribute getAtributte(String atributte) {
		// Returns null when the attributes cannot be read, for any exception (the context is
		// closed once the constructor ends), or when the attribute is absent.
		Attribute property = null;
		try {
			Attributes attrs = this.dc.getAttributes(this.dn);
			if (attrs == null) {
				property = null;
			} else {
				property = attrs.get(atributte);
			}
		} catch (Exception e) {
			property = null;
		}

		return property;
	}

	/**
	 * Does not contact the directory again; it only maps the flag set during construction to true
	 * or false and a matching detail message, e.g. "User user1 authentication successful".
	 */
	public boolean authenticcationLdapUser() throws NamingException {
		if (this.isAuthenticated()) {
			this.setDetailMessage("User " + getUser()
					+ " authentication successful");
			return true;
		} else {
			this.setDetailMessage("Incorrect user or password or domain");
			return false;
		}
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
