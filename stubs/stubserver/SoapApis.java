/*
 * The account server's SOAP service (part of the replacement in stubs/stubserver), the older way in of
 * the same accounts (AccountApis): POST /2.0/services/Service with a SOAP 1.1 envelope whose body holds
 * the operation, its parameters as child elements. The reply's <op>Response holds <op>Result:
 *   login           name, pwd, guid -> "1" signed in; "2" wrong password; "0" no such account
 *   add             name, pwd, realname, email, tel, addr, guid -> "5" made; "4" the name is taken;
 *                   "6" name or password empty ("未填写": not filled in)
 *   oAuthQQ, oAuthsinaWeibo   token, openid, nickname, guid -> "5" the account of that QQ or Weibo
 *                   user is made now; "47" it was there; "6" token or openid empty
 * Another operation or an envelope that cannot be read: a SOAP fault (HTTP 500).
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SoapApis {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	static void install(AccountServer s) {
		s.context("/2.0/services/Service", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String op = null, ns = "", result;
				try {
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					f.setNamespaceAware(true);
					Element body = (Element) f.newDocumentBuilder()
							.parse(new ByteArrayInputStream(AccountServer.readAll(ex.getRequestBody())))
							.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
					Element call = firstElement(body);
					op = call.getLocalName();
					ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
					Map<String, String> p = new HashMap<String, String>();
					for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
						if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
					result = answer(s, op, p);
				} catch (Exception e) {
					result = null;
				}
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
						.append(ENV).append("\"><soap:Body>");
				if (result == null) {
					xml.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>no such operation: ")
							.append(op == null ? "" : op).append("</faultstring></soap:Fault>");
				} else {
					xml.append('<').append(op).append("Response xmlns=\"").append(ns).append("\"><").append(op)
							.append("Result>").append(result).append("</").append(op).append("Result></").append(op)
							.append("Response>");
				}
				xml.append("</soap:Body></soap:Envelope>");
				AccountServer.reply(ex, result == null ? 500 : 200, "text/xml; charset=utf-8",
						xml.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The result of an operation, or null when there is no such operation. */
	private static String answer(AccountServer s, String op, Map<String, String> p) throws JSONException {
		switch (op) {
		case "login":
			synchronized (s.store) {
				int code = AccountApis.check(s, arg(p, "name"), arg(p, "pwd"));
				if (code == 0) AccountApis.count(s, arg(p, "name"));
				return code == 0 ? "1" : code == 2 ? "2" : "0";
			}
		case "add":
			int code = AccountApis.create(s, arg(p, "name"), arg(p, "pwd"), arg(p, "realname"), arg(p, "email"),
					arg(p, "tel"), arg(p, "addr"));
			return code == 0 ? "5" : code == 4 ? "4" : "6";
		case "oAuthQQ":
		case "oAuthsinaWeibo":
			if (arg(p, "token").isEmpty() || arg(p, "openid").isEmpty()) return "6";
			synchronized (s.store) {
				String type = op.equals("oAuthQQ") ? "QQ" : "SINA";
				int before = s.store.section("accounts").length();
				JSONObject account = AccountApis.oAuth(s, type, arg(p, "openid"), arg(p, "nickname"));
				AccountApis.count(s, account.getString("name"));
				return s.store.section("accounts").length() > before ? "5" : "47";
			}
		default:
			return null;
		}
	}

	private static String arg(Map<String, String> p, String name) {
		return p.containsKey(name) ? p.get(name).trim() : "";
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		throw new IllegalArgumentException("empty body");
	}
}
