/*
 * Stores traffic counters, the month they belong to and per-camera remarks in the private
 * preferences file flow_data. Every getter reads through prefs, and every setter writes one value
 * and commits it. The four float counters share getFloat and putFloat, which default to 0 and
 * narrow double to float.
 */
package object.p2pipcam.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Traffic counters in MB (mobile "3g" and Wi-Fi, the current total and the month's), the month
 * they belong to (1-12), and each camera's remark.
 */
public class SharedFlowData {
	private static final String PREFS = "flow_data";

	/**
	 * Each call looks the file up again by name, and the platform caches the instance for that
	 * name.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static float getFloat(Context context, String key) {
		return prefs(context).getFloat(key, 0f);
	}

	/**
	 * Narrowing to float keeps about seven significant digits; for example, 1234.56789 is stored
	 * as about 1234.5679.
	 */
	private static void putFloat(Context context, String key, double value) {
		// commit writes before it returns and reports success as a boolean, which is not used
		// here.
		prefs(context).edit().putFloat(key, (float) value).commit();
	}

	public static float getSharedPreference3gFlowData(Context context) {
		return getFloat(context, "3g_flow");
	}

	public static void setSharedPreference3gFlowData(double flow, Context context) {
		putFloat(context, "3g_flow", flow);
	}

	public static float getSharedPreferencewifiFlowData(Context context) {
		return getFloat(context, "wifi_flow");
	}

	public static void setSharedPreferencewifiFlowData(double flow, Context context) {
		putFloat(context, "wifi_flow", flow);
	}

	public static float getSharedPreference3gMonthFlowData(Context context) {
		return getFloat(context, "3g_month_flow");
	}

	public static void setSharedPreference3gMonthFlowData(double flow, Context context) {
		putFloat(context, "3g_month_flow", flow);
	}

	public static float getSharedPreferencewifiMonthFlowData(Context context) {
		return getFloat(context, "wifi_month_flow");
	}

	public static void setSharedPreferencewifiMonthFlowData(double flow, Context context) {
		putFloat(context, "wifi_month_flow", flow);
	}

	/** The month the counters belong to, 0 before the first count. */
	public static int getSharedPreferenceMonthDateData(Context context) {
		return prefs(context).getInt("month", 0);
	}

	public static void setSharedPreferenceMonthDateData(int month, Context context) {
		prefs(context).edit().putInt("month", month).commit();
	}

	public static String getCameraRemarkInfo(String did, Context context) {
		// The key is the did followed by _remark, in the same file as the counters; the result is
		// null when no remark is stored.
		return prefs(context).getString(did + "_remark", null);
	}

	public static void setCameraRemarkInfo(String did, String remark, Context context) {
		prefs(context).edit().putString(did + "_remark", remark).commit();
	}
}
