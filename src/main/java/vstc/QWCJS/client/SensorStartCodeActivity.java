/*
 * Sets up a pairing screen from its extras and sends the camera the request to learn a sensor. It
 * then waits for BridgeService to report the learnt sensor through CallBackReCodeMessage. That
 * callback, filtered by camera, hands its work to the handler, which asks for the sensor list
 * again and closes the screen. The code interface is registered before the request and cleared in
 * onDestroy.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import vstc2.nativecaller.NativeCaller;

/**
 * Pairs a new sensor of one type with a camera (extras type, did, pwd; request 2014): the camera is
 * asked to learn a sensor of that type (start_code.cgi) and reports the sensor it learnt through
 * SensorSetCodeInterface; the camera's list of sensors is then read again for the phone's copy, and
 * the screen closes with RESULT_OK.
 */
public class SensorStartCodeActivity extends Activity implements BridgeService.SensorSetCodeInterface,
		View.OnClickListener {
	/**
	 * TYPES, NAMES and ICONS are parallel by index: extra type "2" matches TYPES[2], so the screen
	 * shows NAMES[2] (infrared) and ICONS[2] (the PIR icon).
	 */
	private static final int[] TYPES = { 7, 1, 2, 3, 4 };
	private static final int[] NAMES = { R.string.sensor_type_remote, R.string.sensor_type_door,
			R.string.sensor_type_infrared, R.string.sensor_type_smoke, R.string.sensor_type_gas };
	private static final int[] ICONS = { R.drawable.sensor_controler_icon, R.drawable.sensor_door_icon,
			R.drawable.sensor_pir_icon, R.drawable.sensor_smoke_icon, R.drawable.sensor_gas_icon };
	private String did;
	private String pwd;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensor_start_code);
		String type = getIntent().getStringExtra("type");
		did = getIntent().getStringExtra("did");
		pwd = getIntent().getStringExtra("pwd");
		// The extra is compared as text; a null or unlisted type matches nothing and leaves the
		// layout's own name and picture, yet the request below is still sent.
		for (int i = 0; i < TYPES.length; i++) {
			if (String.valueOf(TYPES[i]).equals(type)) {
				((TextView) findViewById(R.id.sensor_name)).setText(NAMES[i]);
				((ImageView) findViewById(R.id.sensor_picture)).setBackgroundResource(ICONS[i]);
			}
		}
		findViewById(R.id.back).setOnClickListener(this);
		// The interface is registered before the request goes out, so the camera's reply has a
		// receiver.
		BridgeService.setCodeInterface(this);
		NativeCaller.TransferMessage(did, "start_code.cgi?sensortype=" + type + "&loginuse=admin&loginpas=" + encodeParam(pwd)
				+ "&user=admin&pwd=" + encodeParam(pwd), 1);
	}

	@Override
	public void CallBackReCodeMessage(String did, String name, int hcmd, int scmd, int linkpreset,
			int sensortype, int sensoraction, int channelbit, int s_id1, int s_id2, int s_id3) {
		// Replies from any other camera are ignored.
		if (!this.did.equals(did)) {
			return;
		}
		// The handler was made on the activity's thread, so the Toast, the list request and finish
		// run there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SensorStartCodeActivity.this, R.string.sensor_code, Toast.LENGTH_SHORT).show();
				// The list request is only sent; this screen finishes without waiting for its
				// reply.
				NativeCaller.TransferMessage(SensorStartCodeActivity.this.did, "get_sensorlist.cgi?loginuse=admin&loginpas="
						+ encodeParam(pwd) + "&user=admin&pwd=" + encodeParam(pwd), 1);
				// Only a learnt sensor gives RESULT_OK; leaving by back finishes without a result,
				// which the caller sees as canceled.
				setResult(RESULT_OK);
				finish();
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
		// Cleared so the service stops calling this finished screen.
		BridgeService.setCodeInterface(null);
	}
}
