/*
 * Shows the cameras that have firmware to upgrade, taken with a check time from the launching
 * Intent, and lets the user start all upgrades at once through the adapter. It binds BridgeService
 * and hands this activity to it. setPPPPMsgNotifyData takes a did, a type and a param. When type 0
 * arrives with param 2 for a listed camera, that entry is set to status 3 and posted to handler.
 * There, message 1 sends the alarm-server parameter to the camera and calls the "updateDevs" web
 * service on a worker thread. Message 2, a second later, drops the entry and its stored upgrade
 * row. The back key, the back control and an emptied list each broadcast "com.uptopupgrade" with
 * the remaining list and finish.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import object.p2pipcam.adapter.OneUpgradeFirmwareAdapter;
import object.p2pipcam.bean.FrimwareUpgradeInfo;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.net.WebData;

import vstc2.nativecaller.NativeCaller;

public class OneUpgradeFirmwareActivity extends Activity {
	private RelativeLayout rlOneup, rlback;
	private Button btnOneUp;
	private ListView lvUpgradelist;
	private OneUpgradeFirmwareAdapter firmwareAdapter;
	private Context context;
	private ArrayList<FrimwareUpgradeInfo> upgradeInfos;
	private BridgeService bridgeService;
	private DatabaseUtil dbUtil;
	/**
	 * Read from the "time" extra, or -1 if absent; together with a did it keys the stored upgrade
	 * row deleted in handler message 2.
	 */
	private long checkTime;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bridgeService != null) {
			bridgeService.unbindSetNull("OneUpgradeFirmwareActivity");
		}
		// the adapter's rows are of this screen: status events no longer reach them
		BridgeService.setOneUpgradePPPPNotifyInterface(null);
	}

	int wh;
	private ExecutorService pool = Executors.newFixedThreadPool(3);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade_firmware_one);
		context = OneUpgradeFirmwareActivity.this;
		dbUtil = new DatabaseUtil(context);
		Intent service = new Intent(this, BridgeService.class);
		// Binding completes asynchronously, so bridgeService stays null until onServiceConnected
		// runs, which is why onDestroy checks it.
		getApplicationContext().bindService(service, conn,
				Context.BIND_AUTO_CREATE);
		// getDataFor must run first: it fills upgradeInfos and builds firmwareAdapter, which
		// initView attaches and scans.
		getDataFor();
		initView();
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			bridgeService = myBinder.getBridgeService();
			bridgeService
					.setOneUpgradeFirmwareActivity(OneUpgradeFirmwareActivity.this);
		}
	};

	private void initView() {
		rlOneup = (RelativeLayout) findViewById(R.id.rl_oneup);
		btnOneUp = (Button) findViewById(R.id.btn_onup);
		lvUpgradelist = (ListView) findViewById(R.id.lv_upgrade);
		lvUpgradelist.setAdapter(firmwareAdapter);
		rlback = (RelativeLayout) findViewById(R.id.rlback);
		btnOneUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After oneKeyUpgrade the one-key bar is hidden and the rows are redrawn to show
				// the new states.
				if (firmwareAdapter != null) {
					firmwareAdapter.oneKeyUpgrade();
					rlOneup.setVisibility(View.GONE);
					firmwareAdapter.notifyDataSetChanged();
				}
			}
		});
		rlback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.uptopupgrade");
				intent.setPackage(context.getPackageName());
				// setPackage limits delivery to this app; the list carries each entry's current
				// status back to the listener.
				intent.putParcelableArrayListExtra("firmware", upgradeInfos);
				context.sendBroadcast(intent);
				finish();

			}
		});
		// Shows the one-key bar once some entry has a status other than 2; if all are 2 it keeps
		// the visibility set by the layout.
		for (int i = 0; i < upgradeInfos.size(); i++) {
			if (upgradeInfos.get(i).getStatu() != 2) {
				rlOneup.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void getDataFor() {
		// The "firmware" extra is required, since initView iterates this list without a null
		// check.
		upgradeInfos = getIntent().getParcelableArrayListExtra("firmware");
		checkTime = getIntent().getLongExtra("time", -1);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		// Adapter rows get a quarter of the shorter side, e.g. 1080 / 4 = 270.
		wh = w > h ? h : w;
		firmwareAdapter = new OneUpgradeFirmwareAdapter(
				OneUpgradeFirmwareActivity.this, upgradeInfos, this, wh / 4,
				checkTime);

	}

	public void startP2P(String did, String user, String pwd, int position)
			throws InterruptedException {
		// Connects to the entry stored at position, passing 1 and the saved "accountname", or null
		// if none is saved.
		NativeCaller.StartPPPP(upgradeInfos.get(position).getDid(),
				upgradeInfos.get(position).getUser(), upgradeInfos.get(position)
						.getPwd(), 1, MySharedPreferenceUtil.getString(context,
						"accountname", null));
	}

	public void setPPPPMsgNotifyData(final String did, int type, int param) {
		// Params 0 and 1 are dropped before type is examined.
		if (param == 0 || param == 1) {
			return;
		}
		switch (type) {
		case 0:
			LocalCameraData.upDateCameraStatus(did, param);
			if (param == 2) {
				// Only the first entry with a matching did is marked 3; posting it to handler
				// moves the list and network work onto the main thread.
				for (int i = 0; i < upgradeInfos.size(); i++) {
					if (upgradeInfos.get(i).getDid().equals(did)) {
						upgradeInfos.get(i).setStatu(3);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = upgradeInfos.get(i);
						msg.sendToTarget();
						break;
					}
				}
			}
			break;

		case 1:
			break;
		}
	}

	/**
	 * Waits 30 s, then retries startP2P about once a second while the entry's status stays 2;
	 * after 50 s of retries it sets the status to 1 and stops.
	 */
	class MyRunnable implements Runnable {
		private int position;

		public MyRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(30 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			long startTime = calendar.getTimeInMillis();
			while (upgradeInfos.get(position).getStatu() == 2) {
				long endTime = Calendar.getInstance().getTimeInMillis();
				if (endTime - startTime < 50 * 1000) {
					try {
						Thread.sleep(1000);
						startP2P(upgradeInfos.get(position).getDid(),
								upgradeInfos.get(position).getUser(),
								upgradeInfos.get(position).getPwd(), position);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					upgradeInfos.get(position).setStatu(1);
					break;
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The back key does the same as the back control, returning the list before finishing.
			Intent intent = new Intent("com.uptopupgrade");
			intent.setPackage(context.getPackageName());
			intent.putParcelableArrayListExtra("firmware", upgradeInfos);
			context.sendBroadcast(intent);
			finish();
			break;
		}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				final FrimwareUpgradeInfo frimwareUpgradeInfo = (FrimwareUpgradeInfo) msg.obj;
				final String did = frimwareUpgradeInfo.getDid();
				// Every row of listItems whose cameraid matches gets the command, with the stored
				// password encoded and sent both as loginpas and as pwd.
				for (int i = 0; i < LocalCameraData.listItems.size(); i++) {
					// The loop matches did against "cameraid"; name is the camera's name, which
					// updateDevs keeps.
					if (did.equals(LocalCameraData.listItems.get(i).get(
							"cameraid"))) {
						// 设置报警服务器参数
						final String name = (String) LocalCameraData.listItems
								.get(i).get("camera_name");
						final String pwd = (String) LocalCameraData.listItems
								.get(i).get("camera_pwd");
						NativeCaller
								.TransferMessage(
										did,
										"set_factory_param.cgi?alarm_server="
												+ ContentCommon.MemberAdd
												+ "&loginuse=admin&loginpas="
												+ encodeParam(pwd) + "&user=admin&pwd="
												+ encodeParam(pwd), 1);
						// 修改推送
						new Thread() {
							@Override
							public void run() {
								// Database and HTTP work run on this worker thread, keeping them
								// off the main thread.
								dbUtil.open();
								dbUtil.fetchAllCamerasPush(did);
								dbUtil.close();

								// The updateDevs arguments are the action name, the login auth
								// key, the camera name, the password, the did and "4".
								String[] key = new String[] { "updateDevs",
										LoginData.LOGIN_SUCESS_AUTHKEY_NEW,
										name, pwd, did, 4 + "" };
								String sandHttpMessge = WebData.sendHttpMessge(
										"updateDevs", key);

								// A null or empty reply sends nothing, and a reply that fails to
								// parse is only logged.
								if (sandHttpMessge != null
										&& !sandHttpMessge.equals("")) {
									try {
										JSONObject obj = new JSONObject(
												sandHttpMessge);
										int ret = obj.optInt("ret");
										int errcode = obj.optInt("errcode");

										// Only ret 0 with errcode 0 passes did and pwd on to
										// changePushHandler; any other ret sends message 4, for
										// which that handler's switch has no case.
										if (ret == 0 && errcode == 0) {

											Bundle bundle = new Bundle();
											bundle.putString("did", did);
											bundle.putString("pwd", pwd);
											Message msg = changePushHandler
													.obtainMessage();
											msg.what = 1;
											msg.obj = bundle;
											msg.sendToTarget();

										} else if (ret == 2) {
											changePushHandler
													.sendEmptyMessage(4);
										} else {

											changePushHandler
													.sendEmptyMessage(4);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();

					}
				}
				// The runnable runs on a thread of its own, so the sleep waits 1 s before message 2 is
				// queued without blocking this handler's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = frimwareUpgradeInfo;
						msg.sendToTarget();
					}
				}).start();
				// Redraws right away so the entry's new status 3 shows before message 2 removes
				// it.
				firmwareAdapter.notifyDataSetChanged();
				break;
			case 2:
				FrimwareUpgradeInfo frimwareUpgradeInfo1 = (FrimwareUpgradeInfo) msg.obj;
				// Removes the entry posted with message 1, and deletes its stored row by checkTime
				// and did.
				// the adapter's watchers read the list under its lock
				synchronized (upgradeInfos) {
					upgradeInfos.remove(frimwareUpgradeInfo1);
				}
				dbUtil.open();
				// Deletes the stored upgrade row for this check time and camera, so the entry does
				// not come back on the next load.
				dbUtil.delUpgrade(checkTime, frimwareUpgradeInfo1.getDid());
				dbUtil.close();
				firmwareAdapter.notifyDataSetChanged();
				// Once no entries remain, broadcasts the empty list and closes the screen.
				if (upgradeInfos.size() <= 0) {
					Intent intent = new Intent("com.uptopupgrade");
					intent.setPackage(context.getPackageName());
					intent.putParcelableArrayListExtra("firmware",
							upgradeInfos);
					context.sendBroadcast(intent);
					finish();
				}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs on the main thread after a successful updateDevs reply and sends
	 * set_update_push_user.cgi to that camera.
	 */
	Handler changePushHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = (Bundle) msg.obj;
				String did = bundle.getString("did");
				String pwd = bundle.getString("pwd");
				// The password goes through encodeParam before it is placed in the query string,
				// both as loginpas and as pwd.
				String setPush = "set_update_push_user.cgi?loginuse=admin&loginpas="
						+ encodeParam(pwd) + "&user=admin&pwd=" + encodeParam(pwd);
				NativeCaller.TransferMessage(did, setPush, 1);
				break;
			}
		};
	};
}
