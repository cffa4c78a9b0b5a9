package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's other settings (firmware and app versions), fed by
 * BridgeService.getCameraSystemData. Skeleton until the Camera settings issue.
 */
public class OthersSettingActivity extends Activity {

	public void CallBack_CameraStatusParams(String sysver, String appver, String oemid) {
	}
}
