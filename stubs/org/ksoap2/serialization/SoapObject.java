// Replacement for ksoap2 (not served by Maven Central): a SOAP operation call, its namespace, name
// and named parameters in order.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;

public class SoapObject {

	final String namespace;
	final String name;
	final LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}
}
