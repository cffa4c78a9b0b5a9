package vstc2.nativecaller;

import org.json.JSONException;
import org.json.JSONObject;

/** What a stand-in camera holds now, as a test looks into a device: a parameter group of its row, its live session. */
public class CameraState {

	/** A copy of the camera's parameter group (empty when it has none). */
	public static JSONObject params(String did, String group) throws JSONException {
		CameraTable table = CameraTable.get();
		synchronized (table) {
			JSONObject params = table.camera(did).optJSONObject("params");
			JSONObject g = params == null ? null : params.optJSONObject(group);
			return new JSONObject(g == null ? "{}" : g.toString());
		}
	}

	public static boolean streaming(String did) {
		return session(did) != null;
	}

	public static boolean listening(String did) {
		return session(did) != null && session(did).listen;
	}

	public static boolean talking(String did) {
		return session(did) != null && session(did).talk;
	}

	/** Bytes of the phone's talk the camera has played in its live session. */
	public static long heard(String did) {
		return session(did) == null ? 0 : session(did).heard;
	}

	/** Whether the camera plays a recording of its SD card. */
	public static boolean playing(String did) {
		synchronized (SdCard.class) {
			return SdCard.playing.containsKey(did);
		}
	}

	private static LiveCamera.Session session(String did) {
		synchronized (LiveCamera.class) {
			return LiveCamera.sessions.get(did);
		}
	}
}
