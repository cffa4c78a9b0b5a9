package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's alarm settings, fed by BridgeService.getAlermParams. Skeleton until the Camera
 * settings issue.
 */
public class SettingAlarmActivity extends Activity {

	public void setPPPPMsgNotifyData(String did, int type, int param) {
	}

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
	}
}
