package vstc.QWCJS.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.DatabaseUtil;

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;

/**
 * The settings menu of one camera, started by CamerGridActivity, MoreSettingListViewActivity and
 * CameraAndNVSControlActivity (extras camera_name, cameraid, camera_pwd, camera_user, pppp_status
 * as a String, camera_type_link; MoreSettingListViewActivity also selectPosition): its name and
 * password, the screens of its parameters, and its deletion:
 * - Save sends the camerainforeceiver broadcast: option 2 (the full edit: database, lists, the
 *   account server, the camera's push user and a new session) while the camera is online,
 *   else option 5 (name and password, and a new session, e.g. after a wrong password).
 * - The menu opens the screens of the camera's Wi-Fi, users, alarm, mail, FTP, date and time, SD card
 *   and versions while it is online (pppp_status 2).
 * - Delete removes the camera from the account server ("deleteDevs") and the database, then
 *   sends com.setting.del (DID, backPosition) for the lists, which also end its session.
 */
public class SettingActivity extends GlobalActivity implements View.OnClickListener {

	/** Lets the camera list rerun its firmware check (CamerListViewActivity implements it). */
	public interface UpgradeListUpInterface {
		void upgradedata();
	}

	private static final String DEL_ACTION = "com.setting.del";
	/** The menu's entries and the screens they open, in the same order. */
	private static final int[] MENU = { R.id.setting_wifi, R.id.setting_user, R.id.setting_alarm,
			R.id.setting_mail, R.id.setting_ftp, R.id.setting_date, R.id.setting_sdcard, R.id.setting_other };
	private static final Class<?>[] SCREENS = { SettingWifiActivity.class, SettingUserActivity.class,
			SettingAlarmActivity.class, SettingMailActivity.class, SettingFtpActivity.class,
			SettingDateActivity.class, SettingSDCardActivity.class, OthersSettingActivity.class };
	private String did;
	private String status;
	private int position;
	private EditText et_name;
	private EditText et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		MyApplication.getInstance().addActivity(this);
		Intent it = getIntent();
		did = it.getStringExtra("cameraid");
		status = it.getStringExtra("pppp_status");
		position = it.getIntExtra("selectPosition", -1);
		((TextView) findViewById(R.id.setting_title)).setText(it.getStringExtra("camera_name"));
		et_name = (EditText) findViewById(R.id.setting_name);
		et_name.setText(it.getStringExtra("camera_name"));
		et_pwd = (EditText) findViewById(R.id.setting_pwd);
		et_pwd.setText(it.getStringExtra("camera_pwd"));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.setting_save).setOnClickListener(this);
		findViewById(R.id.setting_delete).setOnClickListener(this);
		for (int id : MENU) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.setting_save:
			save();
			break;
		case R.id.setting_delete:
			new AlertDialog.Builder(this).setMessage(R.string.setting_del_sure)
					.setPositiveButton(R.string.delete_camera, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delete();
						}
					}).setNegativeButton(R.string.str_cancel, null).show();
			break;
		default:
			for (int i = 0; i < MENU.length; i++) {
				if (MENU[i] == v.getId()) open(SCREENS[i]);
			}
			break;
		}
	}

	/** Opens a screen of the camera's parameters, which only a camera online can give. */
	private void open(Class<?> screen) {
		if (!"2".equals(status)) {
			Toast.makeText(getApplicationContext(), getString(R.string.device_not_on_line), Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(new Intent(this, screen).putExtra("cameraid", did).putExtra("camera_name",
				getIntent().getStringExtra("camera_name")));
	}

	private void save() {
		String name = et_name.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.input_camera_name), Toast.LENGTH_SHORT).show();
		} else if (pwd.length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.pwd_no_empty), Toast.LENGTH_SHORT).show();
		} else {
			Intent in = new Intent("object.ipcam.client.camerainforeceiver");
			in.setPackage(getPackageName());
			in.putExtra("camera_option", "2".equals(status) ? 2 : 5);
			in.putExtra("camera_old_id", did);
			in.putExtra("cameraid", did);
			in.putExtra("camera_name", name);
			in.putExtra("camera_user", "admin");
			in.putExtra("camera_pwd", pwd);
			sendBroadcast(in);
			finish();
		}
	}

	private void delete() {
		new Thread() {
			public void run() {
				String[] params = { "deleteDevs", LoginData.LOGIN_SUCESS_AUTHKEY_NEW, did };
				String result = WebData.sendHttpMessge("deleteDevs", params);
				boolean deleted = false;
				try {
					JSONObject obj = new JSONObject(result == null ? "" : result);
					deleted = obj.optInt("ret", -1) == 0 && obj.optInt("errcode", -1) == 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				delHandler.sendEmptyMessage(deleted ? 0 : 1);
			}
		}.start();
	}

	private Handler delHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				DatabaseUtil dbUtil = new DatabaseUtil(SettingActivity.this);
				dbUtil.open();
				dbUtil.deleteCameraFromDb(did);
				dbUtil.close();
				Intent in = new Intent(DEL_ACTION);
				in.putExtra("DID", did);
				in.putExtra("backPosition", position);
				sendBroadcast(in);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.setting_del_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
