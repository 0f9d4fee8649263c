/*
 * Supplies the base parser with the processor for untyped payloads and the operation name
 * "volanteTransformer", its constructor argument.
 */
package com.fentania.volante.generated.config;

import com.fentania.volante.generated.processors.VolanteTransformerMessageProcessor;

/**
 * The "volante-transformer" element.
 */
public class VolanteTransformerDefinitionParser extends AbstractVolanteProcessorDefinitionParser {

    public VolanteTransformerDefinitionParser() {
        super(VolanteTransformerMessageProcessor.class, "volanteTransformer");
    }

}
