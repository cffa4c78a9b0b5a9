package vstc.QWCJS.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A camera's clock (BridgeService.getDateParams → CallBack_DatetimeParams): its time (seconds since 1970)
 * shown in its time zone (seconds east of UTC), and whether it sets itself from a time server.
 */
public class SettingDateActivity extends SettingParamsActivity {

	@Override
	protected int title() {
		return R.string.setting_date;
	}

	@Override
	protected String slot() {
		return "SettingDateActivity";
	}

	@Override
	protected void request() {
		bridgeService.getDateParams(this, did, 22);// the clock, as the live view asks for it
	}

	/** The result of setting a parameter; the screen sets none. */
	public void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
	}

	public void CallBack_DatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
		String zone = String.format(Locale.US, "GMT%c%02d:%02d", tz < 0 ? '-' : '+', Math.abs(tz) / 3600,
				Math.abs(tz) % 3600 / 60);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		time.setTimeZone(TimeZone.getTimeZone(zone));
		show(did, R.array.setting_date_labels, time.format(new Date(now * 1000L)), zone, onOff(ntp_enable), ntp_svr);
	}
}
