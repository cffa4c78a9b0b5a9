package vstc.QWCJS.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by CamerGridActivity for "com.intent.ALARM" (extras uid, camera_name and content, sent by
 * BridgeService for each camera alarm) and "com.intent.sensoralrmtype" (extras uid, did: the name
 * the alarm came with, type: the action code, sent for a sensor hub's events): each becomes the local
 * alarm pop-up of MainActivity ("com.intent.localalarm": uid, did, sensorAlrmType, sensorinfo).
 * Sensor events show only while the user's push switch (startPush/open) is on, as camera alarms do.
 */
public class AlarmInfoBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent popup = new Intent("com.intent.localalarm");
		popup.putExtra("uid", intent.getStringExtra("uid"));
		if ("com.intent.sensoralrmtype".equals(intent.getAction())) {
			if (!context.getSharedPreferences("startPush", 0).getBoolean("open", true)) {
				return;
			}
			popup.putExtra("did", intent.getStringExtra("did"));
			popup.putExtra("sensorAlrmType", BridgeService.getDZ(context, intent.getStringExtra("type")));
			popup.putExtra("sensorinfo", intent.getStringExtra("did"));
		} else {
			popup.putExtra("did", intent.getStringExtra("camera_name"));
			popup.putExtra("sensorAlrmType", intent.getStringExtra("content"));
			popup.putExtra("sensorinfo", intent.getStringExtra("camera_name"));
		}
		context.sendBroadcast(popup);
	}
}
