package com.fentania.volante.services;

/**
 * 
 * Checked exception carrying an LDAP error message.
 */
public class LDAPExceptionHandler extends Exception {

	/**
	 * This is contructor of LDAPExceptionHandler class.
	 * 
	 * @param string the error message
	 */
	LDAPExceptionHandler(String string) {
		super(string);
	}

}
