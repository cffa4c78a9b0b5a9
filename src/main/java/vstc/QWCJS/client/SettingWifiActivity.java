package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's Wi-Fi settings, fed by BridgeService.getWifiParams. Skeleton until the Camera
 * settings issue.
 */
public class SettingWifiActivity extends Activity {

	public void setPPPPMsgNotifyData(String did, int type, int param) {
	}

	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_WifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
	}

	public void CallBack_WifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel, int bEnd) {
	}
}
