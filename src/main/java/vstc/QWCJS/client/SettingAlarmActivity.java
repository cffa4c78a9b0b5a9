package vstc.QWCJS.client;

/**
 * A camera's alarm settings (BridgeService.getAlermParams → CallBack_AlarmParams): what raises an alarm and
 * what the camera does then; the week's schedule and defence plans are not shown.
 */
public class SettingAlarmActivity extends SettingParamsActivity {

	@Override
	protected int title() {
		return R.string.setting_alarm;
	}

	@Override
	protected String slot() {
		return "SettingAlarmActivity";
	}

	@Override
	protected void request() {
		bridgeService.getAlermParams(this, did, 6);
	}

	/** The camera's connection status; the camera lists show it. */
	public void setPPPPMsgNotifyData(String did, int type, int param) {
	}

	/** The result of setting a parameter; the screen sets none. */
	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_AlarmParams(String did,
			int alarm_audio, int motion_armed, int motion_sensitivity, int input_armed,
			int ioin_level, int iolinkage, int ioout_level, int alarmpresetsit, int mail,
			int snapshot, int record, int upload_interval, int schedule_enable,
			int schedule_sun_0, int schedule_sun_1, int schedule_sun_2, int schedule_mon_0,
			int schedule_mon_1, int schedule_mon_2, int schedule_tue_0, int schedule_tue_1,
			int schedule_tue_2, int schedule_wed_0, int schedule_wed_1, int schedule_wed_2,
			int schedule_thu_0, int schedule_thu_1, int schedule_thu_2, int schedule_fri_0,
			int schedule_fri_1, int schedule_fri_2, int schedule_sat_0, int schedule_sat_1,
			int schedule_sat_2, int defense_plan1, int defense_plan2, int defense_plan3,
			int defense_plan4, int defense_plan5, int defense_plan6, int defense_plan7,
			int defense_plan8, int defense_plan9, int defense_plan10, int defense_plan11,
			int defense_plan12, int defense_plan13, int defense_plan14, int defense_plan15,
			int defense_plan16, int defense_plan17, int defense_plan18, int defense_plan19,
			int defense_plan20, int defense_plan21) {
		show(did, R.array.setting_alarm_labels, onOff(alarm_audio), onOff(motion_armed), motion_sensitivity,
				onOff(input_armed), ioin_level, onOff(iolinkage), ioout_level, alarmpresetsit, onOff(mail),
				onOff(snapshot), onOff(record), upload_interval, onOff(schedule_enable));
	}
}
