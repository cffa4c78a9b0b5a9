/*
 * The account server's firmware list and app update (part of the replacement in stubs/stubserver), each
 * answered from a data file read at each request:
 *   firmware  sysver, language -> name, download_file, download_server: the image of the camera's firmware
 *             line (the first two numbers of its a.b.c.d) in the firmware list, which holds the newest image
 *             of each line (stubs/stubserver/firmware.json or -Dfirmware=FILE: {"firmware": [{name,
 *             download_file}]}); 0/0, or 2/2 when the list has no image of that line. One image serves
 *             every language.
 *   GET /firmware/<file>  the image whose download_file that is; an image of the stand-in cameras is a
 *             text naming the version it installs
 *   GET /update.xml  the app's newest version, <Eye4><ver/><downloadurl/></Eye4> (stubs/stubserver/update.xml
 *             or -Dupdate=FILE), a downloadurl that begins with "/" being on this server. The server holds
 *             no package of the app: what downloadurl names is not served.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FirmwareApis {

	static void install(final AccountServer s) {
		s.register("firmware", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				JSONObject image = image("name", line(AccountApis.arg(p, 1)));
				return image == null ? AccountServer.result(2, 2)
						: AccountServer.result(0, 0).put("name", image.getString("name"))
								.put("download_file", image.getString("download_file"))
								.put("download_server", "http://127.0.0.1:" + server.port());
			}
		});
		s.context("/firmware/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				JSONObject image = image("download_file", ex.getRequestURI().getPath());
				byte[] body = (image == null ? "no such image" : image.optString("name")).getBytes(StandardCharsets.UTF_8);
				AccountServer.reply(ex, image == null ? 404 : 200, "application/octet-stream", body);
			}
		});
		s.context("/update.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String xml = read(System.getProperty("update", "stubs/stubserver/update.xml"))
						.replace("<downloadurl>/", "<downloadurl>http://127.0.0.1:" + s.port() + "/");
				AccountServer.reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The firmware line of a version a.b.c.d: "a.b" (null for anything else). */
	static String line(String version) {
		String[] n = version.split("\\.");
		return n.length == 4 ? n[0] + "." + n[1] : null;
	}

	/** The image of the firmware list whose field (name: its line) has that value, or null. */
	private static JSONObject image(String field, String value) {
		try {
			JSONArray list = new JSONObject(read(System.getProperty("firmware", "stubs/stubserver/firmware.json")))
					.getJSONArray("firmware");
			for (int i = 0; i < list.length(); i++) {
				JSONObject image = list.getJSONObject(i);
				String v = field.equals("name") ? line(image.optString("name")) : image.optString(field);
				if (v != null && v.equals(value)) return image;
			}
			return null;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad firmware list", e);
		}
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}
}
