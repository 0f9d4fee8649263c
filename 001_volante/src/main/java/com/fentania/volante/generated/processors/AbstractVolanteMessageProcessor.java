/*
 * doProcess runs in a fixed order: find the adapter, convert the payload, run a callback through
 * the adapter's process template, then write the result onto the event. The callback is the only
 * link to the subclass, so subclasses choose just the payload type and which connector method to
 * call. The event itself is changed in place and returned.
 */
package com.fentania.volante.generated.processors;

import com.fentania.volante.VolanteConnector;
import com.fentania.volante.generated.adapters.VolanteConnectorCapabilitiesAdapter;
import com.fentania.volante.generated.adapters.VolanteConnectorVolanteUberJarConfigurationBasicAdapter;

import java.util.List;

import org.mule.api.MuleEvent;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.processor.DevkitBasedMessageProcessor;
import org.mule.security.oauth.callback.ProcessCallback;

/**
 * Runs one connector operation on the event: the payload, transformed to the operation's payload
 * type, goes to the connector of the referenced configuration through its process template, and
 * the operation's result becomes the new payload.
 */
public abstract class AbstractVolanteMessageProcessor extends DevkitBasedMessageProcessor implements MessageProcessor {

    /**
     * Target class for evaluating #[payload]. Each subclass casts the converted value to this same
     * type in process, so the two must agree.
     */
    private final Class<?> payloadType;

    protected AbstractVolanteMessageProcessor(String operationName, Class<?> payloadType) {
        super(operationName);
        this.payloadType = payloadType;
    }

    /**
     * Called inside the process template with the adapter, the converted payload and the untouched
     * event; the return value becomes the message payload.
     */
    protected abstract Object process(VolanteConnector connector, Object payload, MuleEvent event) throws Exception;

    @SuppressWarnings("unchecked")
    protected MuleEvent doProcess(final MuleEvent event) throws Exception {
        // The object found must be a ProcessAdapter, as the cast two lines down requires. Tests
        // skip XML and set it with setModuleObject.
        Object moduleObject = findOrCreate(VolanteConnectorVolanteUberJarConfigurationBasicAdapter.class, true, event);
        // The conversion happens before the template runs, so a payload that can't be converted
        // throws before any connector code is reached.
        final Object payload = evaluateAndTransform(getMuleContext(), event, payloadType, null, "#[payload]");
        ProcessTemplate<Object, VolanteConnectorCapabilitiesAdapter> processTemplate = ((ProcessAdapter<VolanteConnectorCapabilitiesAdapter>) moduleObject).getProcessTemplate();
        Object resultPayload = processTemplate.execute(new ProcessCallback<Object, VolanteConnectorCapabilitiesAdapter>() {

            public List<Class<? extends Exception>> getManagedExceptions() {
                return null;
            }

            public boolean isProtected() {
                return false;
            }

            public Object process(VolanteConnectorCapabilitiesAdapter connector) throws Exception {
                // The qualified this reaches the outer processor's abstract process, not this
                // callback's own method of the same name, which would recurse.
                return AbstractVolanteMessageProcessor.this.process(connector, payload, event);
            }

        }
        , this, event);
        // The incoming event object is changed and returned rather than replaced by a new event.
        overwritePayload(event, resultPayload);
        return event;
    }

}
