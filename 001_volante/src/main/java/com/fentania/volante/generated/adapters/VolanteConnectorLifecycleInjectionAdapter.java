package com.fentania.volante.generated.adapters;

import org.mule.api.context.MuleContextAware;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;

/**
 * Joins the connector to Mule's lifecycle: Mule hands it its context and initialises it. The
 * connector has no initialise step of its own.
 */
public class VolanteConnectorLifecycleInjectionAdapter
    extends VolanteConnectorMetadataAdapter
    implements MuleContextAware, Initialisable
{


    @Override
    public void initialise()
        throws InitialisationException
    {
    }

}
