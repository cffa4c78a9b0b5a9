package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's FTP settings, fed by BridgeService.getFtpParams. Skeleton until the Camera
 * settings issue.
 */
public class SettingFtpActivity extends Activity {

	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_FtpParams(String did, String svr_ftp, String user,
			String pwd, String dir, int port, int mode, int upload_interval) {
	}
}
