package vstc.QWCJS.client;

import android.app.Activity;

/**
 * The settings menu of one camera, started by CamerGridActivity, MoreSettingListViewActivity and
 * CameraAndNVSControlActivity. Skeleton until the Camera settings issue.
 */
public class SettingActivity extends Activity {

	/** Lets the camera list rerun its firmware check (CamerListViewActivity implements it). */
	public interface UpgradeListUpInterface {
		void upgradedata();
	}
}
