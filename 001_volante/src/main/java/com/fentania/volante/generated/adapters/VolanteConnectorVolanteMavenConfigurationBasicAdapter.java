/*
 * Adds no members; all behaviour comes from the process adapter it extends.
 */
package com.fentania.volante.generated.adapters;

public class VolanteConnectorVolanteMavenConfigurationBasicAdapter
    extends VolanteConnectorProcessAdapter
{


}
