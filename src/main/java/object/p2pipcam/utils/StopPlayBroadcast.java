package object.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives "android.broadcast.stopplay" from the alarm notification's stop button: the ringtone stops. */
public class StopPlayBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		RingtonePlayUtil.getInstance(context).releasePlayRingtone();
	}
}
