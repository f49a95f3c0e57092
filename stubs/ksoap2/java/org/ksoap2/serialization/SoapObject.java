/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from its callers:
 * the request element (namespace, name) with its ordered, typed properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;

public class SoapObject {

	protected String namespace;
	protected String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** Writes the element as ksoap2 does for a VER11 .NET-style envelope (xsi types, i:null for null). */
	void write(StringBuilder sb) {
		sb.append('<').append(name).append(" xmlns=\"").append(SoapEnvelope.escape(namespace))
				.append("\" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < names.size(); i++) {
			String n = names.get(i);
			Object v = values.get(i);
			sb.append('<').append(n);
			if (v == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			sb.append(" i:type=\"").append(xsdType(v)).append("\">")
					.append(SoapEnvelope.escape(v.toString())).append("</").append(n).append('>');
		}
		sb.append("</").append(name).append('>');
	}

	private static String xsdType(Object v) {
		if (v instanceof Integer) return "d:int";
		if (v instanceof Long) return "d:long";
		if (v instanceof Boolean) return "d:boolean";
		return "d:string";
	}
}
