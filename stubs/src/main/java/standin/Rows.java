/*
 * Helpers of the stand-in flows: records of named values, the route registry rows kept in the
 * store under "RouteRegistry", and the routes of the stand-in data handed to a route callback.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectSection;

public final class Rows {
	public static final String[] ROUTE = { "Processor", "InstanceID", "CamelContextID", "RouteID", "FromURI", "ToURI",
			"TimeStamp", "Status" };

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

	/** Hands each route of standin/routes.json under the flow's name to manager.addRoutes. */
	public static void createRoutes(Object manager, String flowName) throws Exception {
		DataObjectSection routes = ((DataObject) Json.data("routes")).getSection(flowName);
		for (DataObject route : routes) {
			manager.getClass().getMethod("addRoutes", String.class, String.class, String.class, String.class, String.class)
					.invoke(null, route.getField("From"), route.getField("To"), route.getField("Header"),
							route.getField("TransportCode"), route.getField("Direction"));
		}
	}
}
