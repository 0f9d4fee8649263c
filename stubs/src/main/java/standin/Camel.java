/*
 * Stand-in for a flow handing a message to a Camel endpoint of the running war: finds, through the
 * Camel contexts' JMX beans in this process, the context whose route consumes the endpoint and
 * asks it to send the body with the headers and wait for the route's end.
 */
package standin;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import com.tplus.transform.runtime.DataObject;

public final class Camel {
	private Camel() {
	}

	public static Object request(String uri, Object body, DataObject headers) throws Exception {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < headers.getFieldCount(); i++) {
			map.put(headers.getFieldName(i), headers.getField(i));
		}
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		for (ObjectName route : server.queryNames(new ObjectName("org.apache.camel:type=routes,*"), null)) {
			if (uri.replace("://", ":").equals(String.valueOf(server.getAttribute(route, "EndpointUri")).replace("://", ":"))) {
				ObjectName context = new ObjectName("org.apache.camel:type=context,context="
						+ route.getKeyProperty("context") + ",name=" + ObjectName.quote((String) server.getAttribute(route, "CamelId")));
				try {
					return server.invoke(context, "requestBodyAndHeaders", new Object[] { uri, body, map },
							new String[] { String.class.getName(), Object.class.getName(), Map.class.getName() });
				} catch (MBeanException e) {
					throw e.getTargetException();
				} catch (RuntimeMBeanException e) {
					throw e.getTargetException();
				}
			}
		}
		throw new IllegalArgumentException("No route consumes " + uri);
	}
}
