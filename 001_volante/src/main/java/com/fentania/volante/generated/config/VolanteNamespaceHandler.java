/*
 * Registers the parsers that turn this module's XML elements into Spring bean definitions: two
 * configuration elements and four transformer elements. Each registration is wrapped on its own,
 * so a NoClassDefFoundError raised while building a parser is reported with that element's name
 * and kind. The report is logged and then a FatalBeanException is thrown, which stops the
 * remaining registrations and the app from starting.
 */
package com.fentania.volante.generated.config;

import org.mule.config.MuleManifest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.FatalBeanException;

public class VolanteNamespaceHandler
    extends org.springframework.beans.factory.xml.NamespaceHandlerSupport
{

    private static Logger logger = LoggerFactory.getLogger(VolanteNamespaceHandler.class);

    private void handleException(String beanName, String beanScope, NoClassDefFoundError ex) {
        String muleVersion = "";
        try {
            muleVersion = MuleManifest.getProductVersion();
        } catch(Exception mue) {
            logger.error("Problem while reading mule version");
        }
        logger.error(((((("Cannot launch the mule app, the  "+ beanScope)+" [")+ beanName)+"] within the connector [volante] is not supported in mule ")+ muleVersion));
        throw new FatalBeanException((((("Cannot launch the mule app, the  "+ beanScope)+" [")+ beanName)+"] within the connector [volante] is not supported in mule ")+ muleVersion, ex);
    }

    /**
     * Because handleException always throws, the order below decides what stays unregistered after
     * a failure. For example, a missing class while building the byte-array transformer parser
     * aborts init before the POJO transformer parser is registered.
     */
    public void init() {
        try {
            this.registerBeanDefinitionParser("mvn-config", new VolanteConnectorVolanteMavenConfigurationConfigDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            this.handleException("mvn-config", "@Config", ex);
        }
        try {
            this.registerBeanDefinitionParser("config", new VolanteConnectorVolanteUberJarConfigurationConfigDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            this.handleException("config", "@Config", ex);
        }
        try {
            this.registerBeanDefinitionParser("volante-transformer", new VolanteTransformerDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            this.handleException("volante-transformer", "@Processor", ex);
        }
        try {
            this.registerBeanDefinitionParser("volante-string-transformer", new VolanteStringTransformerDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            this.handleException("volante-string-transformer", "@Processor", ex);
        }
        try {
            this.registerBeanDefinitionParser("volante-byte-array-transformer", new VolanteByteArrayTransformerDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            this.handleException("volante-byte-array-transformer", "@Processor", ex);
        }
        try {
            this.registerBeanDefinitionParser("volante-p-o-j-o-transformer", new VolantePOJOTransformerDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            this.handleException("volante-p-o-j-o-transformer", "@Processor", ex);
        }
    }

}
