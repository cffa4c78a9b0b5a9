// The sensor hub of the cameras behind the P2P library stand-in (see NativeCaller and CameraTable): a
// row of the camera table with a "sensors" list is a camera that takes sensors (it should also give
// params.status.upnp_status with bit 16 set, 65536, as such cameras do). A sensor is
//   {"id": its number on the camera, "code": [three code bytes], "type": 1 door, 2 infrared,
//    3 smoke, 4 gas, 7 remote control, "name", "status" (a door: 1 closed, 0 open; default 1),
//    "battery": "low" once a low battery was raised}
// and the row may give "armed": 1 (default 0). Over the P2P session (NativeCaller.TransferMessage)
// the hub answers, through BridgeService's callbacks:
//   get_sensorstatus.cgi       CallBackTransferMessage 24754 "var armsetstatus=..;var alarmstatus=..;var codestatus=0;"
//   set_sensorstatus.cgi?cmd=  0 arms, 1 disarms; CallBackAlermMessage with action 5 armed or 6 disarmed
//   get_sensorlist.cgi         one CallBackTransferMessage 24758 a sensor (its name, code, type, status,
//                              0, id), then one with code 255,255,255 that ends the list
//   set_sensorname.cgi?sensorid=&sensorname=   24755 "var result=0;" (-1: no such sensor)
//   del_sensor.cgi?sensorid=   24756 "var result=0;" (-1: no such sensor)
//   start_code.cgi?sensortype= the hub learns a sensor of that type (the next id, no name):
//                              CallBackAlermMessage action 8 with its code, then 24759 "var result=0;"
//   get_alarmlog.cgi           CallBackAlermLogList 24757 for each entry of the hub's log, the newest first
// and every camera answers snapshot.cgi with CallBack_Snapshot (a JPEG of what it sees). Events are raised
// when a test or a try asks, through the public methods below (false: the camera has no session online).
// The hub's state and log live in the table in memory, as long as the table file is unchanged.
package vstc2.nativecaller;

