/*
 * Helper of the stand-in flows that load routing endpoints: each entry of standin/endpoints.json
 * under a kind (MOPs, PSAs, StatementBulkers, Interfaces) has a Name, a Default endpoint and
 * Conditional endpoints (with Predicates). The endpoints are handed to the registries the routing
 * handlers read (classes named by the caller, each getInstance().put(name, endpoint)).
 * EncryptionProfiles (Code, ARN, ...) and Archives (TransportCode, TransportType, Directory) are
 * read by the encryption and archive flows.
 */
package standin;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.handler.IInvokable;
import com.tplus.transform.runtime.collection.StringList;

public final class Endpoints {
	private static final String PACKAGE = "com.fentania.volante.services.camel.";

	private Endpoints() {
	}

	/** Hands the endpoints of the entries (all, or the one named) to the registries and returns their names. */
	public static StringList load(String kind, String only, String defaults, String conditionals) throws Exception {
		StringList names = new StringList();
		for (DataObject entry : ((DataObject) Json.data("endpoints")).getSection(kind)) {
			String name = (String) entry.getField("Name");
			if (only != null && !only.equals(name)) {
				continue;
			}
			names.add(name);
			if (entry.getField("Default") != null) {
				put(defaults, name, entry.getField("Default"));
			}
			if (entry.getSection("Conditional") != null) {
				for (DataObject conditional : entry.getSection("Conditional")) {
					put(conditionals, name, conditional);
				}
			}
		}
		return names;
	}

	private static void put(String registry, String name, Object endpoint) throws Exception {
		if (registry == null) {
			return;
		}
		Object instance = Class.forName(PACKAGE + registry).getMethod("getInstance").invoke(null);
		instance.getClass().getMethod("put", String.class, DataObject.class).invoke(instance, name, endpoint);
	}

	/** The routes of the default and conditional endpoints of an entry of any kind, default first. */
	public static StringList routes(String name) {
		StringList routes = new StringList();
		DataObject data = (DataObject) Json.data("endpoints");
		for (String kind : new String[] { "MOPs", "PSAs", "StatementBulkers", "Interfaces" }) {
			for (DataObject entry : data.getSection(kind)) {
				if (name.equals(entry.getField("Name"))) {
					routes.add((String) ((DataObject) entry.getField("Default")).getField("routeID"));
					if (entry.getSection("Conditional") != null) {
						for (DataObject conditional : entry.getSection("Conditional")) {
							routes.add((String) conditional.getField("routeID"));
						}
					}
				}
			}
		}
		return routes;
	}

	public static DataObject profile(String code) {
		return find("EncryptionProfiles", "Code", code);
	}

	public static String archive(String transportCode, String transportType) {
		DataObject archive = find("Archives", "TransportCode", transportCode);
		return archive != null && transportType.equals(archive.getField("TransportType")) ? (String) archive.getField("Directory") : null;
	}

	private static DataObject find(String section, String field, String value) {
		for (DataObject row : ((DataObject) Json.data("endpoints")).getSection(section)) {
			if (value.equals(row.getField(field))) {
				return row;
			}
		}
		return null;
	}

	/** Runs an invokable of the war on the bytes of a raw message and the other arguments. */
	public static byte[] invoke(String invokable, Object[] args, TransformContext cxt) throws Exception {
		Object[] in = args.clone();
		in[0] = ((RawMessage) args[0]).getAsBytes();
		return (byte[]) ((IInvokable) Class.forName(invokable).getDeclaredConstructor().newInstance()).run(in, cxt);
	}
}
