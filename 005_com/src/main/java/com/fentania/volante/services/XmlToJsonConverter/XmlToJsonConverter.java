/*
 * Converts the XML string in the first argument into a JSON object and returns it as text.
 */
package com.fentania.volante.services.XmlToJsonConverter;

import com.tplus.transform.runtime.TransformContext;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.XML;

public class XmlToJsonConverter {

	static Logger log = LogManager.getLogger(XmlToJsonConverter.class.getName());

	public String run(Object[] args, TransformContext cxt) throws IOException {
		
		log.info("XmlToJsonConverter Invoked");
		
		String xmlString = (String) args[0];

		JSONObject json = XML.toJSONObject(xmlString);

		// An indent factor of 4 puts each nested key on its own line, indented four spaces per
		// level.
		String jsonStringIndent = json.toString(4);

		return jsonStringIndent;

	}

}
