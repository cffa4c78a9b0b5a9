package object.p2pipcam.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide camera lists. listItems holds one map per camera with the keys cameraid,
 * camera_name, camera_user, camera_pwd, camera_type_link (String), camera_source (String),
 * pppp_status, sd_picture and sd_video (Integer). serviceData holds the account server's copy
 * (cameraid, camera_name, camera_pwd, camera_push).
 */
public class LocalCameraData {

	public static ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> serviceData = new ArrayList<Map<String, Object>>();
	/** Third-party sign-in data (key "OpenId"); empty after an account sign-in. */
	public static Map<String, String> ThirdLoginMap = new HashMap<String, String>();
	public static boolean whetherNeedChange = false;

	/** Adds a camera unless its did is listed already; its status starts unknown (-1). */
	public static synchronized void AddCamera(String name, String did, String user, String pwd,
			String linktype, String source) {
		if (getCamera(did) != null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_name", name);
		map.put("cameraid", did);
		map.put("camera_user", user);
		map.put("camera_pwd", pwd);
		map.put("camera_type_link", linktype);
		map.put("camera_source", source);
		map.put("pppp_status", -1);
		map.put("sd_picture", 0);
		map.put("sd_video", 0);
		listItems.add(map);
	}

	public static synchronized void updateCameraInfo(String did, String name, String pwd) {
		Map<String, Object> map = getCamera(did);
		if (map != null) {
			map.put("camera_name", name);
			map.put("camera_pwd", pwd);
		}
	}

	public static synchronized void delCamera(String did) {
		Map<String, Object> map = getCamera(did);
		if (map != null) {
			listItems.remove(map);
		}
	}

	public static synchronized void upDateCameraStatus(String did, int status) {
		put(did, "pppp_status", status);
	}

	public static synchronized void upDateCameraDeviceTypeLink(String did, String type) {
		put(did, "camera_type_link", type);
	}

	public static synchronized void upDateCameraPictureNumber(String did, int number) {
		put(did, "sd_picture", number);
	}

	public static synchronized void upDateCameraVideoNumber(String did, int number) {
		put(did, "sd_video", number);
	}

	/** The camera's pppp_status, or -1 for a did that is not listed. */
	public static synchronized int getCameraStatus(String did) {
		Map<String, Object> map = getCamera(did);
		return map == null ? -1 : (Integer) map.get("pppp_status");
	}

	public static synchronized String getCameraPwd(String did) {
		Map<String, Object> map = getCamera(did);
		return map == null ? null : (String) map.get("camera_pwd");
	}

	/** True when the did is NOT listed yet. */
	public static synchronized boolean CheckCameraInfo(String did) {
		return getCamera(did) == null;
	}

	/** True when a camera already has this name. */
	public static synchronized boolean getCameraSameName(String name) {
		for (Map<String, Object> map : listItems) {
			if (name != null && name.equals(map.get("camera_name"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cameras that take sensors (camera_type_link "1"): 0 when there is none, 2 when there is
	 * exactly one (getLinkCameraInfo gives it), 1 when there are several to choose from.
	 */
	public static synchronized int getCameraSensorType() {
		int count = 0;
		for (Map<String, Object> map : listItems) {
			if ("1".equals(map.get("camera_type_link"))) {
				count++;
			}
		}
		return count == 0 ? 0 : count == 1 ? 2 : 1;
	}

	/** The first camera that takes sensors, or null. */
	public static synchronized Map<String, Object> getLinkCameraInfo() {
		for (Map<String, Object> map : listItems) {
			if ("1".equals(map.get("camera_type_link"))) {
				return map;
			}
		}
		return null;
	}

	private static void put(String did, String key, Object value) {
		Map<String, Object> map = getCamera(did);
		if (map != null) {
			map.put(key, value);
		}
	}

	private static Map<String, Object> getCamera(String did) {
		for (Map<String, Object> map : listItems) {
			if (did != null && did.equals(map.get("cameraid"))) {
				return map;
			}
		}
		return null;
	}
}
