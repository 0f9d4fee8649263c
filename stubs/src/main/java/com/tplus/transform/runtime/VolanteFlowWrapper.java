/*
 * Stand-in for the flow runtime's XML form of a flow's input and output: the root's child
 * elements are the fields by name.
 */
package com.tplus.transform.runtime;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VolanteFlowWrapper {
	/** Sets each input field named by a child element of the XML's root from that element's text. */
	public static void parseInputObjectFromXML(DataObject input, RawMessage xml) throws TransformException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getAsBytes())).getDocumentElement();
		} catch (Exception e) {
			throw new TransformException("Input is not XML: " + e.getMessage(), e);
		}
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			int index = n instanceof Element ? input.getFieldIndex(n.getNodeName()) : -1;
			if (index >= 0) {
				input.setField(index, input.getFieldDesignerType(index).parse(n.getTextContent()));
			}
		}
	}

	/** The output as XML, or the error as an Error element when the run failed. */
	public static String mapOutputDataObjectToXML(DataObject output, TransformException error) {
		if (error != null) {
			String message = String.valueOf(error.getMessage());
			return "<Error>" + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Error>";
		}
		return output.toXMLString();
	}
}
