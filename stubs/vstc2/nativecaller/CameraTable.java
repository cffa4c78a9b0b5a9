// The cameras behind the P2P library stand-in (see NativeCaller): the rows of a table file on this
// machine, each camera's parameters and its P2P session, all kept here. The file is stubs/cameras.json
// (relative to the project root) or the one named by -Dcameras=FILE; it is read again when that name
// or the file's time changes. Format: {"cameras": [row, ...]}, a row being
//   {"id", "name", "user", "password", "model", "firmware" (a.b.c.d), "online" (default true),
//    "mac", "ip", "port" (where a LAN search finds it; no "ip": not on this LAN),
//    "params": {group: {key: value}}}
// where a group is the name of the camera's CGI pair get_<group>.cgi / set_<group>.cgi.
package vstc2.nativecaller;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraTable {

	/** P2P status codes (PPPPMsgNotify type 0), as the app's screens read them. */
	static final int CONNECTING = 0, ONLINE = 2, INVALID_ID = 5, OFFLINE = 6, WRONG_PWD = 8;

	/** The command code each CGI's reply carries in CallBackTransferMessage. */
	static final Map<String, Integer> CGI_CMD = new HashMap<String, Integer>();
	static {
		CGI_CMD.put("get_status.cgi", 24577);
		CGI_CMD.put("get_factory_param.cgi", 24585);
		CGI_CMD.put("get_sensorstatus.cgi", 24754);
	}

	private static CameraTable table;

	private final File file;
	private final long modified;
	private final Map<String, JSONObject> cameras = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();

	static synchronized CameraTable get() {
		File f = new File(System.getProperty("cameras", "stubs/cameras.json"));
		if (table == null || !table.file.equals(f) || table.modified != f.lastModified()) {
			table = new CameraTable(f);
		}
		return table;
	}

	private CameraTable(File file) {
		this.file = file;
		this.modified = file.lastModified();
		if (!file.exists()) return;
		try {
			JSONArray rows = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
					.getJSONArray("cameras");
			for (int i = 0; i < rows.length(); i++) {
				cameras.put(rows.getJSONObject(i).getString("id"), rows.getJSONObject(i));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad camera table " + file, e);
		}
	}

	/** The camera's row, or null for an id the table does not hold. */
	synchronized JSONObject camera(String did) {
		return did == null ? null : cameras.get(did);
	}

	/** Whether the camera's P2P server answers: a known camera that is switched on. */
	synchronized boolean reachable(String did) {
		JSONObject c = camera(did);
		return c != null && c.optBoolean("online", true);
	}

	/** Opens the camera's session with these credentials; its P2P status. */
	synchronized int connect(String did, String user, String pwd) {
		JSONObject c = camera(did);
		int status = c == null ? INVALID_ID : !reachable(did) ? OFFLINE
				: c.optString("user").equals(user) && c.optString("password").equals(pwd) ? ONLINE : WRONG_PWD;
		sessions.put(did, status);
		return status;
	}

	synchronized void disconnect(String did) {
		sessions.remove(did);
	}

	synchronized void disconnectAll() {
		sessions.clear();
	}

	/** The camera's row while its session is online, else null. */
	synchronized JSONObject online(String did) {
		Integer status = sessions.get(did);
		return status != null && status == ONLINE ? camera(did) : null;
	}

	/** The cameras a LAN search finds: those with an address. */
	synchronized List<JSONObject> onLan() {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : cameras.values()) {
			if (c.has("ip") && reachable(c.optString("id"))) found.add(c);
		}
		return found;
	}

	/** A parameter group of the camera, created when absent; get_status.cgi also reads the row's own fields. */
	synchronized JSONObject params(JSONObject camera, String group) {
		try {
			JSONObject params = camera.optJSONObject("params");
			if (params == null) camera.put("params", params = new JSONObject());
			JSONObject g = params.optJSONObject(group);
			if (g == null) params.put(group, g = new JSONObject());
			if (group.equals("status")) {
				g.put("sys_ver", camera.optString("firmware")).put("alias", camera.optString("name"))
						.put("deviceid", camera.optString("id"));
			}
			return g;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs a CGI request on the camera: set_<group>.cgi stores its parameters in the group,
	 * get_<group>.cgi gives the group as "var key=value;" lines. Null when the session is not online,
	 * the login is wrong or the request gives no reply.
	 */
	synchronized String cgi(String did, String request) {
		JSONObject c = online(did);
		int q = request.indexOf('?');
		String name = q < 0 ? request : request.substring(0, q);
		Map<String, String> args = query(q < 0 ? "" : request.substring(q + 1));
		String user = args.containsKey("loginuse") ? args.get("loginuse") : args.get("loginuser");
		if (c == null || !c.optString("user").equals(user) || !c.optString("password").equals(args.get("loginpas"))) {
			return null;
		}
		if (name.startsWith("set_") && name.endsWith(".cgi")) {
			JSONObject g = params(c, name.substring(4, name.length() - 4));
			for (Map.Entry<String, String> a : args.entrySet()) {
				if (!a.getKey().matches("loginuse|loginpas|loginuser|user|pwd")) put(g, a.getKey(), a.getValue());
			}
			return null;
		}
		JSONObject params = c.optJSONObject("params");
		String group = name.startsWith("get_") && name.endsWith(".cgi") ? name.substring(4, name.length() - 4) : null;
		if (group == null || (!group.equals("status") && (params == null || !params.has(group)))) return null;
		StringBuilder reply = new StringBuilder();
		JSONObject g = params(c, group);
		for (Iterator<String> k = g.keys(); k.hasNext();) {
			String key = k.next();
			reply.append("var ").append(key).append('=').append(g.opt(key)).append(";\r\n");
		}
		return reply.toString();
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> query(String q) {
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return args;
	}
}
