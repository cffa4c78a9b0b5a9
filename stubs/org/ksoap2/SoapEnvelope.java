// Replacement for ksoap2 (not served by Maven Central): a SOAP envelope of a given SOAP version,
// with the request body it carries out.
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1. */
	public static final int VER11 = 110;

	public final int version;

	/** The request body, a SoapObject. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
