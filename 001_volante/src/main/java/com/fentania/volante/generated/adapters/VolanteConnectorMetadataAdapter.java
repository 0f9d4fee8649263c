/*
 * Adds fixed module metadata on top of the capability adapter through the MetadataAware interface.
 * Each getter returns one constant string: the module name, the module version, the DevKit
 * version, the DevKit build or the minimum Mule version. None of these values changes at runtime.
 */
package com.fentania.volante.generated.adapters;

import org.mule.api.MetadataAware;

public class VolanteConnectorMetadataAdapter
    extends VolanteConnectorCapabilitiesAdapter
    implements MetadataAware
{

    private final static String MODULE_NAME = "Volante";
    private final static String MODULE_VERSION = "5.2.1";
    private final static String DEVKIT_VERSION = "3.9.0";
    private final static String DEVKIT_BUILD = "UNNAMED.2793.f49b6c7";
    private final static String MIN_MULE_VERSION = "3.5.0";

    public String getModuleName() {
        return MODULE_NAME;
    }

    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    public String getDevkitVersion() {
        return DEVKIT_VERSION;
    }

    public String getDevkitBuild() {
        return DEVKIT_BUILD;
    }

    public String getMinMuleVersion() {
        return MIN_MULE_VERSION;
    }

}
