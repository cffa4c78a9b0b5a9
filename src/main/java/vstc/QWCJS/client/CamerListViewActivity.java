/*
 * Shows the camera list as a tab, opens a camera's alarm log when its row is tapped, and checks
 * the listed cameras for newer firmware. One second after onCreate, checkedUpgrade calls initData.
 * If the last check is more than 10 s old, initData asks BridgeService for each camera's system
 * data; otherwise it reloads the rows that the last check stored. CallBack_CameraStatusParams
 * passes a camera's version through upgreadHandler to a five-thread pool, where GetFirmwareData
 * queries the web service. A differing server version is added to frmwares on the main thread,
 * shows the tip and is saved as a row under nowTime; the tip opens OneUpgradeFirmwareActivity with
 * frmwares, and a com.uptopupgrade broadcast replaces that list.
 */
package vstc.QWCJS.client;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import object.p2pipcam.adapter.CameralistviewAdapter;
import object.p2pipcam.bean.FrimwareUpgradeInfo;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.HomeWatcher;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;

public class CamerListViewActivity extends ActivityGroup implements
		AdapterView.OnItemClickListener, SettingActivity.UpgradeListUpInterface {
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	private DatabaseUtil dbUtil = null;
	private String stauts;
	private ListView listview;
	private Context cx;
	private CameralistviewAdapter adapter;
	private int wh;
	private String did;
	private BridgeService bridgeService;
	private String oemID;
	/**
	 * Runs the GetFirmwareData lookups, so at most five web requests are in flight and any further
	 * cameras wait in the pool's queue.
	 */
	private ExecutorService upgradeFirmware = Executors.newFixedThreadPool(5);
	private FrimwareUpgradeInfo frmware;
	UpTopUpgradeReceiver upTopUpgradeReceiver;
	/**
	 * Cameras found to need an upgrade; rebuilt by initData, added to by GetFirmwareData, replaced
	 * by UpTopUpgradeReceiver, and sent whole to OneUpgradeFirmwareActivity.
	 */
	private ArrayList<FrimwareUpgradeInfo> frmwares = new ArrayList<FrimwareUpgradeInfo>();
	/**
	 * Only the first camera found needing an upgrade posts the show-tip message; later finds only
	 * store their records. Nothing in this class sets it back to true. It and frmwares are used on
	 * the main thread only.
	 */
	private boolean isFristCamera = true;
	private String user;
	private String name;
	private String pwd;
	private TextView tvUpgreadTip;
	/**
	 * Time of the previous check as stored under the account name; when none is stored it reads
	 * 1000, so the first initData always takes the network path, because the current time minus
	 * 1000 is far above 10000.
	 */
	private long UpgradeCheckTime;
	private Map<String, String> map;
	private TextView tv_back;
	private String language;
	/**
	 * Stays 0 until the first network check in this activity's life, because the cached path never
	 * sets it.
	 */
	private long nowTime;
	private String deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("info", "CamerListViewActivity oncrate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_listview);
		cx = this;
		MyApplication.getInstance().addActivity(this);
		dbUtil = new DatabaseUtil(this);
		// the phone's language, which each firmware lookup sends
		language = getResources().getConfiguration().locale.getLanguage();
		Intent service = new Intent(this, BridgeService.class);
		getApplicationContext().bindService(service, conn,
				Context.BIND_AUTO_CREATE);
		findView();
		upTopUpgradeReceiver = new UpTopUpgradeReceiver();
		registerReceiver(upTopUpgradeReceiver, new IntentFilter("com.uptopupgrade"));
		// Waits one second off the main thread, then posts to checkedUpgrade, leaving time for the
		// bind above to deliver bridgeService; if it has not arrived, initData sends no requests
		// on that round.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					checkedUpgrade.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The lock screen is shown on a resume only when the start_home flag is true and a lock
		// password is stored.
		if (MySharedPreferenceUtil.getBoolean(this, "start_home",
				false) == true) {
			if (MySharedPreferenceUtil.getString(this, "lock_pwd",
					null) != null) {
				HomeWatcher.startLockActivity(this);
			}
		}
		adapter.notifyDataSetChanged();
		// on this SDK a list out of the window misses that notice: lay it out again as the tab shows
		listview.requestLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bridgeService != null) {
			bridgeService.unbindSetNull("CamerListViewActivity");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(upTopUpgradeReceiver);
	}

	private void getData() {

	}

	private void findView() {

		listview = (ListView) findViewById(R.id.camera_listview);
		listview.setOnItemClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.GONE);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.GONE);
		tvUpgreadTip = (TextView) findViewById(R.id.tv_firmware_upgread_tip1);
		tvUpgreadTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CamerListViewActivity.this,
						OneUpgradeFirmwareActivity.class);
				intent.putParcelableArrayListExtra("firmware", frmwares);
				// the rows' checkid: the time of the last check, kept under the account name
				intent.putExtra("time", MySharedPreferenceUtil.getLong(cx, MySharedPreferenceUtil.getString(cx, "accountname", "vstarcam"), 1000));
				startActivityForResult(intent, 1209);
			}
		});

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Shorter screen side in either orientation; for 1080 by 1920 it is 1080, and the adapter
		// is given 1080 / 5 = 216.
		wh = width > height ? height : width;
		adapter = new CameralistviewAdapter(this, wh / 5);
		listview.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.i("info", "cameraListView position:" + position);
		// The tapped position is used directly as an index into LocalCameraData.listItems, so the
		// list rows must stay in that list's order.
		Map<String, Object> mapItem = LocalCameraData.listItems.get(position);
		int sta = (Integer) mapItem.get("pppp_status");
		String cameraName = (String) mapItem.get("camera_name");
		String cameraDid = (String) mapItem.get("cameraid");
		String user = (String) mapItem.get("camera_user");
		String pwd = (String) mapItem.get("camera_pwd");
		// pppp_status must hold an Integer for the cast above, and camera_type_link must be a
		// numeric string or parseInt below throws.
		String deviceType = (String) mapItem.get("camera_type_link");

		Intent intentVid;

		// link type 0 is a plain camera, anything else a sensor device
		if (Integer.parseInt(deviceType) == 0) {
			intentVid = new Intent(this, AlarmLogActivity.class);
		} else {
			intentVid = new Intent(this, SensorAlrmLogActivity.class);
		}

		intentVid.putExtra("camera_name", cameraName);
		intentVid.putExtra("pppp_status", sta);
		intentVid.putExtra("cameraid", cameraDid);
		intentVid.putExtra("camera_pwd", pwd);
		intentVid.putExtra("camera_user", user);
		startActivity(intentVid);

	}

	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int param = bd.getInt(STR_MSG_PARAM);
			int cmd = msg.what;
			String did = bd.getString(STR_DID);
		}
	};

	public void setPPPPMsgNotifyData(String did1, int type, int param) {
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}

	/**
	 * Bound through the application context in onCreate; onServiceConnected keeps the service so
	 * that initData and onPause can reach it.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			bridgeService = myBinder.getBridgeService();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and super is skipped, so this tab does not act on back
		// itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the first check on the main thread, where frmwares is kept, using the stored account
	 * name as the key of the check time.
	 */
	Handler checkedUpgrade = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initData(MySharedPreferenceUtil.getString(cx, "accountname",
					"vstarcam"));
		}
	};

	/**
	 * Allows one network check per 10 s per account name: if the stored time is 5 s old, the else
	 * branch serves the rows of that check instead. The network branch leaves the tip alone;
	 * GetFirmwareData shows it when it finds an upgrade.
	 */
	public void initData(String accountname) {
		UpgradeCheckTime = MySharedPreferenceUtil.getLong(cx, accountname, 1000);
		Calendar calendar = Calendar.getInstance();
		if (calendar.getTimeInMillis() - UpgradeCheckTime > 10000L) {
			// The new time is stored before the requests go out, so a second call within 10 s
			// reads cached rows instead. nowTime is also the checkid that handler case 2 writes
			// with each new record, which is why a later cached read finds them; a cached read
			// leaves it as it is.
			nowTime = calendar.getTimeInMillis();
			MySharedPreferenceUtil.putLong(cx, accountname, nowTime);
			// the rows of the last check give way to this check's
			frmwares.clear();

			dbUtil.open();
			// Removes the previous check's rows, keyed by that check's time, before this check
			// writes its own.
			dbUtil.delUpgrade(UpgradeCheckTime);
			dbUtil.close();

			for (int i = 0; i < LocalCameraData.listItems.size(); i++) {
				Map<String, Object> cameraList = LocalCameraData.listItems
						.get(i);
				String strdid = (String) cameraList.get("cameraid");
				// No request is sent for any camera while the service is unbound.
				if (bridgeService != null) {
					bridgeService.getCameraSystemData(this, strdid, 13);
				}
			}

		} else {
			frmwares.clear();
			dbUtil.open();
			// Only rows tagged with the stored check time are read; these are the rows that case 2
			// wrote during that network check.
			Cursor cursor = dbUtil.queryNeedUpgrade(UpgradeCheckTime);
			while (cursor.moveToNext()) {
				String did = cursor.getString(cursor.getColumnIndex("did"));
				String localVer = cursor.getString(cursor
						.getColumnIndex("localver"));
				String serverVer = cursor.getString(cursor
						.getColumnIndex("serverver"));
				String downServer = cursor.getString(cursor
						.getColumnIndex("downserver"));
				String filePath = cursor.getString(cursor
						.getColumnIndex("filePath"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String user = cursor.getString(cursor.getColumnIndex("user"));
				String pws = cursor.getString(cursor.getColumnIndex("pwd"));
				frmware = new FrimwareUpgradeInfo();
				frmware.setDid(did);
				frmware.setDownServer(downServer);
				frmware.setFilePath(filePath);
				frmware.setLocalVer(localVer);
				frmware.setServerVer(serverVer);
				frmware.setName(name);
				frmware.setStatu(1);
				frmware.setUser(user);
				frmware.setPwd(pws);
				frmwares.add(frmware);
			}
			cursor.close();
			dbUtil.close();
			// The cached path always sets the tip: message 1 shows it and message 3 hides it.
			if (frmwares.size() > 0) {
				handler.sendEmptyMessage(1);
			} else
				handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Hands the version and camera id to upgreadHandler instead of doing the lookup here, so the
	 * calling thread only builds a message; a null or empty oemid is stored as OEM.
	 */
	public void CallBack_CameraStatusParams(String did1, String sysver,
			String devname, String devid, String appver, String oemid,
			int alarmstatus, int sdcardstatus, int sdcardtotalsize,
			int sdcardremainsize) {

		LogTools.logW("CallBack_CameraStatusParams" + devname + "==sysver:"
				+ sysver + "==devid:" + devid + "==appver:" + appver + "===oemid:" + oemid);
		oemID = oemid;
		if (oemID == null || oemID.equals(""))
			oemID = "OEM";
		Bundle bundle = new Bundle();
		bundle.putString("sysver", sysver);
		bundle.putString("did", did1);
		Message msg = upgreadHandler.obtainMessage();
		msg.what = 1;
		msg.obj = bundle;
		msg.sendToTarget();
	}

	private Handler upgreadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Bundle bundle = (Bundle) msg.obj;
				String LocalSysver = bundle.getString("sysver");
				String did = bundle.getString("did");
				// Each report gets its own task, so two reports for the same camera give two
				// lookups.
				upgradeFirmware.execute(new GetFirmwareData(LocalSysver, did));

				break;

			}

		}

	};

	class GetFirmwareData implements Runnable {
		private String did;
		private String LocalSysver;
		private String cameraName;
		private String cameraUser;
		private String cameraPwd;
		private String download_server;
		private String filePath_sys;
		private String serverVer;

		FrimwareUpgradeInfo frmware;

		/**
		 * Built on the main thread; copies the name, user and password of the camera whose
		 * cameraid matches, keeping the last match, and leaves them null when none matches.
		 */
		public GetFirmwareData(String localVer, String cameraDid) {
			this.LocalSysver = localVer;
			this.did = cameraDid;
			for (int i = 0; i < LocalCameraData.listItems.size(); i++) {
				if (LocalCameraData.listItems.get(i).get("cameraid")
						.equals(did)) {
					cameraName = (String) LocalCameraData.listItems.get(i).get(
							"camera_name");
					cameraUser = (String) LocalCameraData.listItems.get(i).get(
							"camera_user");
					cameraPwd = (String) LocalCameraData.listItems.get(i).get(
							"camera_pwd");
				}
			}
		}

		@Override
		public void run() {
			String[] params = { "firmware", LocalSysver ,language};
			String result = WebData.sendHttpMessge("firmware", params);

			// A null or empty reply ends the task with no record and no change to the tip.
			if (result != null && !result.equals("")) {
				try {
					JSONObject obj = new JSONObject(result);
					String ssver = obj.optString("name");
					String filepath = obj.optString("download_file");
					String downloadServer = obj.optString("download_server");
					// The reply counts only when name, download_file and download_server are all
					// non-blank; optString gives an empty string for a missing key, so a missing
					// key fails this test.
					if (ssver.trim().length() != 0 && filepath.trim().length() != 0 && downloadServer.trim().length() != 0) {
						download_server = downloadServer;
						filePath_sys = filepath;
						// Any server version string that differs exactly from the local one marks
						// an upgrade; an equal string does nothing.
						if (!LocalSysver.equals(ssver) && download_server.length() != 0 && filePath_sys.length() != 0) {
							frmware = new FrimwareUpgradeInfo();
							frmware.setDid(did);
							frmware.setDownServer(download_server);
							frmware.setFilePath(filePath_sys);
							frmware.setLocalVer(LocalSysver);
							frmware.setServerVer(ssver);
							frmware.setName(cameraName);
							frmware.setStatu(1);
							frmware.setUser(cameraUser);
							frmware.setPwd(cameraPwd);
							// the list and the flag are the main thread's
							handler.post(new Runnable() {
								@Override
								public void run() {
									frmwares.add(frmware);
									if (isFristCamera) {
										isFristCamera = false;
										handler.sendEmptyMessage(1);
									}
								}
							});

							// Sent after the post above to the same looper, so the camera is in
							// frmwares before its row is written.
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = frmware;
							msg.sendToTarget();
						}
						Log.i("info", "serverVer:" + serverVer
								+ ",serverPath:" + download_server
								+ ",downfilepath:" + filePath_sys);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Called through SettingActivity.UpgradeListUpInterface; within 10 s of the last check it
	 * reloads the stored rows rather than asking the cameras again.
	 */
	@Override
	public void upgradedata() {
		initData(MySharedPreferenceUtil.getString(cx, "accountname",
				"vstarcam"));

	}

	/**
	 * Main-thread end of both paths: 1 shows the upgrade tip, 3 hides it, and 2 writes one upgrade
	 * row.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tvUpgreadTip.setVisibility(View.VISIBLE);
				break;
			case 3:
				tvUpgreadTip.setVisibility(View.GONE);
				break;
			case 2:
				FrimwareUpgradeInfo f = (FrimwareUpgradeInfo) msg.obj;
				LogTools.LogWe("f:" + f.toString());
				dbUtil.open();
				ContentValues values = new ContentValues();
				// Uses nowTime, not the current time, so every row of one check shares one checkid
				// that the cached path can query by.
				values.put("checkid", nowTime);
				values.put("did", f.getDid());
				values.put("localver", f.getLocalVer());
				values.put("serverver", f.getServerVer());
				values.put("downserver", f.getDownServer());
				values.put("filePath", f.getFilePath());
				values.put("name", f.getName());
				values.put("user", f.getUser());
				values.put("pwd", f.getPwd());
				dbUtil.insertNeedUpgrade(values);
				dbUtil.close();
				break;
			}

		}
	};

	/**
	 * Makes the broadcast's firmware list the current one; an empty list hides the tip, and a
	 * non-empty list leaves the tip as it is.
	 */
	class UpTopUpgradeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			frmwares.clear();
			ArrayList<FrimwareUpgradeInfo> myFri = intent
					.getParcelableArrayListExtra("firmware");
			if (myFri.size() <= 0) {
				tvUpgreadTip.setVisibility(View.GONE);
			} else {
				frmwares.addAll(myFri);
			}

		}

	}

}
