/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from its callers
 * (SOAPIO, AlarmLinkageRecord): the SOAP 1.1 envelope that carries one request object.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapEnvelope {

	/** SOAP 1.1. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The request object written into the Body. */
	public Object bodyOut;

	/** What the Body of the response held: its first element's first child (text), or a SoapFault. */
	public Object bodyIn;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the envelope as the request body. */
	public String toXml() throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	protected void writeBody(StringBuilder sb) throws IOException {
		if (bodyOut != null) {
			sb.append(escape(bodyOut.toString()));
		}
	}

	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
