package object.p2pipcam.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vstc2.nativecaller.NativeCaller;

/**
 * Cameras found by the LAN search (BridgeService.SearchResult adds them). localCameraIp holds
 * one HashMap per camera: cameraid, camera_addr, camera_port, and the check state camera_type
 * and camera_new (both 0 until AddCameraByLocalNet has checked the camera).
 */
public class LANCamera {

	public static List<String> localCamera = new CopyOnWriteArrayList<String>();
	public static List<Map<String, Object>> localCameraIp = new CopyOnWriteArrayList<Map<String, Object>>();

	public static void startSearchLANCamera() {
		NativeCaller.StartSearch();
	}

	public static void stopSearchLanCamera() {
		NativeCaller.StopSearch();
	}

	/** How long the search for the card screen (CardActivity) runs, in ms. */
	public static final int SEARCH_TIME = 3000;

	/** Ends the search; the cameras it found that are not listed yet, for CardActivity's "listobj". */
	public static ArrayList<Map<String, Object>> stopSearchUnlisted() {
		stopSearchLanCamera();
		ArrayList<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : localCameraIp) {
			if (LocalCameraData.CheckCameraInfo((String) map.get("cameraid"))) {
				found.add(map);
			}
		}
		cleanIp();
		return found;
	}

	public static synchronized void add(String did) {
		if (!localCamera.contains(did)) {
			localCamera.add(did);
		}
	}

	public static synchronized void addIp(String did, String ip, int port) {
		for (Map<String, Object> map : localCameraIp) {
			if (did.equals(map.get("cameraid"))) {
				map.put("camera_addr", ip);
				map.put("camera_port", port);
				return;
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cameraid", did);
		map.put("camera_addr", ip);
		map.put("camera_port", port);
		map.put("camera_type", 0);
		map.put("camera_new", 0);
		localCameraIp.add(map);
	}

	public static synchronized void cleanIp() {
		localCamera.clear();
		localCameraIp.clear();
	}
}
