// The settings of the stand-in cameras (part of the P2P library stand-in, see NativeCaller): what a camera
// reports when the app asks for a parameter type (NativeCaller.PPPPGetSystemParams), computed from the
// parameter groups of its row in the camera table (CameraTable), and its firmware upgrade. The types,
// the callback that answers each and the group it reads:
//    3  CallBack_WifiParams       "wifi": enable, ssid, channel, mode, authtype, encryp, keyformat, defkey,
//                                 key1..key4, key1_bits..key4_bits, wpa_psk
//    9  CallBack_WifiScanResult   "wifi_scan": {ssid: {mac, security, dbm0, dbm1, mode, channel}}, one call a
//                                 network, bEnd 1 on the last
//    5  CallBack_UserParams       "users": user1/pwd1 (visitor), user2/pwd2 (operator); the administrator
//                                 (user3/pwd3) is the row's user and password, the login of its sessions
//    6  CallBack_AlarmParams      "alarm": alarm_audio, motion_armed, ..., schedule_sun_0..schedule_sat_2,
//                                 defense_plan1..defense_plan21
//    7  CallBack_MailParams       "mail": svr, port, user, pwd, ssl, sender, receiver1..receiver4
//    8  CallBack_FtpParams        "ftp": svr, user, pwd, dir, port, mode, upload_interval
//   22  CallBack_DatetimeParams   the camera's clock (now, seconds since 1970); "datetime": tz (seconds east
//                                 of UTC), ntp_enable, ntp_svr
//    4  CallBack_RecordSchParams  "record": cover_enable, timer, size, chnl, time_enable,
//                                 schedule_sun_0..schedule_sat_2; the card's state, size and free space (MB)
//                                 are those of "status" (sdcard_status, sdcard_totalsize, sdcard_remainsize)
// An absent value reads as 0 or "". Type 13 (the status) is NativeCaller's own.
package vstc2.nativecaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class Settings {

	private static final String[] DAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	private static final String[] ALARM = { "alarm_audio", "motion_armed", "motion_sensitivity", "input_armed",
			"ioin_level", "iolinkage", "ioout_level", "alarmpresetsit", "mail", "snapshot", "record",
			"upload_interval", "schedule_enable" };
	private static final String[] RECORD = { "cover_enable", "timer", "size", "chnl", "time_enable" };

	/** How long a camera takes to install a firmware image and start again. */
	private static final long UPGRADE_TIME = 1000;

	/** Answers a parameter request of an online camera (on the library's thread); false: no such type. */
	static boolean params(CameraTable table, JSONObject c, String did, int type) {
		switch (type) {
		case 3: {
			JSONObject w = table.params(c, "wifi");
			NativeCaller.callback("CallBack_WifiParams", did, w.optInt("enable"), w.optString("ssid"),
					w.optInt("channel"), w.optInt("mode"), w.optInt("authtype"), w.optInt("encryp"),
					w.optInt("keyformat"), w.optInt("defkey"), w.optString("key1"), w.optString("key2"),
					w.optString("key3"), w.optString("key4"), w.optInt("key1_bits"), w.optInt("key2_bits"),
					w.optInt("key3_bits"), w.optInt("key4_bits"), w.optString("wpa_psk"));
			return true;
		}
		case 9: {
			JSONObject scan = table.params(c, "wifi_scan");
			List<String> ssids = new ArrayList<String>();
			for (Iterator<String> k = scan.keys(); k.hasNext();) ssids.add(k.next());
			for (int i = 0; i < ssids.size(); i++) {
				JSONObject n = scan.optJSONObject(ssids.get(i));
				if (n == null) n = new JSONObject();
				NativeCaller.callback("CallBack_WifiScanResult", did, ssids.get(i), n.optString("mac"),
						n.optInt("security"), n.optInt("dbm0"), n.optInt("dbm1"), n.optInt("mode"),
						n.optInt("channel"), i == ssids.size() - 1 ? 1 : 0);
			}
			return true;
		}
		case 5: {
			JSONObject u = table.params(c, "users");
			NativeCaller.callback("CallBack_UserParams", did, u.optString("user1"), u.optString("pwd1"),
					u.optString("user2"), u.optString("pwd2"), c.optString("user"), c.optString("password"));
			return true;
		}
		case 6: {
			JSONObject a = table.params(c, "alarm");
			List<Object> args = new ArrayList<Object>();
			args.add(did);
			for (String key : ALARM) args.add(a.optInt(key));
			addSchedule(args, a, "schedule_");
			for (int i = 1; i <= 21; i++) args.add(a.optInt("defense_plan" + i));
			NativeCaller.callback("CallBack_AlarmParams", args.toArray());
			return true;
		}
		case 7: {
			JSONObject m = table.params(c, "mail");
			NativeCaller.callback("CallBack_MailParams", did, m.optString("svr"), m.optInt("port"),
					m.optString("user"), m.optString("pwd"), m.optInt("ssl"), m.optString("sender"),
					m.optString("receiver1"), m.optString("receiver2"), m.optString("receiver3"),
					m.optString("receiver4"));
			return true;
		}
		case 8: {
			JSONObject f = table.params(c, "ftp");
			NativeCaller.callback("CallBack_FtpParams", did, f.optString("svr"), f.optString("user"),
					f.optString("pwd"), f.optString("dir"), f.optInt("port"), f.optInt("mode"),
					f.optInt("upload_interval"));
			return true;
		}
		case 22: {
			JSONObject d = table.params(c, "datetime");
			NativeCaller.callback("CallBack_DatetimeParams", did, (int) (System.currentTimeMillis() / 1000),
					d.optInt("tz"), d.optInt("ntp_enable"), d.optString("ntp_svr"));
			return true;
		}
		case 4: {
			JSONObject r = table.params(c, "record");
			JSONObject s = table.params(c, "status");
			List<Object> args = new ArrayList<Object>();
			args.add(did);
			for (String key : RECORD) args.add(r.optInt(key));
			addSchedule(args, r, "schedule_");
			args.add(s.optInt("sdcard_status"));
			args.add(s.optInt("sdcard_totalsize"));
			args.add(s.optInt("sdcard_remainsize"));
			NativeCaller.callback("CallBack_RecordSchParams", args.toArray());
			return true;
		}
		default:
			return false;
		}
	}

	/** The 21 schedule values, sun_0 .. sat_2. */
	private static void addSchedule(List<Object> args, JSONObject g, String prefix) {
		for (String day : DAYS) {
			for (int i = 0; i < 3; i++) args.add(g.optInt(prefix + day + "_" + i));
		}
	}

	/**
	 * The camera fetches the image file from the server (an image of the stand-in names the version it
	 * installs), then starts again: its session goes offline, and once the image is installed the library
	 * connects the session again with the camera's login and reports it. A camera that is not online, or
	 * that cannot fetch a valid image, stays as it is.
	 */
	static void upgrade(final String did, final String server, final String file) {
		final CameraTable table = CameraTable.get();
		final JSONObject c = table.online(did);
		if (c == null) return;
		Thread camera = new Thread("camera-upgrade-" + did) {
			public void run() {
				String version = fetch(server + file);
				if (version == null || !version.matches("\\d+(\\.\\d+){3}")) return;
				synchronized (table) {
					put(c, "online", false);
					table.disconnect(did);
				}
				NativeCaller.post(new Runnable() {
					public void run() {
						NativeCaller.callback("PPPPMsgNotify", did, 0, CameraTable.OFFLINE);
					}
				});
				try {
					Thread.sleep(UPGRADE_TIME);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (table) {
					put(c, "firmware", version);
					put(c, "online", true);
				}
				NativeCaller.post(new Runnable() {
					public void run() {
						NativeCaller.callback("PPPPMsgNotify", did, 0, CameraTable.CONNECTING);
						NativeCaller.callback("PPPPMsgNotify", did, 0,
								table.connect(did, c.optString("user"), c.optString("password")));
					}
				});
			}
		};
		camera.setDaemon(true);
		camera.start();
	}

	/** The text of the file at url, or null when it cannot be had. */
	private static String fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				in.close();
				return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
			} finally {
				conn.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			return null;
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
