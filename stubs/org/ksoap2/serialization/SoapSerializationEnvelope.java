// Replacement for ksoap2 (not served by Maven Central): the envelope that carries a SoapObject out and
// the service's reply back. It writes the request as a SOAP 1.1 envelope and reads the reply's result.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The service is a .NET one: the parameters are in the operation's namespace (written so always). */
	public boolean dotNet;

	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The reply's result: the text of the first element in the body's response; null while no reply has come. */
	public Object getResponse() {
		return response;
	}

	/** The same as getResponse(). */
	public Object getResult() {
		return getResponse();
	}

	/** The request envelope: the operation in its namespace, each parameter an element of its own. */
	public String write() {
		SoapObject op = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		xml.append('<').append(op.name).append(" xmlns=\"").append(escape(op.namespace)).append("\">");
		for (java.util.Map.Entry<String, Object> p : op.properties.entrySet()) {
			xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		xml.append("</").append(op.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/** Reads a reply envelope: the result, or an IOException with the fault's text. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser xp = XmlPullParserFactory.newInstance().newPullParser();
		xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xp.setInput(in, "UTF-8");
		int depth = -1;
		for (int e = xp.next(); e != XmlPullParser.END_DOCUMENT; e = xp.next()) {
			if (e != XmlPullParser.START_TAG) continue;
			if (depth < 0 && ENV.equals(xp.getNamespace()) && "Body".equals(xp.getName())) {
				depth = xp.getDepth();
			} else if (depth >= 0 && "Fault".equals(xp.getName())) {
				throw new IOException("SOAP fault: " + text(xp, "faultstring"));
			} else if (depth >= 0 && xp.getDepth() == depth + 2) {
				response = xp.nextText();
				return;
			}
		}
		throw new XmlPullParserException("no result in the reply");
	}

	private static String text(XmlPullParser xp, String tag) throws IOException, XmlPullParserException {
		for (int e = xp.next(); e != XmlPullParser.END_DOCUMENT; e = xp.next()) {
			if (e == XmlPullParser.START_TAG && tag.equals(xp.getName())) return xp.nextText();
		}
		return "";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
