/*
 * Extends the connector so it can answer Mule capability queries. It reports lifecycle capability
 * as supported and returns false for every other capability it is asked about.
 */
package com.fentania.volante.generated.adapters;

import com.fentania.volante.VolanteConnector;

import org.mule.api.devkit.capability.Capabilities;
import org.mule.api.devkit.capability.ModuleCapability;

public class VolanteConnectorCapabilitiesAdapter extends VolanteConnector implements Capabilities {


    public boolean isCapableOf(ModuleCapability capability) {
        if (capability == ModuleCapability.LIFECYCLE_CAPABLE) {
            return true;
        }
        return false;
    }

}
