/*
 * Fetches and lists the alarm log of one camera. onCreate registers for log callbacks before
 * sending the request, so entries that arrive early are not lost. Each AlrmLogBack call builds a
 * row on the P2P thread and appends it on the main thread. onDestroy unregisters.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.AlarmInfoAdapter;
import object.p2pipcam.bean.AlarmInfoBean;
import vstc2.nativecaller.NativeCaller;

/**
 * Alarm and event log of a sensor-hub camera (extras cameraid, camera_name, camera_pwd), as the camera
 * keeps it: asked with get_alarmlog.cgi, each entry arrives through SensorAlrmLogBackInterface and
 * shows as an AlarmInfoAdapter row (what happened, from which sensor, when; watch opens live view).
 */
public class SensorAlrmLogActivity extends Activity implements BridgeService.SensorAlrmLogBackInterface,
		View.OnClickListener {
	private String did;
	/**
	 * Entries in arrival order; this list is shared with the adapter and changed only on the main
	 * thread.
	 */
	private List<AlarmInfoBean> alarms = new ArrayList<AlarmInfoBean>();
	private AlarmInfoAdapter adapter;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_log);
		did = getIntent().getStringExtra("cameraid");
		String pwd = getIntent().getStringExtra("camera_pwd");
		((TextView) findViewById(R.id.camera_title)).setText(getIntent().getStringExtra("camera_name"));
		findViewById(R.id.back).setOnClickListener(this);
		// A fifth of the screen width is passed to AlarmInfoAdapter.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		adapter = new AlarmInfoAdapter(this, alarms, width / 5);
		((ListView) findViewById(R.id.alarm_list)).setAdapter(adapter);
		BridgeService.setAlrmInfoInterface(this);
		// The same password, passed through encodeParam, is sent as both loginpas and pwd.
		NativeCaller.TransferMessage(did, "get_alarmlog.cgi?loginuse=admin&loginpas=" + encodeParam(pwd) + "&user=admin&pwd=" + encodeParam(pwd), 1);
	}

	/** One entry: time in seconds since 1970, actiontype an action code as AlarmInfoAdapter reads it. */
	@Override
	public void AlrmLogBack(String did, String alarmdvsname, int cmd, int armtype, int dvstype, int actiontype,
			int time, int nowCount, int nCount) {
		// The callback reaches this screen for any camera; entries from other cameras are dropped.
		if (!this.did.equals(did)) {
			return;
		}
		final AlarmInfoBean alarm = new AlarmInfoBean();
		alarm.setUid(did);
		try {
			// UTF-8 is a charset every Java platform supports, so the exception branch is never
			// reached in practice.
			alarm.setNickname(URLEncoder.encode(alarmdvsname, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		alarm.setDz(String.valueOf(actiontype));
		// Multiplying by 1000L keeps the math in long; 1,700,000,000 × 1000 as an int would
		// overflow. The result is formatted to the minute in the phone's time zone.
		alarm.setDate(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(time * 1000L)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				alarms.add(alarm);
				adapter.notifyDataSetChanged();
				// The first entry hides the empty-log placeholder.
				findViewById(R.id.no_alarm).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setAlrmInfoInterface(null);
	}
}
