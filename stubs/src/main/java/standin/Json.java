/*
 * Stand-in data in JSON: objects become DataObjects (fields in their order), arrays of objects
 * become DataObjectSections, other arrays Lists, whole numbers Integer or Long, other numbers
 * Double; write() gives the JSON text of such values.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.DataObjectSectionImpl;

public final class Json {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Json() {
	}

	public static Object parse(String text) throws IOException {
		return convert(MAPPER.readTree(text));
	}

	/** Reads the stand-in data file standin/<name>.json from the class path. */
	public static Object data(String name) {
		try (InputStream in = Json.class.getResourceAsStream("/standin/" + name + ".json")) {
			if (in == null) {
				throw new IllegalArgumentException("No stand-in data " + name);
			}
			return convert(MAPPER.readTree(in));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String write(Object value) {
		try {
			return MAPPER.writeValueAsString(plain(value));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object plain(Object value) {
		if (value instanceof DataObject) {
			DataObject object = (DataObject) value;
			Map<String, Object> map = new LinkedHashMap<>();
			for (int i = 0; i < object.getFieldCount(); i++) {
				map.put(object.getFieldName(i), plain(object.getField(i)));
			}
			return map;
		}
		if (value instanceof DataObjectSection) {
			List<Object> list = new ArrayList<>();
			for (DataObject element : (DataObjectSection) value) {
				list.add(plain(element));
			}
			return list;
		}
		return value;
	}

	static Object convert(JsonNode node) {
		if (node == null || node.isNull()) {
			return null;
		}
		if (node.isObject()) {
			DataObject dataObject = new DataObjectImpl();
			Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				dataObject.setField(field.getKey(), convert(field.getValue()));
			}
			return dataObject;
		}
		if (node.isArray() && node.size() > 0 && !node.get(0).isObject()) {
			List<Object> list = new ArrayList<>();
			node.forEach(element -> list.add(convert(element)));
			return list;
		}
		if (node.isArray()) {
			DataObjectSection section = new DataObjectSectionImpl();
			for (JsonNode element : node) {
				section.add((DataObject) convert(element));
			}
			return section;
		}
		if (node.isInt()) {
			return node.intValue();
		}
		if (node.isIntegralNumber()) {
			return node.longValue();
		}
		if (node.isNumber()) {
			return node.doubleValue();
		}
		if (node.isBoolean()) {
			return node.booleanValue();
		}
		return node.asText();
	}
}
