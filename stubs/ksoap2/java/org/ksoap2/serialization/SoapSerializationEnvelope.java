/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from its callers:
 * the envelope that writes a SoapObject request and gives back the response's return value.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET-style: the request's children inherit the element's default namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(StringBuilder sb) throws IOException {
		if (bodyOut instanceof SoapObject) {
			((SoapObject) bodyOut).write(sb);
		} else {
			super.writeBody(sb);
		}
	}

	/**
	 * The text of the return element (the first child of the Body's first element);
	 * null when that element has no child. A SOAP Fault in the response is thrown here.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		return bodyIn;
	}
}
