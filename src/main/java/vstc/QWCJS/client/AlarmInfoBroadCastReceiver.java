package vstc.QWCJS.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by CamerGridActivity for "com.intent.ALARM" (extras camera_name and content, sent by
 * BridgeService for each camera alarm). What it shows is the Sensors issue's work.
 */
public class AlarmInfoBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
