/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from its callers:
 * a SOAP Fault answered by the server. As in the library it is an IOException, so the
 * callers' IOException branches receive it.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
