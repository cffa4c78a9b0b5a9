/*
 * The account server's files (part of the replacement in stubs/stubserver):
 *   POST /upload?token=T&key=K[&x:...=V]  the file as the body: the upload of the Qiniu replacement
 *        (stubs/com/qiniu). T must be a token that upHeadImage gave for key K; the file is kept in
 *        section "files" (key -> base64), becomes its account's avatar ("imagehead"), and the token is
 *        used up. Reply: {"hash": hex SHA-1 of the file, "key": K, and the x: parameters}; an unknown
 *        token or another key: 401 {"error": ...}.
 *   GET /files/K                          a kept file.
 *   GET /pictures/KIND/ID.png             the picture of a user of a sign-in service: the QQ and Weibo
 *        stand-ins (stubs/com/tencent/tauth, stubs/com/weibo) give their users' pictures here, as no
 *        real service is reached. A plain square in a colour made from the path.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class Uploads {

	static void install(AccountServer s) {
		s.context("/upload", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] file = AccountServer.readAll(ex.getRequestBody());
				Map<String, String> q = AccountServer.query(ex.getRequestURI());
				String key = q.get("key");
				JSONObject reply;
				try {
					reply = store(s, q.get("token"), key, file);
					if (reply != null) {
						for (Map.Entry<String, String> e : q.entrySet())
							if (e.getKey().startsWith("x:")) reply.put(e.getKey(), e.getValue());
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				if (reply == null) {
					AccountServer.reply(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
				} else {
					AccountServer.reply(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		s.context("/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String key = ex.getRequestURI().getPath().substring("/files/".length());
				String data;
				synchronized (s.store) {
					try {
						data = s.store.section("files").optString(key, null);
					} catch (JSONException e) {
						throw new IOException(e);
					}
				}
				if (data == null) {
					AccountServer.reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					AccountServer.reply(ex, 200, key.endsWith(".png") ? "image/png" : "application/octet-stream",
							Base64.getDecoder().decode(data));
				}
			}
		});
		s.context("/pictures/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
				Color c = new Color(ex.getRequestURI().getPath().hashCode() & 0x7f7f7f);
				for (int y = 0; y < 100; y++)
					for (int x = 0; x < 100; x++) img.setRGB(x, y, c.getRGB());
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				AccountServer.reply(ex, 200, "image/png", png.toByteArray());
			}
		});
	}

	/** Gives the account a token for one upload under key. */
	static String expect(AccountServer server, String name, String key) throws JSONException {
		String token = AccountApis.token();
		server.store.section("uploads").put(token, new JSONObject().put("account", name).put("key", key));
		server.store.save();
		return token;
	}

	/** Keeps an uploaded file as its account's avatar; the reply, or null for a bad token or key. */
	private static JSONObject store(AccountServer server, String token, String key, byte[] file) throws JSONException {
		synchronized (server.store) {
			JSONObject upload = token == null ? null : server.store.section("uploads").optJSONObject(token);
			if (upload == null || !upload.getString("key").equals(key)) return null;
			server.store.section("uploads").remove(token);
			server.store.section("files").put(key, Base64.getEncoder().encodeToString(file));
			JSONObject account = server.store.section("accounts").optJSONObject(upload.getString("account"));
			if (account != null) account.put("imagehead", key);
			server.store.save();
			return new JSONObject().put("hash", AccountApis.hex(sha1(file))).put("key", key);
		}
	}

	/** The address of a kept file. */
	static String address(AccountServer server, String key) {
		return "http://127.0.0.1:" + server.port() + "/files/"
				+ java.net.URLEncoder.encode(key, StandardCharsets.UTF_8).replace("%2F", "/").replace("+", "%20");
	}

	private static byte[] sha1(byte[] b) {
		try {
			return java.security.MessageDigest.getInstance("SHA-1").digest(b);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
