// Replacement for ksoap2 (not served by Maven Central): sends an envelope to a SOAP service over HTTP
// and puts the reply into it. No request is sent yet: every call reports an IOException.
package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;

	/** Keep the request and reply texts (set by the callers; nothing is kept yet). */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		throw new IOException("SOAP request not sent: " + url);
	}
}
