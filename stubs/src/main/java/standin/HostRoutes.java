/*
 * Stand-in for the host's consumers of direct-vm:ACHPutReqDirectVM, ACHPutRespDirectVM and
 * ACHReloadDirectVM: each message's ach_uuid, ach_messageName and body text go to the stand-in
 * store under the endpoint's name; a request is also kept by its uuid (ACHPutReqDirectVM:<uuid>)
 * until DeleteNonACHUsrEvents drops it, and a reload runs the flow ACHReloadCache. The launcher
 * starts them once, in a Camel context of their own.
 */
package standin;

import java.util.Arrays;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;

import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.TransformContextImpl;

public final class HostRoutes extends RouteBuilder {
	private static CamelContext context;

	public static synchronized void start() throws Exception {
		if (context == null) {
			context = new DefaultCamelContext();
			context.addRoutes(new HostRoutes());
			context.start();
		}
	}

	@Override
	public void configure() {
		for (String name : new String[] { "ACHPutReqDirectVM", "ACHPutRespDirectVM", "ACHReloadDirectVM" }) {
			from("direct-vm:" + name).process(exchange -> {
				String uuid = exchange.getIn().getHeader("ach_uuid", String.class);
				String body = exchange.getIn().getBody(String.class);
				Store.add(name, Arrays.asList(uuid, exchange.getIn().getHeader("ach_messageName", String.class), body));
				if (name.equals("ACHPutReqDirectVM")) {
					Store.put(name + ":" + uuid, body);
				} else if (name.equals("ACHReloadDirectVM")) {
					LookupContextFactory.getLookupContext().lookupMessageFlow("ACHReloadCache").run(new Object[] { body }, new TransformContextImpl());
				}
			});
		}
	}
}
