package vstc.QWCJS.client;

/**
 * A camera's FTP settings, where it uploads its pictures (BridgeService.getFtpParams → CallBack_FtpParams);
 * the password is not shown.
 */
public class SettingFtpActivity extends SettingParamsActivity {

	@Override
	protected int title() {
		return R.string.setting_ftp;
	}

	@Override
	protected String slot() {
		return "SettingFtpActivity";
	}

	@Override
	protected void request() {
		bridgeService.getFtpParams(this, did, 8);
	}

	/** The result of setting a parameter; the screen sets none. */
	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_FtpParams(String did, String svr_ftp, String user,
			String pwd, String dir, int port, int mode, int upload_interval) {
		show(did, R.array.setting_ftp_labels, svr_ftp, port, user, dir, onOff(mode), upload_interval);
	}
}
