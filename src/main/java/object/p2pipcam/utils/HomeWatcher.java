/*
 * Turns the system's close-system-dialogs broadcast into listener calls. startWatch registers one
 * receiver on the given context, stopWatch removes it, and the broadcast's reason extra picks
 * which callback runs. startLockActivity is a separate static helper that launches the lock
 * screen.
 */
package object.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import vstc.QWCJS.client.LockDrawActivity;

/**
 * Watches the Home key through the system's close-system-dialogs broadcast, and opens the lock
 * screen.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	private OnHomePressedListener listener;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts with no reason extra, or that arrive before a listener is set, are
			// ignored. Reasons other than the two below are dropped as well.
			if (listener == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				listener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				listener.onHomeLongPressed();
			}
		}
	};
	/**
	 * Guards registration. Repeated startWatch calls register the receiver only once, and
	 * stopWatch never unregisters a receiver that is not registered, which Android rejects with an
	 * exception.
	 */
	private boolean watching;

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		if (!watching) {
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			watching = true;
		}
	}

	public void stopWatch() {
		if (watching) {
			context.unregisterReceiver(receiver);
			watching = false;
		}
	}

	/** Opens the lock screen in unlock mode (lock=2), unless it is the lock screen that resumes. */
	public static void startLockActivity(Context context) {
		if (context instanceof LockDrawActivity) {
			return;
		}
		Intent intent = new Intent(context, LockDrawActivity.class);
		intent.putExtra("lock", 2);
		context.startActivity(intent);
	}
}
