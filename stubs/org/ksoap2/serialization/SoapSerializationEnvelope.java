// Replacement for ksoap2 (not served by Maven Central): the envelope that carries a SoapObject out and
// the service's reply back.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** The service is a .NET one (parameters in the operation's namespace). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The reply's result; null while no reply has come. */
	public Object getResponse() {
		return null;
	}

	/** The same as getResponse(). */
	public Object getResult() {
		return getResponse();
	}
}
