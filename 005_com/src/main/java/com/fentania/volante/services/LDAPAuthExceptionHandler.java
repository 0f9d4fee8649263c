package com.fentania.volante.services;

/**
 * Checked exception that carries only a message. Its constructor is package-private, so only this
 * package can create it.
 */
public class LDAPAuthExceptionHandler extends Exception {
	
	/**
	 * Constructs a <code>LDAPAuthExceptionHandler</code> with the specified
	 * detail message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	LDAPAuthExceptionHandler(String message) {
		super(message);
	}

}
