/*
 * Configuration variant with no members of its own; every setting comes from the abstract base.
 */
package com.fentania.volante.config;

public class VolanteUberJarConfiguration extends AbstractVolanteConfiguration {

}
