/*
 * Supplies the base parser with the processor that passes the payload as Object to the POJO
 * operation, and the operation name "volantePOJOTransformer".
 */
package com.fentania.volante.generated.config;

import com.fentania.volante.generated.processors.VolantePOJOTransformerMessageProcessor;

/**
 * The "volante-p-o-j-o-transformer" element.
 */
public class VolantePOJOTransformerDefinitionParser extends AbstractVolanteProcessorDefinitionParser {

    public VolantePOJOTransformerDefinitionParser() {
        super(VolantePOJOTransformerMessageProcessor.class, "volantePOJOTransformer");
    }

}
