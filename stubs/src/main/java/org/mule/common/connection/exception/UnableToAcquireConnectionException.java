/*
 * Stand-in for the connection error of Mule's common library, which Maven Central doesn't serve;
 * DevKit's expression support throws it.
 */
package org.mule.common.connection.exception;

public class UnableToAcquireConnectionException extends Exception {
	public UnableToAcquireConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
