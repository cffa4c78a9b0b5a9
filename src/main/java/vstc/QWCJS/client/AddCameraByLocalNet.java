/*
 * Searches the local network for cameras and probes each one over HTTP before handing the ones
 * that answered to CardSonicActivity. A search pass starts with NativeCaller.StartSearch, and
 * after SEARCH_TIME the run task copies qualifying entries from LANCamera.localCameraIp into
 * listItems, retrying up to five passes before showing the refresh button. For each camera, a
 * checkLine task on the pool queries get_camera_params.cgi and reports through restartHandler.
 * That handler retries failures, fetches a snapshot on success, records the outcome in the
 * camera's map and asks handler to re-evaluate with message 5. Once no camera is still being
 * retried, cameras that never answered are dropped and the rest are passed on.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import object.p2pipcam.data.LANCamera;
import object.p2pipcam.data.LocalCameraData;

import vstc.vscam.catcherror.MyApplication;

import vstc2.nativecaller.NativeCaller;

/**
 * 局域网内搜索摄像机
 */
public class AddCameraByLocalNet extends Activity implements OnClickListener {
	private LinearLayout back;
	private TextView tv_back;// 返回键
	private ImageView netView, refreshView;// 网络图标，FrameAnimation
	/**
	 * Delay in milliseconds between starting a LAN search pass and reading its results in run, and
	 * also the spacing between retry passes.
	 */
	private static final int SEARCH_TIME = 3000;
	private TextView tvRefreshView;// 重试
	private AnimationDrawable netAnimation;
	private Handler handler;
	private Handler stopSearchHandler = new Handler();
	/**
	 * Cameras from the current search, each a map read by its cameraid, camera_addr and
	 * camera_port keys, with camera_new (attempt count) and camera_type (probe result) written by
	 * updateCameraNum and updateCameraType; the same list is passed as the Serializable extra to
	 * CardSonicActivity.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * True from onCreate until finish; probe and snapshot tasks and the hand-off in message 5 do
	 * nothing once it is false.
	 */
	private boolean isFinish = false;
	/**
	 * Counts search passes that found nothing; run stops retrying after five, and tapping refresh
	 * resets it to zero.
	 */
	private int refresh_num = 0;
	private String caremaPwd = "888888";
	/**
	 * Up to ten probes or snapshot downloads run at once; the pool is shut down in onDestroy.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);

	/**
	 * Collects the whole stream in 1 KB chunks and decodes all bytes at once with the given
	 * charset, so a multibyte character split across chunks still decodes correctly.
	 */
	public static String readData(InputStream inSream, String charsetName)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inSream.close();
		return new String(data, charsetName);
	}

	/**
	 * Joins all lines with their line breaks removed, so "a\nb" gives "ab"; returns null for a
	 * null stream or when reading throws.
	 */
	public static String getStreamString(InputStream tInputStream) {
		try {
			if (tInputStream != null) {
				BufferedReader tBufferedReader = new BufferedReader(
						new InputStreamReader(tInputStream));
				StringBuffer tStringBuffer = new StringBuffer();
				String sTempOneLine = new String("");
				while ((sTempOneLine = tBufferedReader.readLine()) != null) {
					tStringBuffer.append(sTempOneLine);
				}
				return tStringBuffer.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 局域网返回数据接收类
	 * */
	public Handler restartHandler = new Handler() {
		// Handles the results that checkLine posts, carrying did, ip, port, type and num: type 0
		// means not reachable yet, 2 means the camera answered, and 8 means it answered with Auth
		// Failed.
		public void handleMessage(Message msg) {
			// a check that answers after onDestroy has no pool to run on
			if (executorService.isShutdown())
				return;
			String did = msg.getData().getString("did");
			String ip = msg.getData().getString("ip");
			int port = msg.getData().getInt("port");
			int type = msg.getData().getInt("type");
			int num = msg.getData().getInt("num");
			// A camera that answered gets its snapshot saved; an authentication failure needs no
			// further work here.
			if (type == 2) {
				executorService.execute(new checkSnapshot(did, ip, port,
						caremaPwd));
			} else if (type == 8) {

			} else {
				if (type == 0) {
					// num counts attempts already made, because checkLine raises it before each
					// request. Reposting while num is at most 6 allows seven requests in all. A
					// failure reported with num 7 is final, and message 5 then treats the camera
					// as settled because 7 is not below 7.
					if (num <= 6) {
						executorService.execute(new checkLine(did, ip, port,
								caremaPwd, num));
					}
				}
			}
			// The map is updated for final and successful results too, so message 5 sees current
			// values; success reports num 10, far above the retry limit.
			updateCameraNum(did, num);
			updateCameraType(did, type);
			handler.sendEmptyMessage(5);
		};
	};

	/** 判断此DID的摄像机是否在线 */
	class checkLine implements Runnable {
		private String did;
		private String ip;
		private int port;
		private String pwd;
		private int num;

		public checkLine(String m_did, String m_ip, int m_port, String m_pwd,
				int m_num) {
			super();
			this.did = m_did;
			this.ip = m_ip;
			this.port = m_port;
			this.pwd = m_pwd;
			this.num = m_num;

		}

		public void run() {
			// Once the activity has finished no request is made and nothing is posted, which ends
			// this camera's retry chain.
			if (isFinish) {
				num++;
				String urlPath = "http://" + ip + ":" + port
						+ "/get_camera_params.cgi/?user=admin&pwd=" + encodeParam(pwd);
				URL url;
				try {
					url = new URL(urlPath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connect and read each time out after two seconds; a timeout throws and is
					// reposted by the catch below just like a non-200 answer.
					conn.setReadTimeout(2000);
					conn.setDoInput(true);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setConnectTimeout(2000);

					int repondCode = conn.getResponseCode();
					// Any status other than 200 is retried through restartHandler after three
					// seconds as type 0, with the already-raised attempt count.
					if (repondCode != 200) {
						Log.e("vst", "checkLine" + "400" + did);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("did", did);
						bundle.putString("ip", ip);
						bundle.putInt("port", port);
						bundle.putInt("type", 0);
						bundle.putInt("num", num);
						msg.setData(bundle);
						restartHandler.sendMessageDelayed(msg, 3000);
					} else {
						String str = readData(conn.getInputStream(), "ascii");
						// A 200 reply is decoded as ASCII; the text Auth Failed gives type 8 and
						// anything else type 2, and both carry num 10 so no retry follows.
						if (str.contains("Auth Failed")) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("did", did);
							bundle.putString("ip", ip);
							bundle.putInt("port", port);
							bundle.putInt("type", 8);
							bundle.putInt("num", 10);
							msg.setData(bundle);
							restartHandler.sendMessageDelayed(msg, 3000);

						} else {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("did", did);
							bundle.putString("ip", ip);
							bundle.putInt("port", port);
							bundle.putInt("type", 2);
							bundle.putInt("num", 10);
							msg.setData(bundle);
							restartHandler.sendMessageDelayed(msg, 3000);
						}

					}

				} catch (Exception e) {
					Log.e("vst", "inSream  " + "400" + did + ip);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("did", did);
					bundle.putString("ip", ip);
					bundle.putInt("port", port);
					bundle.putInt("type", 0);
					bundle.putInt("num", num);
					msg.setData(bundle);
					restartHandler.sendMessageDelayed(msg, 3000);
				}
			}

		}
	}

	/** 获取摄像机快照并保存到本地 */
	class checkSnapshot implements Runnable {
		private String did;
		private String ip;
		private int port;
		private String pwd;

		public checkSnapshot(String m_did, String m_ip, int m_port, String m_pwd) {
			super();
			this.did = m_did;
			this.ip = m_ip;
			this.port = m_port;
			this.pwd = m_pwd;

		}

		public void run() {
			if (isFinish) {
				try {
					String urlPath = "http://" + ip + ":" + port
							+ "/snapshot.cgi?user=admin&pwd=" + encodeParam(pwd);
					URL url = new URL(urlPath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(3000);
					if (conn.getResponseCode() == 200) {
						Log.e("vst", "pic " + "200");
						InputStream inSream = conn.getInputStream();
						// Saved as eye4/temp/<did>.jpg on external storage, creating the folder on
						// first use; an existing file of that name is overwritten.
						File div = new File(
								Environment.getExternalStorageDirectory(),
								"eye4" + "/" + "temp");
						if (!div.exists()) {
							div.mkdirs();
						}
						File file = new File(div, did + ".jpg");
						// Canonical paths resolve any .. or separators inside did; if the file
						// would land outside the temp folder, nothing is written.
						if (!file.getCanonicalPath().startsWith(
								div.getCanonicalPath() + File.separator)) {
							inSream.close();
							return;
						}
						FileOutputStream outStream = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = inSream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						outStream.close();
						inSream.close();
					}

				} catch (Exception e) {
					// Network or storage failures are only logged, and no retry is scheduled for
					// the snapshot.
					Log.e("vst", "pic " + "404");
				}
			}

		}
	}

	/**
	 * Evaluates one search pass by rebuilding listItems from scratch each time, keeping only
	 * entries that LocalCameraData.CheckCameraInfo accepts and adding no map twice.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if (LANCamera.localCameraIp != null
					&& LANCamera.localCameraIp.size() > 0) {
				if (listItems != null) {
					listItems.clear();
				}
				Iterator<Map<String, Object>> iter = LANCamera.localCameraIp
						.iterator();
				Map<String, Object> map;
				while (iter.hasNext()) {
					map = iter.next();
					if (LocalCameraData.CheckCameraInfo((String) map
							.get("cameraid"))) {
						if (!listItems.contains(map)) {
							listItems.add(map);
						}
					}
				}
				// If no usable camera was found, the LAN search restarts and is checked again
				// after SEARCH_TIME, up to five extra passes; after that, message 2 shows the
				// refresh controls.
				if (!(listItems != null && listItems.size() > 0)) {
					if (refresh_num < 5) {
						refresh_num++;
						LANCamera.stopSearchLanCamera();
						LANCamera.startSearchLANCamera();
						stopSearchHandler.postDelayed(run, SEARCH_TIME);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					// Cameras were found, so message 6 starts one checkLine probe per camera.
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			} else {
				if (refresh_num < 5) {
					refresh_num++;
					LANCamera.stopSearchLanCamera();
					LANCamera.startSearchLANCamera();
					stopSearchHandler.postDelayed(run, SEARCH_TIME);
				} else {
					handler.sendEmptyMessage(2);
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.addcamera_by_localnet);
		MyApplication.getInstance().addActivity(this);
		// Set before any search starts, so queued tasks know the screen is live.
		isFinish = true;
		findview();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 starts a search pass, 2 shows the retry state, 3 restarts the
				// animation, 5 re-evaluates probe results and 6 starts probes; this handler is
				// created on the main thread, so listItems is changed only there.
				switch (msg.what) {
				case 1:
					NativeCaller.StartSearch();
					stopSearchHandler.postDelayed(run, SEARCH_TIME);
					break;
				case 2:
					netView.setVisibility(View.GONE);
					if (netAnimation.isRunning()) {
						netAnimation.stop();
					}
					refreshView.setVisibility(View.VISIBLE);
					tvRefreshView.setVisibility(View.VISIBLE);
					break;
				case 3:
					// Dropping a pending message 2 keeps the retry controls from replacing the
					// animation that is being restarted.
					handler.removeMessages(2);
					if (netAnimation.isRunning()) {
						netAnimation.stop();
					}
					netAnimation.start();
					break;
				case 5:
					// isStart stays true while any camera is still type 0 with fewer than seven
					// attempts, meaning a retry may still arrive, and nothing is decided until
					// then.
					boolean isStart = false;
					for (int i = 0; i < listItems.size(); i++) {
						Map<String, Object> mapItem = listItems.get(i);
						int t = (Integer) mapItem.get("camera_type");
						int n = (Integer) mapItem.get("camera_new");
						if (t == 0 && n < 7) {
							isStart = true;
						}
					}
					Log.e("vst", "isStart" + isStart);
					if (!isStart) {
						// Removes every camera that never answered; i-- offsets the shift after
						// remove so the next element is not skipped.
						for (int i = 0; i < listItems.size(); i++) {
							Map<String, Object> mapItem = listItems.get(i);
							int t = (Integer) mapItem.get("camera_type");
							if (t == 0) {
								listItems.remove(mapItem);
								i--;
							}
						}
						if (isFinish) {
							stopSearchHandler.removeCallbacks(run);
							// Hands over only when CardSonicActivity's static isFinish is false
							// and at least one camera remains. The search is stopped and its IPs
							// cleared first, and result code 20 from that screen closes this one
							// in onActivityResult.
							if (!CardSonicActivity.isFinish
									&& listItems.size() > 0) {
								handler.removeMessages(5);
								LANCamera.stopSearchLanCamera();
								LANCamera.cleanIp();
								Log.e("vst", "startActivity");
								Intent i = new Intent(AddCameraByLocalNet.this,
										CardSonicActivity.class);
								i.putExtra("listobj", (Serializable) listItems);
								i.putExtra("background", 0);
								AddCameraByLocalNet.this.startActivityForResult(i, 100);
							}
						}
					}
					break;
				case 6:
					// Each camera is probed starting with attempt count 0 and the shared default
					// password.
					int caremeNum = listItems.size();
					if (caremeNum > 0) {
						String ip = "";
						int port = 0;
						String did = "";

						for (int i = 0; i < caremeNum; i++) {
							ip = (String) listItems.get(i).get("camera_addr");
							port = (Integer) listItems.get(i).get("camera_port");
							did = (String) listItems.get(i).get("cameraid");
							executorService.execute(new checkLine(did, ip,
									port, caremaPwd, 0));
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// The first search pass starts half a second after creation.
		handler.sendEmptyMessageDelayed(1, 500);
	}

	private void findview() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		refreshView = (ImageView) findViewById(R.id.search_refresh);
		tvRefreshView = (TextView) findViewById(R.id.tv_search_refresh);
		refreshView.setOnClickListener(this);

		netView = (ImageView) findViewById(R.id.search_net);
		netView.setBackgroundResource(R.anim.net_listt);
		netView.setOnClickListener(this);// 设备网络可点
		// setOnClickListener makes the view clickable, so clickability is turned off afterwards to
		// keep the animated icon from reacting for now.
		netView.setClickable(false);
		netAnimation = (AnimationDrawable) netView.getBackground();// 动画使用的frameAnima
		netAnimation.setOneShot(false);// 动画动作标志
		if (netAnimation.isRunning()) {
			netAnimation.stop();
		}
		netAnimation.start();
	}

	private void goBackActivity() {
		Intent it = new Intent(this, MainAddCaremaActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		finish();
	}

	/** 退出界面 */
	@Override
	public void finish() {
		// Clearing isFinish before super.finish stops later probe and snapshot work; the found
		// list and LANCamera IPs are cleared so a new visit starts empty.
		isFinish = false;
		if (listItems != null) {
			listItems.clear();
		}
		LANCamera.cleanIp();
		super.finish();
	}

	/** 监听返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBackActivity();
			break;
		case R.id.tv_back:
			goBackActivity();
			break;
		case R.id.search_net:
			netView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
			tvRefreshView.setVisibility(View.GONE);

			handler.sendEmptyMessage(3);
			handler.sendEmptyMessage(1);
			stopSearchHandler.postDelayed(run, SEARCH_TIME);
			break;
		case R.id.search_refresh:
			netView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
			tvRefreshView.setVisibility(View.GONE);

			// A manual refresh allows five more retry passes.
			refresh_num = 0;
			handler.sendEmptyMessage(3);
			handler.sendEmptyMessage(1);
			break;
		}
	}

	/** 更新可连接密码数 */
	private boolean updateCameraNum(String did, int num) {
		// Writes num into camera_new on the first map whose cameraid equals did and returns true;
		// returns false when no map matches or the list is empty.
		boolean isResult = false;
		int size = listItems.size();

		for (int i = 0; i < size; i++) {
			Map<String, Object> mapItem = listItems.get(i);
			String strDID = (String) mapItem.get("cameraid");
			if (did.equals(strDID)) {
				mapItem.remove("camera_new");
				mapItem.put("camera_new", num);
				isResult = true;
				break;
			} else {
				isResult = false;
			}
		}
		return isResult;
	}

	/** 更新摄像机的检测状态类型 */
	private boolean updateCameraType(String did, int type) {
		// Uses the same lookup as updateCameraNum but stores the probe result in camera_type.
		boolean isResult = false;
		int size = listItems.size();

		for (int i = 0; i < size; i++) {
			Map<String, Object> mapItem = listItems.get(i);
			String strDID = (String) mapItem.get("cameraid");
			if (did.equals(strDID)) {
				mapItem.remove("camera_type");
				mapItem.put("camera_type", type);
				isResult = true;
				break;
			} else {
				isResult = false;
			}
		}
		return isResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 from CardSonicActivity closes this screen; any other result code starts a
		// new search pass.
		if(20==resultCode)
		{
			finish();
		}else
		{
			handler.sendEmptyMessage(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending search passes and handler messages so nothing touches the views after
		// destruction; shutdownNow interrupts running probes and makes restartHandler ignore late
		// results.
		stopSearchHandler.removeCallbacks(run);
		handler.removeCallbacksAndMessages(null);
		restartHandler.removeCallbacksAndMessages(null);
		executorService.shutdownNow();
	}
}
