/*
 * Static helpers for wrappers: look up a string resource by name at run time, and turn an
 * element's attributes into a name-to-value map.
 */
package com.telvinix;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class Utils {

	private Utils() {
	}

	/**
	 * The string resource of that name, or "" when the package has none.
	 */
	public static String getStringResource(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}

	public static Map<String, String> parametersFromXmlNode(Node node) {
		Map<String, String> parameters = new HashMap<String, String>();
		NamedNodeMap attributes = node.getAttributes();
		// The map is a HashMap, so it keeps no attribute order; an element with no attributes
		// yields an empty map.
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			parameters.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		return parameters;
	}
}
