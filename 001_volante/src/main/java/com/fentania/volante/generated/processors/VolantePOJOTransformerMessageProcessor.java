/*
 * Adapts one processor operation to the connector's POJO transformer: it declares Object as the
 * payload type to the base class and passes the payload and event straight to
 * volantePOJOTransformer.
 */
package com.fentania.volante.generated.processors;

import com.fentania.volante.VolanteConnector;

import org.mule.api.MuleEvent;

/**
 * Calls VolanteConnector.volantePOJOTransformer with the payload as Object.
 */
public class VolantePOJOTransformerMessageProcessor extends AbstractVolanteMessageProcessor {

    public VolantePOJOTransformerMessageProcessor(String operationName) {
        super(operationName, Object.class);
    }

    protected Object process(VolanteConnector connector, Object payload, MuleEvent event) throws Exception {
        return connector.volantePOJOTransformer(payload, event);
    }

}
