package vstc.QWCJS.client;

/**
 * A camera's Wi-Fi: the network it uses (BridgeService.getWifiParams → CallBack_WifiParams) and the
 * networks it finds nearby (getScanWifiParams → CallBack_WifiScanResult, one call a network).
 */
public class SettingWifiActivity extends SettingParamsActivity {

	private boolean scanShown;

	@Override
	protected int title() {
		return R.string.setting_wifi;
	}

	@Override
	protected String slot() {
		return "SettingWifiActivity";
	}

	@Override
	protected void request() {
		bridgeService.getWifiParams(this, did, 3);// the network it uses
		bridgeService.getScanWifiParams(did, 9);// the networks it finds
	}

	/** The camera's connection status; the camera lists show it. */
	public void setPPPPMsgNotifyData(String did, int type, int param) {
	}

	/** The result of setting a parameter; the screen sets none. */
	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_WifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		show(did, R.array.setting_wifi_labels, onOff(enable), ssid, channel, security(authtype));
	}

	public void CallBack_WifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel, int bEnd) {
		if (!scanShown) {
			scanShown = true;
			show(did, getString(R.string.setting_wifi_scan), "");
		}
		show(did, ssid, getString(R.string.setting_wifi_ap, security(security), dbm0));
	}

	private String security(int type) {
		String[] names = getResources().getStringArray(R.array.setting_wifi_security);
		return type >= 0 && type < names.length ? names[type] : String.valueOf(type);
	}
}
