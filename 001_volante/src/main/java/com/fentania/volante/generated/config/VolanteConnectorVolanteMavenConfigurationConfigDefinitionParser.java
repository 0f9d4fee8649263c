/*
 * Hands the shared config parser the Maven adapter and VolanteMavenConfiguration, so this element
 * is read like the uber-jar config element: messageFlow and transform-contexts.
 */
package com.fentania.volante.generated.config;

import com.fentania.volante.config.VolanteMavenConfiguration;
import com.fentania.volante.generated.adapters.VolanteConnectorVolanteMavenConfigurationBasicAdapter;

/**
 * The "mvn-config" element.
 */
public class VolanteConnectorVolanteMavenConfigurationConfigDefinitionParser extends AbstractVolanteConfigDefinitionParser {

    public VolanteConnectorVolanteMavenConfigurationConfigDefinitionParser() {
        super(VolanteConnectorVolanteMavenConfigurationBasicAdapter.class, VolanteMavenConfiguration.class);
    }

}
