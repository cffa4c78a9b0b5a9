package vstc.QWCJS.client;

/**
 * A camera's users (BridgeService.getUserParams → CallBack_UserParams): the visitor, the operator and the
 * administrator; their passwords are not shown.
 */
public class SettingUserActivity extends SettingParamsActivity {

	@Override
	protected int title() {
		return R.string.setting_user;
	}

	@Override
	protected String slot() {
		return "SettingUserActivity";
	}

	@Override
	protected void request() {
		bridgeService.getUserParams(this, did, 5);
	}

	/** The camera's connection status; the camera lists show it. */
	public void setPPPPMsgNotifyData(String did, int type, int param) {
	}

	/** The result of setting a parameter; the screen sets none. */
	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_UserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		show(did, R.array.setting_user_labels, user1, user2, user3);
	}
}
