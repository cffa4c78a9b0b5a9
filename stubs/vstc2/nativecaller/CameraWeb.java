// The web server of each camera on this LAN, part of the camera stand-in (see NativeCaller): a camera
// of the table that has an "ip" answers plain HTTP at that address and its "port" (none or 0: a free
// port), on this machine, from its row in the table:
//   get_camera_params.cgi?user=U&pwd=P   its parameter group "camera_params" as "var key=value;" lines
//   snapshot.cgi?user=U&pwd=P            a JPEG picture (image/jpeg)
// A wrong user or password gives the text "Auth Failed"; a camera that is switched off (or no longer
// in the table) does not answer; a row's "delay" (ms) holds each answer that long, as a slow network
// would. The server starts when a LAN search first reports the camera.
package vstc2.nativecaller;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class CameraWeb implements HttpHandler {

	private static final Map<String, HttpServer> servers = new HashMap<String, HttpServer>();

	private final String did;

	private CameraWeb(String did) {
		this.did = did;
	}

	/** Starts the camera's web server unless it runs; the port it answers at (the row's port when it cannot start). */
	static synchronized int serve(JSONObject camera) {
		String did = camera.optString("id");
		HttpServer server = servers.get(did);
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(camera.optString("ip"), camera.optInt("port")), 0);
			} catch (IOException e) {
				return camera.optInt("port");
			}
			server.createContext("/", new CameraWeb(did));
			server.start();
			servers.put(did, server);
		}
		return server.getAddress().getPort();
	}

	public void handle(HttpExchange ex) throws IOException {
		CameraTable table = CameraTable.get();
		JSONObject c = table.camera(did);
		if (c == null || !c.has("ip") || !table.reachable(did)) {
			ex.close();
			return;
		}
		try {
			Thread.sleep(c.optLong("delay"));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Map<String, String> args = query(ex.getRequestURI());
		String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		byte[] body;
		String type = "text/plain";
		if (!c.optString("user").equals(args.get("user")) || !c.optString("password").equals(args.get("pwd"))) {
			body = "Auth Failed".getBytes(StandardCharsets.US_ASCII);
		} else if (name.equals("get_camera_params.cgi")) {
			StringBuilder reply = new StringBuilder();
			JSONObject g = table.params(c, "camera_params");
			for (Iterator<String> k = g.keys(); k.hasNext();) {
				String key = k.next();
				reply.append("var ").append(key).append('=').append(g.opt(key)).append(";\r\n");
			}
			body = reply.toString().getBytes(StandardCharsets.US_ASCII);
		} else if (name.equals("snapshot.cgi")) {
			body = snapshot(c);
			type = "image/jpeg";
		} else {
			reply(ex, 404, type, new byte[0]);
			return;
		}
		reply(ex, 200, type, body);
	}

	/** What the camera sees: a 320x240 JPEG, a sky and a floor in colours of its own. */
	static byte[] snapshot(JSONObject camera) {
		int hue = camera.optString("id").hashCode();
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((hue & 0xff) / 255f, 0.4f, 0.9f)));
		g.fillRect(0, 0, 320, 150);
		g.setColor(new Color(Color.HSBtoRGB(((hue >> 8) & 0xff) / 255f, 0.5f, 0.5f)));
		g.fillRect(0, 150, 320, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(URI uri) {
		String q = uri.getRawQuery();
		return CameraTable.query(q == null ? "" : q);
	}
}
