/*
 * Subclasses give the processor class and its operation name; parse builds a prototype definition
 * of that class with the operation name as its only constructor argument, and takes the config
 * reference from the element before attaching the definition.
 */
package com.fentania.volante.generated.config;

import org.mule.security.oauth.config.AbstractDevkitBasedDefinitionParser;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses a processor element into its message processor, bound to the configuration that
 * config-ref names, and attaches it to the enclosing flow.
 */
public abstract class AbstractVolanteProcessorDefinitionParser extends AbstractDevkitBasedDefinitionParser {

    private final Class<?> processorClass;
    private final String operationName;

    protected AbstractVolanteProcessorDefinitionParser(Class<?> processorClass, String operationName) {
        this.processorClass = processorClass;
        this.operationName = operationName;
    }

    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(processorClass.getName());
        // Every processor constructor shown takes exactly this one String, which it passes on to
        // its DevKit superclass.
        builder.addConstructorArgValue(operationName);
        // With prototype scope, each use of the element gets its own processor instance rather
        // than one shared bean.
        builder.setScope(BeanDefinition.SCOPE_PROTOTYPE);
        parseConfigRef(element, builder);
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