import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sensors {

	/** A motion (alarmtype 1) or input (2) alarm of the camera: CallBack_AlarmNotify. */
	public static boolean alarm(final String did, final int alarmtype) {
		final JSONObject c = CameraTable.get().online(did);
		if (c == null) return false;
		log(c, c.optString("name"), 0, alarmtype == 1 ? 18 : 19);
		NativeCaller.post(new Runnable() {
			public void run() {
				NativeCaller.callback("CallBack_AlarmNotify", did, alarmtype);
			}
		});
		return true;
	}

	/**
	 * The sensor goes off: an alarm while the hub is armed (a remote control's SOS at any time), then
	 * the hub's request for a snapshot. False too when the hub is disarmed.
	 */
	public static boolean sensorAlarm(String did, int sensorId) {
		JSONObject c = CameraTable.get().online(did);
		JSONObject s = sensor(c, sensorId);
		if (s == null) return false;
		int type = s.optInt("type");
		if (type != 7 && c.optInt("armed") != 1) return false;
		put(c, "alarming", 1);
		event(c, s, 1, type == 7 ? 7 : 1);
		event(c, s, 2, 0);
		return true;
	}

	/** The sensor reports a low battery. */
	public static boolean lowBattery(String did, int sensorId) {
		JSONObject c = CameraTable.get().online(did);
		JSONObject s = sensor(c, sensorId);
		if (s == null) return false;
		put(s, "battery", "low");
		event(c, s, 1, 2);
		return true;
	}

	/** Someone rings the camera's door bell. */
	public static boolean ring(String did) {
		JSONObject c = CameraTable.get().online(did);
		if (c == null) return false;
		event(c, null, 3, 10);
		return true;
	}

	/** Answers the request when it is one of the hub's (or a snapshot); false for the others. */
	static boolean transfer(String did, String request) {
		int q = request.indexOf('?');
		String name = q < 0 ? request : request.substring(0, q);
		if (!name.matches("(snapshot|get_sensorstatus|set_sensorstatus|get_sensorlist|set_sensorname|del_sensor|start_code|get_alarmlog)\\.cgi")) {
			return false;
		}
		Map<String, String> args = CameraTable.query(q < 0 ? "" : request.substring(q + 1));
		String user = args.containsKey("loginuse") ? args.get("loginuse") : args.get("loginuser");
		JSONObject c = CameraTable.get().online(did);
		if (c == null || !c.optString("user").equals(user) || !c.optString("password").equals(args.get("loginpas"))) {
			return true;
		}
		if (name.equals("snapshot.cgi")) {
			byte[] jpeg = CameraWeb.snapshot(c);
			NativeCaller.callback("CallBack_Snapshot", did, jpeg, jpeg.length);
			return true;
		}
		JSONArray sensors = c.optJSONArray("sensors");
		if (sensors == null) return false;
		synchronized (CameraTable.get()) {
			answer(did, c, sensors, name, args);
		}
		return true;
	}

	private static void answer(String did, JSONObject c, JSONArray sensors, String name, Map<String, String> args) {
		int id = parse(args.get("sensorid"));
		JSONObject s = sensor(c, id);
		if (name.equals("get_sensorstatus.cgi")) {
			reply(did, "var armsetstatus=" + c.optInt("armed") + ";\r\nvar alarmstatus=" + c.optInt("alarming")
					+ ";\r\nvar codestatus=0;\r\n", 24754);
		} else if (name.equals("set_sensorstatus.cgi") && (parse(args.get("cmd")) == 0 || parse(args.get("cmd")) == 1)) {
			int armed = 1 - parse(args.get("cmd"));
			put(c, "armed", armed);
			put(c, "alarming", 0);
			event(c, null, 0, armed == 1 ? 5 : 6);
		} else if (name.equals("get_sensorlist.cgi")) {
			for (int i = 0; i < sensors.length(); i++) {
				JSONObject r = sensors.optJSONObject(i);
				JSONArray code = r.optJSONArray("code");
				NativeCaller.callback("CallBackTransferMessage", did, r.optString("name"), 24758, code.optInt(0),
						code.optInt(1), code.optInt(2), r.optInt("type"), r.optInt("status", 1), 0, r.optInt("id"));
			}
			NativeCaller.callback("CallBackTransferMessage", did, "", 24758, 255, 255, 255, 0, 0, 0, sensors.length());
		} else if (name.equals("set_sensorname.cgi")) {
			if (s != null) put(s, "name", String.valueOf(args.get("sensorname")));
			reply(did, "var result=" + (s == null ? -1 : 0) + ";\r\n", 24755);
		} else if (name.equals("del_sensor.cgi")) {
			for (int i = 0; i < sensors.length(); i++) {
				if (sensors.optJSONObject(i) == s) sensors.remove(i);
			}
			reply(did, "var result=" + (s == null ? -1 : 0) + ";\r\n", 24756);
		} else if (name.equals("start_code.cgi")) {
			int next = 1;
			for (int i = 0; i < sensors.length(); i++) next = Math.max(next, sensors.optJSONObject(i).optInt("id") + 1);
			JSONObject learnt = new JSONObject();
			put(learnt, "id", next);
			put(learnt, "code", new JSONArray().put(0x10 + next).put(0x40 + parse(args.get("sensortype"))).put(0x7e));
			put(learnt, "type", parse(args.get("sensortype")));
			put(learnt, "name", "");
			sensors.put(learnt);
			event(c, learnt, 1, 8);
			reply(did, "var result=0;\r\n", 24759);
		} else if (name.equals("get_alarmlog.cgi")) {
			JSONArray log = c.optJSONArray("alarmlog");
			int n = log == null ? 0 : log.length();
			for (int i = 0; i < n; i++) {
				JSONObject e = log.optJSONObject(n - 1 - i);
				NativeCaller.callback("CallBackAlermLogList", did, e.optString("name"), 24757, e.optInt("armed"),
						e.optInt("type"), e.optInt("action"), e.optInt("time"), i + 1, n);
			}
		}
	}

	/** The hub's alarm message (BridgeService.CallBackAlermMessage) about the sensor, or the camera itself. */
	private static void event(JSONObject c, JSONObject s, final int scmd, final int action) {
		final String did = c.optString("id");
		final String name = s == null ? c.optString("name") : s.optString("name");
		final int type = s == null ? 0 : s.optInt("type");
		final JSONArray code = s == null ? new JSONArray() : s.optJSONArray("code");
		if (action != 0) log(c, name, type, action);
		NativeCaller.post(new Runnable() {
			public void run() {
				NativeCaller.callback("CallBackAlermMessage", did, name, 0, scmd, 0, type, action, 0, code.optInt(0),
						code.optInt(1), code.optInt(2));
			}
		});
	}

	private static void log(JSONObject c, String name, int type, int action) {
		synchronized (CameraTable.get()) {
			JSONArray log = c.optJSONArray("alarmlog");
			if (log == null) put(c, "alarmlog", log = new JSONArray());
			JSONObject e = new JSONObject();
			put(e, "name", name);
			put(e, "armed", c.optInt("armed"));
			put(e, "type", type);
			put(e, "action", action);
			put(e, "time", (int) (System.currentTimeMillis() / 1000));
			log.put(e);
		}
	}

	private static JSONObject sensor(JSONObject c, int id) {
		JSONArray sensors = c == null ? null : c.optJSONArray("sensors");
		for (int i = 0; sensors != null && i < sensors.length(); i++) {
			if (sensors.optJSONObject(i).optInt("id") == id) return sensors.optJSONObject(i);
		}
		return null;
	}

	private static void reply(String did, String text, int cmd) {
		NativeCaller.callback("CallBackTransferMessage", did, text, cmd, 0, 0, 0, 0, 0, 0, 0);
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
