package object.p2pipcam.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.bean.DoorBean;

/** Door sensors per camera did, each known by its tag (the three sensor ids joined). */
public class SensorDoorData {

	public static Map<String, ArrayList<DoorBean>> sensordoorItems = new HashMap<String, ArrayList<DoorBean>>();

	/** Adds the door sensor, or replaces the one with the same tag. */
	public static synchronized void AddSensor(String did, DoorBean door) {
		ArrayList<DoorBean> list = sensordoorItems.get(did);
		if (list == null) {
			list = new ArrayList<DoorBean>();
			sensordoorItems.put(did, list);
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSensoridTag().equals(door.getSensoridTag())) {
				list.set(i, door);
				return;
			}
		}
		list.add(door);
	}

	public static synchronized void ChangeDoorOpenCloseStatus(String did, String sensorTag, int status) {
		ArrayList<DoorBean> list = sensordoorItems.get(did);
		if (list == null) {
			return;
		}
		for (DoorBean door : list) {
			if (door.getSensoridTag().equals(sensorTag)) {
				door.setStatus(status);
			}
		}
	}

	/** The door sensors of did, or null when it has none. */
	public static synchronized ArrayList<DoorBean> getSensorDoorBeanList(String did) {
		return sensordoorItems.get(did);
	}
}
