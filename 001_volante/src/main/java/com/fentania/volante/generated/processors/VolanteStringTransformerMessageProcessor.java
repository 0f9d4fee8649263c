/*
 * Declares String, so the base class converts #[payload] to text before process casts it and
 * passes it with the event to volanteStringTransformer.
 */
package com.fentania.volante.generated.processors;

import com.fentania.volante.VolanteConnector;

import org.mule.api.MuleEvent;

/**
 * Calls VolanteConnector.volanteStringTransformer with the payload as String.
 */
public class VolanteStringTransformerMessageProcessor extends AbstractVolanteMessageProcessor {

    public VolanteStringTransformerMessageProcessor(String operationName) {
        super(operationName, String.class);
    }

    protected Object process(VolanteConnector connector, Object payload, MuleEvent event) throws Exception {
        return connector.volanteStringTransformer((String) payload, event);
    }

}
