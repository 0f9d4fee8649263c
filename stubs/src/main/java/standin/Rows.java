/*
 * Helpers of the stand-in flows: records of named values, the route registry rows kept in the
 * store under "RouteRegistry", and the routes of the stand-in data handed to a route callback.
 */
package standin;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.RoutesBuilder;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectSection;

public final class Rows {
	public static final String[] ROUTE = { "Processor", "InstanceID", "CamelContextID", "RouteID", "FromURI", "ToURI",
			"TimeStamp", "Status" };
	private static final String BUILDERS = "com.fentania.volante.services.camel.routebuilders.";
	/** The fields of a route row that each route builder of the war takes, in the order of its constructor. */
	private static final Map<String, String[]> BUILDER_FIELDS = Map.of(
			"ProducerRouteBuilder", new String[] { "RouteID", "From", "To", "Headers", "RemoveHeaders", "BodyType", "Charset",
					"Archive", "Compress", "Direction", "TransportType", "ThreadPool" },
			"EncryptedProducerRouteBuilder", new String[] { "RouteID", "From", "To", "Headers", "RemoveHeaders", "Profile", "BodyType",
					"Charset" },
			"BasicEncryptedTransportRouteBuilder", new String[] { "RouteID", "TransportType", "From", "To", "Headers",
					"RemoveHeaders", "Profile", "BodyType", "Charset" });

	private Rows() {
	}

	public static DataObject of(String[] names, Object[] values) {
		DataObject record = new DataObjectImpl();
		for (int i = 0; i < names.length; i++) {
			record.setField(names[i], values[i]);
		}
		return record;
	}

	/** Registry rows of a processor and instance. */
	public static List<DataObject> registry(Object processor, Object instanceId) {
		List<DataObject> rows = new ArrayList<>();
		for (Object row : Store.records("RouteRegistry")) {
			DataObject r = (DataObject) row;
			if (String.valueOf(processor).equals(r.getField("Processor"))
					&& String.valueOf(instanceId).equals(r.getField("InstanceID"))) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** Adds a registry row, or overwrites the one of the same processor, instance and route. */
	public static void register(Object[] values) {
		for (DataObject row : registry(values[0], values[1])) {
			if (row.getField("RouteID").equals(values[3])) {
				for (int i = 0; i < ROUTE.length; i++) {
					row.setField(ROUTE[i], values[i]);
				}
				return;
			}
		}
		Store.add("RouteRegistry", of(ROUTE, values));
	}

	/**
	 * Hands each route of standin/routes.json under the flow's name to the manager: a row with a
	 * Builder as that route builder of the war (Profile: an encryption profile of
	 * standin/endpoints.json), any other to the five-argument addRoutes.
	 */
	public static void createRoutes(Object manager, String flowName) throws Exception {
		DataObjectSection routes = ((DataObject) Json.data("routes")).getSection(flowName);
		for (DataObject route : routes) {
			String builder = (String) route.getField("Builder");
			if (builder == null) {
				manager.getClass().getMethod("addRoutes", String.class, String.class, String.class, String.class, String.class)
						.invoke(null, route.getField("From"), route.getField("To"), route.getField("Header"),
								route.getField("TransportCode"), route.getField("Direction"));
				continue;
			}
			String[] fields = BUILDER_FIELDS.get(builder);
			Object[] args = new Object[fields.length];
			for (int i = 0; i < fields.length; i++) {
				args[i] = value(route, fields[i]);
			}
			for (Constructor<?> constructor : Class.forName(BUILDERS + builder, true, manager.getClass().getClassLoader()).getConstructors()) {
				if (constructor.getParameterCount() == args.length) {
					manager.getClass().getMethod("addRoutes", RoutesBuilder.class).invoke(manager, constructor.newInstance(args));
				}
			}
		}
	}

	private static Object value(DataObject route, String field) {
		Object value = route.getField(field);
		switch (field) {
		case "Headers":
			HashMap<String, Object> headers = new HashMap<>();
			for (int i = 0; value != null && i < ((DataObject) value).getFieldCount(); i++) {
				headers.put(((DataObject) value).getFieldName(i), ((DataObject) value).getField(i));
			}
			return headers;
		case "Compress":
		case "ThreadPool":
			return Boolean.TRUE.equals(value);
		case "Profile":
			return Endpoints.profile((String) value);
		default:
			return value;
		}
	}
}
