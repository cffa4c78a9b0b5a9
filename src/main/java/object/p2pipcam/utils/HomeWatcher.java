package object.p2pipcam.utils;

import android.content.Context;

/**
 * Watches the Home key and opens the lock screen. Finished by the Screen lock issue; for now it
 * only holds the members its callers use and watches nothing.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
	}

	public void startWatch() {
	}

	public void stopWatch() {
	}

	public static void startLockActivity(Context context) {
	}
}
