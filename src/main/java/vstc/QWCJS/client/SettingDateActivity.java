package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's date and time settings, fed by BridgeService.getDateParams. Skeleton until the
 * Camera settings issue.
 */
public class SettingDateActivity extends Activity {

	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_DatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
	}
}
