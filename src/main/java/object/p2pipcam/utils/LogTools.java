package object.p2pipcam.utils;

import android.util.Log;

/**
 * Log wrapper used throughout the app: logW writes a warning, LogWe an error-level line.
 */
public class LogTools {
	private static final String TAG = "p2pipcam";

	public static void logW(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void LogWe(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
