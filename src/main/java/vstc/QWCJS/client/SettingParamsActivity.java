package vstc.QWCJS.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import vstc.vscam.catcherror.MyApplication;

/**
 * What the screens of one camera's settings share (SettingWifiActivity, SettingUserActivity, ...): started
 * from SettingActivity's menu with the camera's cameraid and camera_name, each binds BridgeService, asks the
 * camera for its parameters through the request that names the screen, and shows what its callback
 * delivers, as rows of a label and a value (layout setting_params). The values are shown, not set: setting
 * one needs a NativeCaller call that the app does not make.
 */
public abstract class SettingParamsActivity extends GlobalActivity {

	protected String did;
	protected BridgeService bridgeService;
	private LinearLayout list;
	/** The callbacks come on the P2P library's thread; the rows are added on this one. */
	private Handler rowHandler = new Handler();

	/** The screen's name (a string resource). */
	protected abstract int title();

	/** Asks the camera for the screen's parameters; the service is bound. */
	protected abstract void request();

	/** The name BridgeService.unbindSetNull clears the screen's slot by. */
	protected abstract String slot();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_params);
		MyApplication.getInstance().addActivity(this);
		did = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.setting_params_title)).setText(getString(R.string.setting_params_title,
				getIntent().getStringExtra("camera_name"), getString(title())));
		list = (LinearLayout) findViewById(R.id.setting_params_list);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindService(new Intent(this, BridgeService.class), conn, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			request();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bridgeService != null) {
			bridgeService.unbindSetNull(slot());
		}
		unbindService(conn);
	}

	/** Shows the labels of the array resource with these values, in order, when they are of this camera. */
	protected void show(String from, final int labels, final Object... values) {
		if (!did.equals(from)) return;
		rowHandler.post(new Runnable() {
			@Override
			public void run() {
				String[] names = getResources().getStringArray(labels);
				for (int i = 0; i < values.length; i++) {
					row(names[i], String.valueOf(values[i]));
				}
			}
		});
	}

	/** Shows one row when it is of this camera. */
	protected void show(String from, final String label, final String value) {
		if (!did.equals(from)) return;
		rowHandler.post(new Runnable() {
			@Override
			public void run() {
				row(label, value);
			}
		});
	}

	private void row(String label, String value) {
		View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, list, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(label);
		((TextView) row.findViewById(android.R.id.text2)).setText(value);
		list.addView(row);
	}

	/** On or off, for a flag. */
	protected String onOff(int flag) {
		return getString(flag != 0 ? R.string.setting_on : R.string.setting_off);
	}
}
