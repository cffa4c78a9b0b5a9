package vstc.QWCJS.client;

import vstc2.nativecaller.NativeCaller;

/**
 * A camera's SD card and its recording (PPPPGetSystemParams type 4 → BridgeService.CallBack_RecordSchParams
 * → SDCardInterface.callBackRecordSchParams): the card's state, its size and free space, and how the camera
 * records to it; the week's schedule is not shown.
 */
public class SettingSDCardActivity extends SettingParamsActivity implements BridgeService.SDCardInterface {

	@Override
	protected int title() {
		return R.string.setting_sdcard;
	}

	@Override
	protected String slot() {
		return "SettingSDCardActivity";
	}

	@Override
	protected void request() {
		BridgeService.setSDCardInterface(this);
		NativeCaller.PPPPGetSystemParams(did, 4);// the card, as the live view asks for it
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setSDCardInterface(null);
	}

	@Override
	public void callBackRecordSchParams(String did,
			int record_cover_enable, int record_timer, int record_size, int record_chnl,
			int record_time_enable, int record_schedule_sun_0, int record_schedule_sun_1,
			int record_schedule_sun_2, int record_schedule_mon_0, int record_schedule_mon_1,
			int record_schedule_mon_2, int record_schedule_tue_0, int record_schedule_tue_1,
			int record_schedule_tue_2, int record_schedule_wed_0, int record_schedule_wed_1,
			int record_schedule_wed_2, int record_schedule_thu_0, int record_schedule_thu_1,
			int record_schedule_thu_2, int record_schedule_fri_0, int record_schedule_fri_1,
			int record_schedule_fri_2, int record_schedule_sat_0, int record_schedule_sat_1,
			int record_schedule_sat_2, int record_sd_status, int sdtotal, int sdfree) {
		// the card's states as the live view names them: 1 inserted, 2 recording, else none
		String state = getString(record_sd_status == 1 ? R.string.sdcard_inserted
				: record_sd_status == 2 ? R.string.sdcard_video : R.string.sdcard_status_info);
		show(did, R.array.setting_sdcard_labels, state, sdtotal, sdfree, onOff(record_cover_enable), record_timer,
				onOff(record_time_enable));
	}

	/** The result of setting a parameter; the screen sets none. */
	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int resultPbuf) {
	}
}
