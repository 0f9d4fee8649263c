/*
 * Hands the shared config parser the uber-jar adapter and VolanteUberJarConfiguration; this
 * adapter class is the one every processor asks findOrCreate for when it runs.
 */
package com.fentania.volante.generated.config;

import com.fentania.volante.config.VolanteUberJarConfiguration;
import com.fentania.volante.generated.adapters.VolanteConnectorVolanteUberJarConfigurationBasicAdapter;

/**
 * The "config" element.
 */
public class VolanteConnectorVolanteUberJarConfigurationConfigDefinitionParser extends AbstractVolanteConfigDefinitionParser {

    public VolanteConnectorVolanteUberJarConfigurationConfigDefinitionParser() {
        super(VolanteConnectorVolanteUberJarConfigurationBasicAdapter.class, VolanteUberJarConfiguration.class);
    }

}
