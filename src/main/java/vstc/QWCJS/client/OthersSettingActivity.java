package vstc.QWCJS.client;

/**
 * A camera's versions (BridgeService.getCameraSystemData type 13 → CallBack_CameraStatusParams): its
 * firmware, its own app and its maker's id. The callback names no camera: it is the one this screen asked.
 */
public class OthersSettingActivity extends SettingParamsActivity {

	@Override
	protected int title() {
		return R.string.setting_other;
	}

	@Override
	protected String slot() {
		return "othersSettingActivity";
	}

	@Override
	protected void request() {
		bridgeService.getCameraSystemData(this, did, 13);
	}

	public void CallBack_CameraStatusParams(String sysver, String appver, String oemid) {
		show(did, R.array.setting_other_labels, sysver, appver, oemid);
	}
}
