package object.p2pipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import vstc.QWCJS.client.R;

/**
 * The alarm alert settings: the chosen alert way (one of alertWayArrayName) and the ringtone.
 * The constructor loads them into the static fields that BridgeService reads.
 */
public class SettingData {
	private static final String PREFS = "setting_data";
	private static final String KEY_ALERT_WAY = "alert_way";
	private static final String KEY_RINGTONE = "ringtone_path";

	public static String[] alertWayArrayName;
	public static String alertWay;
	public static String ringtonePath;

	public SettingData(Context context) {
		alertWayArrayName = context.getResources().getStringArray(R.array.alert_way_array_name);
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		alertWay = sp.getString(KEY_ALERT_WAY, alertWayArrayName[0]);
		Uri def = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtonePath = sp.getString(KEY_RINGTONE, def == null ? null : def.toString());
	}
}
