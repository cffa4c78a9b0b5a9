/*
 * Every accessor opens the same private preferences file by name on each call and reads or writes
 * one key. Callers therefore need only a Context and never hold an instance. Each write goes
 * through commit, so it is written before the call returns. The pack-name pair is a plain alias
 * over the string accessors, kept for the per-camera decoder kind.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. putString with a null value removes the key, so readers get their
 * default again.
 */
public class MySharedPreferenceUtil {
	private static final String NAME = "p2pipcam_settings";

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks until the file is written, so the value survives even if the process dies
		// right after this call.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/** Decoder kind per camera ("<did>_cameratype"). */
	public static void savePackName(Context context, String key, String value) {
		// Stored under the caller's key unchanged, so getPackName with the same key reads it back.
		putString(context, key, value);
	}

	public static String getPackName(Context context, String key, String defValue) {
		return getString(context, key, defValue);
	}
}
