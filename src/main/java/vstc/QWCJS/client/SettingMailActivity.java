package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's mail settings, fed by BridgeService.getMailParams. Skeleton until the Camera
 * settings issue.
 */
public class SettingMailActivity extends Activity {

	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_MailParams(String did, String svr, int port,
			String user, String pwd, int ssl, String sender, String receiver1,
			String receiver2, String receiver3, String receiver4) {
	}
}
