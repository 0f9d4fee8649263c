/*
 * Stand-in for the VolPayConfiguration table that the configuration flows read: entries (Name,
 * Type, Value) stored in the store under "VolPayConfiguration" (latest first), then those of the
 * data file standin/VolPayConfiguration.json. A null type matches any type; no entry gives "".
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;

public final class Configuration {
	private Configuration() {
	}

	public static String value(String name, String type) {
		List<Object> entries = Store.records("VolPayConfiguration");
		Collections.reverse(entries);
		entries.addAll(new ArrayList<>((DataObjectSection) Json.data("VolPayConfiguration")));
		for (Object entry : entries) {
			DataObject row = (DataObject) entry;
			if (name.equals(row.getField("Name")) && (type == null || type.equals(row.getField("Type")))) {
				return String.valueOf(row.getField("Value"));
			}
		}
		return "";
	}
}
