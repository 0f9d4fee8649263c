/*
 * Supplies the base parser with the processor for byte[] payloads and the operation name
 * "volanteByteArrayTransformer", which becomes that processor's constructor argument.
 */
package com.fentania.volante.generated.config;

import com.fentania.volante.generated.processors.VolanteByteArrayTransformerMessageProcessor;

/**
 * The "volante-byte-array-transformer" element.
 */
public class VolanteByteArrayTransformerDefinitionParser extends AbstractVolanteProcessorDefinitionParser {

    public VolanteByteArrayTransformerDefinitionParser() {
        super(VolanteByteArrayTransformerMessageProcessor.class, "volanteByteArrayTransformer");
    }

}
