/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from its callers:
 * one HTTP header (key may be null for the status line), sent with or received from a call.
 */
package org.ksoap2;

public class HeaderProperty {

	private String key;
	private String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
