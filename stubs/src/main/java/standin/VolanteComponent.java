/*
 * Stand-in for the flow runtime's Camel component: volante:FlowName runs the named flow, found
 * through LookupContextFactory, on the message body as a raw message (a raw message body as it is,
 * any other as its bytes) whose properties are the message headers. The flow's first output, when there is one, becomes the body.
 */
package standin;

import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.Message;
import org.apache.camel.impl.DefaultComponent;
import org.apache.camel.impl.ProcessorEndpoint;

import com.tplus.transform.runtime.ByteArrayInputSource;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContextImpl;

public class VolanteComponent extends DefaultComponent {
	protected Endpoint createEndpoint(String uri, String flowName, Map<String, Object> parameters) {
		return new ProcessorEndpoint(uri, this, exchange -> {
			Message in = exchange.getIn();
			Object body = in.getBody();
			RawMessage raw = body instanceof RawMessage ? (RawMessage) body
					: new ByteArrayInputSource(body == null ? new byte[0] : in.getBody(byte[].class));
			for (Map.Entry<String, Object> header : in.getHeaders().entrySet()) {
				raw.setProperty(header.getKey(), header.getValue());
			}
			Object[] out = LookupContextFactory.getLookupContext().lookupMessageFlow(flowName)
					.run(new Object[] { raw }, new TransformContextImpl());
			if (out != null && out.length > 0 && out[0] != null) {
				in.setBody(out[0]);
			}
		});
	}
}
