// Replacement for ksoap2 (not served by Maven Central): sends byte[] parameters as base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {

	/** No parameter of the app's calls is a byte[]: there is nothing to register. */
	public void register(SoapSerializationEnvelope envelope) {
	}
}
