/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.fentania.volante.services.camel.exception;

public class NoSuchEndpointFound extends Exception{
	public  NoSuchEndpointFound(String exceptionMsg){
		super(exceptionMsg);
    }
}
