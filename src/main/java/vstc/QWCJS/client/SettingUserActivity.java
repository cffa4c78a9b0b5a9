package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's user settings, fed by BridgeService.getUserParams. Skeleton until the Camera
 * settings issue.
 */
public class SettingUserActivity extends Activity {

	public void setPPPPMsgNotifyData(String did, int type, int param) {
	}

	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_UserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
	}
}
