/*
 * Shows a gallery of camera thumbnails for the ids passed in the "listobj" extra and turns the
 * chosen camera into a camera-info broadcast. onCreate binds BridgeService and starts a connection
 * for every id with the default user and password. Status reports arrive through
 * setPPPPMsgNotifyData and are stored per id in the static backItems, where bindCameraAt and
 * setBindUid read them through getType. Snapshot reports are decoded, written as JPEG files on a
 * worker thread, and then the thumbnail adapter is refreshed. The static isFinish flag is true
 * from onCreate until finish() and stops the handlers from acting after that.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.customComponent.MyGallery;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.vscam.thumb.ThumbAdapter;

import vstc2.nativecaller.NativeCaller;

public class CardActivity extends Activity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Camera entries from the intent, each read through its "cameraid" key; list positions match
	 * gallery positions and the index dots built in onCreate.
	 */
	private List<Map<String, Object>> listObj;
	private Map<String, Object> enteredPwd;
	private int caremeNum;
	private Context context;
	/**
	 * Id of the selected gallery item, first set to the first entry; the password dialog uses it,
	 * and finish() leaves only its connection running.
	 */
	private String strDID = null;
	private static final String STR_DID = "did";
	private ThumbAdapter mThumbAdapter;
	private MyGallery mGallery;
	private LinearLayout mImageIndex;
	/**
	 * Static so the static getType can read it; onCreate replaces it with a new list and finish()
	 * empties it.
	 */
	public static List<Map<String, Object>> backItems;
	/**
	 * Default password used for the first connection attempt to every camera in onCreate.
	 */
	private String pwd = "888888";
	private String camerauser = "admin";
	private String cameraname = "IPCam";
	/**
	 * 0XFFFF means unset; the first broadcast replaces it with 1.
	 */
	private int option = 0XFFFF;
	private Dialog mCaramaPwdDialog;
	/**
	 * True from onCreate until finish(); updateListHandler and timeHandler check it so they do
	 * nothing once the activity is finishing.
	 */
	public static boolean isFinish = false;
	private Handler autoUpdateHandler = new Handler();
	private FrameLayout mFrameLayout;

	/**
	 * Stays null until onServiceConnected runs, which is why onDestroy checks it.
	 */
	private BridgeService mBridgeService;
	public Dialog loadingDialog;

	/**
	 * Keeps one entry per camera id in backItems holding its latest status, so getType always
	 * reads the newest value. Statuses 8 and 9 also stop that id's connection; bindCameraAt and
	 * setBindUid show the password dialog for both.
	 */
	public Handler cameraStatusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int status = msg.what;
			// updateCameraType returns false when the id has no entry yet, so a new entry is added
			// in that case.
			if (!updateCameraType((String) msg.obj, status)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("camera_type", status);
				map.put("cameraid", msg.obj);
				CardActivity.backItems.add(map);

			}

			switch (status) {
			case 8:
				NativeCaller.StopPPPP((String) msg.obj);
				break;
			case 9:
				NativeCaller.StopPPPP((String) msg.obj);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Pairs with the bindService call in onCreate; the service is told to drop its reference
	 * first, and only if the connection was ever made.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mBridgeService != null)
			mBridgeService.unbindSetNull("CardActivity");
		unbindService(mConn);
	};

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires BridgeService to return its ControllerBinder from onBind.
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			mBridgeService.setCardActivity(CardActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.addcaremathumb);
		// Set before the connections start so the handlers act on reports that arrive early.
		CardActivity.isFinish = true;
		context = this;
		Intent it = new Intent();
		it.setClass(this, BridgeService.class);
		bindService(it, mConn, Context.BIND_AUTO_CREATE);
		// The caller must pass "listobj", because listObj.size() below is called without a null
		// check.
		listObj = (List<Map<String, Object>>) getIntent().getSerializableExtra(
				"listobj");
		int background = getIntent().getIntExtra("background", 0);
		// A new list per creation, so statuses recorded by an earlier instance are dropped.
		backItems = new ArrayList<Map<String, Object>>();
		mFrameLayout = (FrameLayout) findViewById(R.id.card_fl);
		if (background == 0)
			mFrameLayout.setBackgroundResource(R.drawable.add_net_bg);// 网络背景
		else
			mFrameLayout.setBackgroundResource(R.drawable.add_sonic_bg);// sonic背景
		caremeNum = listObj.size();
		if (caremeNum > 0) {
			strDID = (String) listObj.get(0).get("cameraid");

			for (int i = 0; i < caremeNum; i++) {
				// Every camera starts with user "admin", password "888888", and the saved account
				// name, which is an empty string when none is stored.
				NativeCaller.StartPPPP(
						(String) listObj.get(i).get("cameraid"),
						camerauser,
						pwd,
						1,
						MySharedPreferenceUtil.getString(context, "accountname",
								""));
			}
		}
		// Created once and reused, so a later show() brings back the same dialog and its EditText.
		mCaramaPwdDialog = new CaramaPwdDialog(CardActivity.this,
				R.style.MyDialog);

		mGallery = (MyGallery) findViewById(R.id.thumb_gallery);
		mThumbAdapter = new ThumbAdapter(CardActivity.this, this, listObj);
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		mGallery.setAdapter(mThumbAdapter);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnCreateContextMenuListener(this);
		mImageIndex = (LinearLayout) findViewById(R.id.index_container);
		mImageIndex.removeAllViews();
		// One dot per camera; dot 0 starts selected to match strDID.
		for (int i = 0; i < caremeNum; i++) {
			ImageView index = new ImageView(this);
			index.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			index.setPadding(8, 8, 8, 8);
			index.setImageResource(R.drawable.shelf_circle_selector);
			index.setSelected(i == 0);
			mImageIndex.addView(index);
		}
	}

	/**
	 * Example: with ids A, B, C and B selected, A and C are stopped and B keeps running. The
	 * backItems statuses are cleared as well.
	 */
	public void finish() {
		CardActivity.isFinish = false;
		if (backItems != null) {
			backItems.clear();
		}
		if (caremeNum > 0) {
			for (int i = 0; i < caremeNum; i++) {

				if (!strDID
						.equals(listObj.get(i).get("cameraid")))
				{
					NativeCaller.StopPPPP((String) listObj.get(i)
						.get("cameraid"));
					
				}
			}
		}
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();

			}
		}
		super.finish();
	}

	/**
	 * Example: msgType 0 with param 8 is posted; param 0 or 1 is dropped whatever msgType is, and
	 * any nonzero msgType is dropped.
	 */
	public void setPPPPMsgNotifyData(String did, int msgType, int param) {
		Log.e("vst", "setPPPPMsgNotifyData***" + did + "***" + strDID+"***"+msgType+"***"+param);

		if (param == 0 || param == 1) {
			return;
		}

		if (msgType != 0) {
			return;
		}

		// Posting moves the update onto the handler's thread, the thread that created the
		// activity, so backItems is changed only there.
		Message msg = this.cameraStatusHandler.obtainMessage(); // 通知有后台状态消息
		msg.what = param;
		msg.obj = did;
		msg.sendToTarget();
	}

	public void setPPPPSnapshotNotify(String did, byte[] bImage, int len) {
		LogTools.logW("UpdateCameraImage SnapshotNotify =" + did);

		// decodeByteArray returns null when the first len bytes do not form a readable image.
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);

		if (bmp == null) {
			Log.e("vst", "bmp can't be decode...");
		}

		else {
			// The bitmap travels in obj and the id in the Bundle under STR_DID.
			Message msg = this.saveBmpHandler.obtainMessage();
			msg.obj = bmp;
			Bundle b = new Bundle(); // 存放数据
			b.putString(STR_DID, did);
			msg.setData(b);
			msg.sendToTarget();
		}
	}

	/**
	 * Runs the compress and file write on a new thread so the handler thread does not wait on
	 * storage.
	 */
	private void saveBitmapThread(final String did, final Bitmap bmp) {
		new Thread() {
			@Override
			public void run() {
				saveBmpToSDcard(did, bmp);
			}
		}.start();
	}

	private void saveBmpToSDcard(String did, Bitmap bitmap) {

		File dirFile = new File(Environment.getExternalStorageDirectory(),
				"eye4/epitome");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			// One file per id, <external storage>/eye4/epitome/<did>.jpg, replaced by each new
			// snapshot.
			File jpeg = new File(dirFile, did + ".jpg");
			fos = new FileOutputStream(jpeg);
			// JPEG at quality 50; the adapter refresh is requested only when compress reports
			// success.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
				fos.flush();
				fos.close();
				Message msg = updateListHandler.obtainMessage();
				msg.sendToTarget();
			}
			// The bitmap is recycled whether or not compress succeeded, so it must not be used
			// after this call.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				LogTools.LogWe("---------recycle bitmap---------");

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on the paths where compress failed or an exception skipped the
			// close inside the try.
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}


	private Handler saveBmpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String did = msg.getData().getString(STR_DID);
			Bitmap bmp = (Bitmap) msg.obj;
			saveBitmapThread(did, bmp);

		}

	};

	private Handler updateListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (!CardActivity.isFinish)
				return;
			if (mThumbAdapter != null) {
				mThumbAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Only what == 0 is handled, and it carries the camera id in obj. CaramaPwdDialog posts it 2 s
	 * after a password is submitted.
	 */
	private Handler autoBindHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int state = msg.what;
			switch (state) {
			case 0: // 输入密码后重新检查连接状态

				setBindUid((String) msg.obj);
				break;

			}
		}
	};

	/**
	 * Looks up the latest stored status for the entry at position i and acts on it. Status 2
	 * broadcasts the camera and finishes; 8 and 9 open the password dialog; 3, 5, 6, 7 and 10 show
	 * a toast; any other value does nothing.
	 */
	public void bindCameraAt(int i) {
		String currentDid=(String)listObj.get(i).get("cameraid");
		int type = getType(currentDid);
		Log.e("vst","type"+type);
		if (type == -1) {
			showLoadingDialog();
			// The loading dialog stays up until timeHandler closes it 5 s later with the
			// no-connection text.
			timeHandler.sendEmptyMessageDelayed(0, 5000);
		} else if (type == 2) {

			Intent in = new Intent();
			in.setAction("object.ipcam.client.camerainforeceiver");
			in.setPackage(getPackageName());
			if (option == 0XFFFF) 
			{
				option = 1;
			}
			in.putExtra("camera_option", option);
			String name = "IPcam";
			// Picks the first name net_carema+k, for k from 1 to 99, that LocalCameraData does not
			// already report; for example, with suffixes 1 and 2 taken it picks 3. When all 99 are
			// taken, "IPcam" is kept.
			for (int k = 1; k < 100; k++) {
				if (!LocalCameraData.getCameraSameName(getString(R.string.net_carema)+ k)) {
					name = getString(R.string.net_carema) + k;
					break;
				}
			}
			in.putExtra("camera_name", name);
			in.putExtra("cameraid", (String) listObj.get(i).get("cameraid"));
			in.putExtra("camera_user", "admin");
			// enteredPwd is only set by the password dialog, so without a password submitted for this
			// camera the default is sent.
			if (enteredPwd != null && currentDid.equals(enteredPwd.get("cameraid")))
				in.putExtra("camera_pwd", (String) enteredPwd.get("camera_pwd"));
			else
				in.putExtra("camera_pwd", "888888");
			sendBroadcast(in);
			// Set before finish() so the calling activity receives result code 20.
			setResult(20);
			finish();
		} else if (type == 8) {
			// The show() call is guarded so a repeated tap does not reopen a dialog that is
			// already visible.
			if (mCaramaPwdDialog != null) {
				if (!mCaramaPwdDialog.isShowing()) {
					mCaramaPwdDialog.show();
				}
			}

		} else if (type == 3) {

			Toast.makeText(
					CardActivity.this,
					getResources().getText(
							R.string.pppp_status_connect_failed), Toast.LENGTH_LONG).show();
		} else if (type == 9) {
			if (mCaramaPwdDialog != null) {
				if (!mCaramaPwdDialog.isShowing()) {
					mCaramaPwdDialog.show();
				}
			}
		} else if (type == 10) {

			Toast.makeText(CardActivity.this,
					getResources().getText(R.string.pppp_status_wrongpwd), Toast.LENGTH_LONG)
					.show();
		} else if (type == 5) {

			Toast.makeText(
					CardActivity.this,
					getResources().getText(R.string.pppp_status_invalid_id), Toast.LENGTH_LONG)
					.show();
		} else if (type == 7) {

			Toast.makeText(
					CardActivity.this,
					getResources().getText(R.string.pppp_status_connect_timeout),
					Toast.LENGTH_LONG).show();
		} else if (type == 6) {
			Toast.makeText(CardActivity.this,
					getResources().getText(R.string.device_not_on_line), Toast.LENGTH_LONG)
					.show();
		}
	}
	
	

	/**
	 * Handles the 5 s timeout posted by bindCameraAt; the isFinish check keeps the toast from
	 * appearing after finish().
	 */
	private Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int state = msg.what;
			switch (state) {
			case 0:
				if (CardActivity.isFinish) {
					Toast.makeText(
							CardActivity.this,
							getResources()
									.getText(R.string.no_conntect_carema), Toast.LENGTH_LONG)
							.show();
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				}
				break;

			}
		}
	};

	/**
	 * Runs 2 s after a password is submitted and acts on whatever status that id has by then.
	 * Unlike bindCameraAt, a missing status (-1) only shows a toast.
	 */
	private void setBindUid(String did) {
		int type = getType(did);
		Log.e("vst","type"+type);
		if (type == -1) {

			Toast.makeText(CardActivity.this,
					getResources().getText(R.string.no_conntect_carema), Toast.LENGTH_LONG)
					.show();
		} else if (type == 2) {

			Intent in = new Intent();
			in.setAction("object.ipcam.client.camerainforeceiver");
			in.setPackage(getPackageName());
			if (option == 0XFFFF) {
				option = 1;
			}
			in.putExtra("camera_option", option);
			String name = "IPcam";
			// Same naming rule as bindCameraAt: the first free suffix from 1 to 99, otherwise
			// "IPcam".
			for (int k = 1; k < 100; k++) {
				if (!LocalCameraData.getCameraSameName(getString(R.string.net_carema)+ k)) {
					name = getString(R.string.net_carema) + k;
					break;
				}
			}
			in.putExtra("camera_name", name);
			in.putExtra("cameraid", did);
			in.putExtra("camera_user", "admin");
			// Sends the stored password whenever one was submitted; otherwise it sends the
			// default.
			if (enteredPwd != null)
				in.putExtra("camera_pwd", (String) enteredPwd.get("camera_pwd"));
			else
				in.putExtra("camera_pwd", "888888");
			sendBroadcast(in);
			setResult(20);
			finish();
		} else if (type == 8) {
			if (mCaramaPwdDialog != null) {
				if (!mCaramaPwdDialog.isShowing()) {
					mCaramaPwdDialog.show();
				}
			}

		} else if (type == 3) {
			Toast.makeText(
					CardActivity.this,
					getResources().getText(
							R.string.pppp_status_connect_failed), Toast.LENGTH_LONG).show();
		} else if (type == 9) {
			if (mCaramaPwdDialog != null) {
				if (!mCaramaPwdDialog.isShowing()) {
					mCaramaPwdDialog.show();
				}
			}
		} else if (type == 10) {

			Toast.makeText(CardActivity.this,
					getResources().getText(R.string.pppp_status_wrongpwd), Toast.LENGTH_LONG)
					.show();
		} else if (type == 5) {

			Toast.makeText(
					CardActivity.this,
					getResources().getText(R.string.pppp_status_invalid_id),
					Toast.LENGTH_LONG).show();
		} else if (type == 7) {
			Toast.makeText(
					CardActivity.this,
					getResources().getText(R.string.pppp_status_connect_timeout),
					Toast.LENGTH_LONG).show();
		} else if (type == 6) {
			Toast.makeText(CardActivity.this,
					getResources().getText(R.string.device_not_on_line), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * An inner, non-static class so its click handler can write enteredPwd and read strDID of the
	 * enclosing activity. Its onCreate runs on the first show().
	 */
	public class CaramaPwdDialog extends Dialog {
		private Button okButton;
		private EditText pwdText;

		public CaramaPwdDialog(Context context, int theme) {
			super(context, theme);

		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.sonic_carema_pwd);
			pwdText = (EditText) this.findViewById(R.id.editWifiPwd);
			okButton = (Button) this.findViewById(R.id.pwd_button);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entered password is kept in enteredPwd so the later broadcast sends it instead
					// of the default.
					enteredPwd = new HashMap<String, Object>();
					enteredPwd.put("cameraid", strDID);
					enteredPwd.put("camera_pwd", pwdText.getText().toString());
					// Starts the connection again for the selected id with the typed password in
					// place of the default.
					NativeCaller.StartPPPP(strDID, camerauser, pwdText
							.getText().toString(), 1,
							MySharedPreferenceUtil.getString(context,
									"accountname", ""));
					Message msg = new Message();
					msg.what = 0;
					// Captures the id at click time, so a later gallery selection does not change
					// which camera setBindUid checks.
					msg.obj = strDID;
					// The 2000 ms delay gives the new connection time to report a status before
					// setBindUid reads it.
					autoBindHandler.sendMessageDelayed(msg, 2000);
					if (mCaramaPwdDialog != null) {
						mCaramaPwdDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Keeps strDID and the highlighted dot in step with the gallery selection.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		strDID = (String) listObj.get(position).get("cameraid");
		int cnt = mImageIndex.getChildCount();
		for (int i = 0; i < cnt; i++) {
			mImageIndex.getChildAt(i).setSelected(i == position);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 更新相机类型
	private boolean updateCameraType(String did, int cameraType) {
		// Updates only the first entry whose id matches and returns true; it returns false when
		// there is no match, and the caller then adds a new entry.
		boolean update = false;
		int len = backItems.size();
		for (int i = 0; i < len; i++) {// 遍历已经添加的设备查看是否已经存在
			Map<String, Object> map = backItems.get(i);
			String strDID = (String) map.get("cameraid");
			if (did.equals(strDID)) {
				map.put("camera_type", cameraType);
				update = true;
				break;
			}
		}

		return update;
	}

	/**
	 * Example: with backItems holding {cameraid A, camera_type 2}, getType("A") returns 2 and
	 * getType("B") returns -1, which callers treat as no status yet.
	 */
	public static int getType(String did) {
		int len = backItems.size();
		int cameraType = -1;
		for (int i = 0; i < len; i++) {// 遍历已经添加的设备查看是否已经存在
			Map<String, Object> map = backItems.get(i);
			String strDID = (String) map.get("cameraid");
			if (did.equals(strDID)) {
				// Statuses are stored as boxed Integer by cameraStatusHandler, so this cast
				// matches what was put in.
				cameraType = (Integer) map.get("camera_type");
				break;
			}
		}
		return cameraType;
	}
	
	
	public void showLoadingDialog() {
		// Each call makes a new dialog and keeps it in loadingDialog, so finish() and timeHandler can
		// dismiss the latest one. The size is a fixed 350 by 420 pixels.
		loadingDialog = new Dialog(this, R.style.LoadingDialog);
		// 设置布局
		loadingDialog.setContentView(R.layout.addcarema_loadingtip);
		Window dialogWindow = loadingDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = 350;
		lp.height = 420;
		dialogWindow.setAttributes(lp);

		// Lets a touch outside cancel the loading dialog before the 5 s timeout closes it.
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}

}
