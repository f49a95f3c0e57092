// Compile skeleton, replaced by the ksoap2 stand-in.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() throws java.io.IOException {
		throw new java.io.IOException("not implemented");
	}
}
