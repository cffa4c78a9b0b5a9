package object.p2pipcam.utils;

import android.content.Context;

/** Ringtone helper that BridgeService creates and keeps; nothing calls it (RingtonePlayUtil plays the alarms). */
public class RingtoneUtil {

	public RingtoneUtil(Context context) {
	}
}
