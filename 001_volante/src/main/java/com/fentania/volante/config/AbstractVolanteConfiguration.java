/*
 * Abstract base that holds a message flow name and a map keyed by transform context name, set and
 * read through plain accessors with no validation; both stay null until set.
 */
package com.fentania.volante.config;

public abstract class AbstractVolanteConfiguration {

    /** Volante message flow name. */
    private String messageFlow;

    /**
     * Map of transform context name to input/output dataformat configurations.
     */
    private java.util.Map<String, String> transformContexts;

    public String getMessageFlow() {
        return messageFlow;
    }

    public void setMessageFlow(String messageFlow) {
        this.messageFlow = messageFlow;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made by callers show up in this
     * configuration.
     */
    public java.util.Map<String, String> getTransformContexts() {
        return transformContexts;
    }

    public void setTransformContexts(java.util.Map<String, String> transformContexts) {
        this.transformContexts = transformContexts;
    }

}
