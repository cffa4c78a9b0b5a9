package object.p2pipcam.utils;

import android.content.Context;

/** Ringtone helper that BridgeService creates; finished by the Sensors issue. */
public class RingtoneUtil {

	public RingtoneUtil(Context context) {
	}
}
