/*
 * Checked exception for SAML login failures; every message is prefixed with "[SAML-AUTH]".
 */
package com.fentania.volante.services.saml;

public class SAMLException extends Exception {

	public SAMLException(String exception) {
		super("[SAML-AUTH]"+exception);
	}


}
