/*
 * Subclasses fix only the two classes; parse builds the adapter definition and a separate config
 * definition, fills the config from the element's messageFlow attribute and its transform-contexts
 * children, and sets the config as the adapter's inner "config" bean.
 */
package com.fentania.volante.generated.config;

import org.mule.security.oauth.config.AbstractDevkitBasedDefinitionParser;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses a configuration element into a singleton connector adapter whose config holds the
 * messageFlow attribute and the transform-contexts map.
 */
public abstract class AbstractVolanteConfigDefinitionParser extends AbstractDevkitBasedDefinitionParser {

    /**
     * Class instantiated as the singleton bean that parse returns.
     */
    private final Class<?> adapterClass;
    /**
     * Class of the bean that receives messageFlow and the transformContexts map, nested under the
     * adapter's "config" property.
     */
    private final Class<?> configClass;

    protected AbstractVolanteConfigDefinitionParser(Class<?> adapterClass, Class<?> configClass) {
        this.adapterClass = adapterClass;
        this.configClass = configClass;
    }

    public BeanDefinition parse(Element element, ParserContext parserContext) {
        parseConfigName(element);
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(adapterClass.getName());
        builder.setScope(BeanDefinition.SCOPE_SINGLETON);
        setInitMethodIfNeeded(builder, adapterClass);
        setDestroyMethodIfNeeded(builder, adapterClass);
        BeanDefinitionBuilder configBuilder = BeanDefinitionBuilder.rootBeanDefinition(configClass.getName());
        parseProperty(configBuilder, element, "messageFlow", "messageFlow");
        // Each transform-context child becomes one map entry whose value is the child's whole text
        // content; the inherited helper decides the key and stores the map as the config's
        // transformContexts property.
        parseMapAndSetProperty(element, configBuilder, "transformContexts", "transform-contexts", "transform-context", new ParseDelegate<String>() {

            public String parse(Element element) {
                return element.getTextContent();
            }

        }
        );
        // The config is nested as an inner bean definition, so Spring creates it along with the
        // adapter and it is not looked up by name.
        builder.addPropertyValue("config", configBuilder.getBeanDefinition());
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        return definition;
    }

}
