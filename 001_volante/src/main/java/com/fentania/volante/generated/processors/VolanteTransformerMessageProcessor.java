/*
 * Routes a processor operation to the connector's general transformer, declaring Object as the
 * payload type to the base class and returning what volanteTransformer gives for the payload and
 * event.
 */
package com.fentania.volante.generated.processors;

import com.fentania.volante.VolanteConnector;

import org.mule.api.MuleEvent;

/**
 * Calls VolanteConnector.volanteTransformer with the payload as Object.
 */
public class VolanteTransformerMessageProcessor extends AbstractVolanteMessageProcessor {

    public VolanteTransformerMessageProcessor(String operationName) {
        super(operationName, Object.class);
    }

    protected Object process(VolanteConnector connector, Object payload, MuleEvent event) throws Exception {
        return connector.volanteTransformer(payload, event);
    }

}
