/*
 * Supplies the base parser with the processor for String payloads and the operation name
 * "volanteStringTransformer", which becomes its constructor argument.
 */
package com.fentania.volante.generated.config;

import com.fentania.volante.generated.processors.VolanteStringTransformerMessageProcessor;

/**
 * The "volante-string-transformer" element.
 */
public class VolanteStringTransformerDefinitionParser extends AbstractVolanteProcessorDefinitionParser {

    public VolanteStringTransformerDefinitionParser() {
        super(VolanteStringTransformerMessageProcessor.class, "volanteStringTransformer");
    }

}
