// Compile skeleton, replaced by the ksoap2 stand-in.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
