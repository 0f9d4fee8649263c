/*
 * Turns each JMS connection factory bound under java:comp/env/jms into an Apache Camel component.
 * jndiLookup wraps every factory in a credential adapter, records it in two static maps and
 * optionally retargets a Spring caching factory at it. It then passes the factory to
 * addJMSComponent, which adds the Camel component and registers it through VolanteDBTask.
 * jndiLookup must run first, because it sets the static camelContext that addJMSComponent uses.
 */
package com.fentania.volante.services;

import com.fentania.volante.services.camel.dbtask.VolanteDBTask;
import com.fentania.volante.services.camel.enumutils.StatusEnum;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.logger.CommonLogger;

import java.util.HashMap;
import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.camel.CamelContext;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class JMSJNDILookup {
	
	private static Map jmsComponents = null;
	private static Map jmsConnectionFactories = null;
	private static InitialContext mqJndiContext;
	private static Context environmentContext;
	private static CamelContext camelContext;
	private static XmlWebApplicationContext context;
	private static Logger log = LogManager.getLogger(JMSJNDILookup.class.getName());
	
	//Lookup the JMS Resources created in the JNDI
	public static void jndiLookup(String processor, String instanceId) throws NamingException {
		
		camelContext = CamelContextManager.getInstance().getCamelContext();
	
		// Both maps are replaced on each call, so they describe only the latest lookup.
		jmsComponents = new HashMap();
		jmsConnectionFactories = new HashMap();
		mqJndiContext = new InitialContext();
		environmentContext = (Context)mqJndiContext.lookup("java:comp/env");
		NamingEnumeration< NameClassPair> activeMQJNDIList = environmentContext.list("jms");
		if (activeMQJNDIList != null){
			while (activeMQJNDIList.hasMore()) {
				String jndiResourceName = activeMQJNDIList.next().getName();
				// The entry named ConnectionFactory is skipped; every other name under jms is
				// treated as a connection factory.
				if (!jndiResourceName.equals("ConnectionFactory")) {
					log.trace("JNDI RESOURCE "+jndiResourceName+" FOUND");
					UserCredentialsConnectionFactoryAdapter jmsConnectionFactory = new UserCredentialsConnectionFactoryAdapter();
					jmsConnectionFactory.setTargetConnectionFactory((javax.jms.ConnectionFactory)mqJndiContext.lookup("java:comp/env/jms/"+jndiResourceName));
					
					// Setting user credentials for connection factory
					String MQ_USER=null;
					String MQ_PASSWORD=null;
					
	                // Credentials come from sibling entries: for a resource named orders,
	                // orders_USER and orders_PASSWORD. If either lookup fails, the resource is
	                // skipped entirely and gets no component.
	                try {
	                	MQ_USER = mqJndiContext.lookup("java:comp/env/" + jndiResourceName + "_USER").toString();
						jmsConnectionFactory.setUsername(MQ_USER);
				        MQ_PASSWORD = mqJndiContext.lookup("java:comp/env/" + jndiResourceName + "_PASSWORD").toString();
				        jmsConnectionFactory.setPassword(MQ_PASSWORD);
	                } catch (Exception e) {
						log.info("Invalid Credentials for JMS Resource : "+jndiResourceName);
						log.error(e);
						continue;
	                }
					
					jmsConnectionFactories.put(jndiResourceName + "-connection-factory", jmsConnectionFactory);

					// When the Spring context defines this bean, its target is set to the current
					// factory; with several resources, the last one processed stays as its target.
					if(CamelContextManager.getInstance().getContext().containsBean("ibm-mq-cachingConnectionFactory")){
						log.info("ibm-mq-cachingConnectionFactory cachingConnectionFactory added ");
						CachingConnectionFactory cachingConnectionFactory = (CachingConnectionFactory)CamelContextManager.getInstance().getContext().getBean("ibm-mq-cachingConnectionFactory");
						cachingConnectionFactory.setTargetConnectionFactory(jmsConnectionFactory);
					}
					
					// This component is only kept in jmsComponents; addJMSComponent builds a
					// separate component for Camel from the same factory.
					JmsComponent jmsComponent = new JmsComponent();
					jmsComponent.setConnectionFactory(jmsConnectionFactory);
					jmsComponents.put(jndiResourceName, jmsComponent);
					addJMSComponent(processor,instanceId,jndiResourceName,jmsConnectionFactory);
					log.trace("CONNECTION FACTORY ADDED SUCCESSFULLY WITH BEAN ID: "+jndiResourceName);
					
				}
			  }
			}
			
		log.trace("JMS CONNECTION FACTORY HASHMAP: "+jmsConnectionFactories);
		log.trace("JMS COMPONENT HASHMAP: "+jmsComponents);
	}
	
	public static void addJMSComponent(String processor,String instanceId,String bean,ConnectionFactory connectionFactory) {
	
		// A name already known to Camel is left as it is, so a repeat lookup neither replaces the
		// component nor registers it again. For bean orders, the registration uses orders,
		// orders:, ORDERS and the ACTIVE status.
		if(!camelContext.getComponentNames().contains(bean)) {
			String connectionFactoryBean = bean+"-connection-factory";
			camelContext.addComponent(bean, JmsComponent.jmsComponent(connectionFactory));
			CommonLogger.genericJMSLogger(bean.toUpperCase(),bean,connectionFactoryBean);
			VolanteDBTask.registerComponent(processor,instanceId,bean,addColon(bean),bean.toUpperCase(),String.valueOf(StatusEnum.ACTIVE));
			}
	}
	
	public static String addColon(String component) {
		return component+":";
	}
		
}
