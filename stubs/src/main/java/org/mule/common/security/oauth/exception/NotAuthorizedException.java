/*
 * Stand-in for the OAuth error of Mule's common library, which Maven Central doesn't serve; DevKit's
 * message processor catches it.
 */
package org.mule.common.security.oauth.exception;

public class NotAuthorizedException extends Exception {
	public NotAuthorizedException(String message) {
		super(message);
	}
}
