/*
 * Declares byte[] as the payload type, so the base class converts #[payload] to bytes before
 * process casts it and passes it with the event to volanteByteArrayTransformer.
 */
package com.fentania.volante.generated.processors;

import com.fentania.volante.VolanteConnector;

import org.mule.api.MuleEvent;

/**
 * Calls VolanteConnector.volanteByteArrayTransformer with the payload as byte[].
 */
public class VolanteByteArrayTransformerMessageProcessor extends AbstractVolanteMessageProcessor {

    public VolanteByteArrayTransformerMessageProcessor(String operationName) {
        super(operationName, byte[].class);
    }

    protected Object process(VolanteConnector connector, Object payload, MuleEvent event) throws Exception {
        return connector.volanteByteArrayTransformer((byte[]) payload, event);
    }

}
