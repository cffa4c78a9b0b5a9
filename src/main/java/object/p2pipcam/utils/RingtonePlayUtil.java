package object.p2pipcam.utils;

import android.content.Context;

/**
 * Plays the alarm ringtone. Finished by the Sensors issue; for now it only holds the members
 * BridgeService calls and plays nothing.
 */
public class RingtonePlayUtil {
	private static RingtonePlayUtil instance;

	private RingtonePlayUtil(Context context) {
	}

	public static synchronized RingtonePlayUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RingtonePlayUtil(context);
		}
		return instance;
	}

	public void setLoop(boolean loop) {
	}

	/** mode 0 and 1: the looping alert ways, 3: any other. */
	public void playRingtone(String path, int mode) {
	}

	public void releasePlayRingtone() {
	}
}
