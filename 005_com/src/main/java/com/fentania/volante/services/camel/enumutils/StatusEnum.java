/*
 * Enum with exactly two status constants, ACTIVE and DOWN.
 */
package com.fentania.volante.services.camel.enumutils;

public enum StatusEnum {
	ACTIVE,
	DOWN
}
