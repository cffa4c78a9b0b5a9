package vstc.QWCJS.client;

/**
 * A camera's mail settings, where it mails its alarms (BridgeService.getMailParams → CallBack_MailParams);
 * the password is not shown.
 */
public class SettingMailActivity extends SettingParamsActivity {

	@Override
	protected int title() {
		return R.string.setting_mail;
	}

	@Override
	protected String slot() {
		return "SettingMailActivity";
	}

	@Override
	protected void request() {
		bridgeService.getMailParams(this, did, 7);
	}

	/** The result of setting a parameter; the screen sets none. */
	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_MailParams(String did, String svr, int port,
			String user, String pwd, int ssl, String sender, String receiver1,
			String receiver2, String receiver3, String receiver4) {
		StringBuilder receivers = new StringBuilder();
		for (String r : new String[] { receiver1, receiver2, receiver3, receiver4 }) {
			if (r != null && r.length() > 0) receivers.append(receivers.length() > 0 ? ", " : "").append(r);
		}
		show(did, R.array.setting_mail_labels, svr, port, user, onOff(ssl), sender, receivers);
	}
}
