/*
 * Receives results from the native camera library and passes each one to whichever screen or
 * listener has registered for it. onCreate makes this service the NativeCaller callback context.
 * The public methods that nothing here calls, such as VideoData, MessageNotify and the CallBack
 * methods, are the entry points for results delivered to that context. Screens reach the service
 * through ControllerBinder and register themselves, usually inside a request method such as
 * getWifiParams, which stores the screen and then asks the camera for data; unbindSetNull clears
 * the reference again. Static listeners are set through static setters and stay registered across
 * bindings, while sensor alarms also produce notifications, ringtones, an alarm log and saved
 * snapshot pictures.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.tencent.android.tpush.XGPushTextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import object.p2pipcam.dao.ConstantDividerDao;
import object.p2pipcam.data.LANCamera;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;
import object.p2pipcam.utils.RingtonePlayUtil;
import object.p2pipcam.utils.RingtoneUtil;
import object.p2pipcam.utils.SettingData;
import object.p2pipcam.utils.StopPlayBroadcast;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * Runs as both a started and a bound service. The one instance is the native callback context and
 * is also what ControllerBinder returns to screens, so every screen reference held in the fields
 * below stays alive as long as the service does.
 */
public class BridgeService extends Service implements ConstantDividerDao {

	private String TAG = BridgeService.class.getSimpleName();
	/**
	 * Each of these fields is set by a registration or request method and cleared by
	 * unbindSetNull. Callbacks check a field for null before forwarding to it, because the screen
	 * behind it may already have been unbound.
	 */
	private SearchActivity addCameraActivity;
	private CamerListViewActivity camerListViewActivity;
	private CamerGridActivity camerGridActivity;
	private OthersSettingActivity othersSettingActivity;
	private CameraPlayActivity playActivity;
	private CameraPlayActivity cameraPlayActivity;
	private PlayFourMyActivity playFourMyActivity;
	private PlayFourMyActivity playActivity_four;
	/**
	 * Static, so it keeps its value across service instances until setNVSCameraListInterface
	 * replaces it. CallBackTransferCamList reads it once for each camera reported.
	 */
	public static NVSCameraListInterface nvslist = null;
	private SettingWifiActivity wifiActivity;
	private SettingUserActivity userActivity;
	private SettingAlarmActivity alermActivity;
	private SettingMailActivity mailActivity;
	private SettingFtpActivity ftpActivity;
	private SettingDateActivity dateActivity;
	private PlayBackActivity playBackActivity;
	private PlayBackTFActivity playBackTFActivity;
	private SettingSDCardActivity sdcardActivity;	
	private CardActivity mCardActivity;
	
	
	private SearchActivity searchActivity;
	private OneUpgradeFirmwareActivity oneUpgradeFirmwareActivity;
	
	private ArrayList<String> list;
	/**
	 * Holds the camera rows that StartCameraPPPP walks; it is handed in by
	 * CamerGridActivityInitNativeCaller just before that thread starts.
	 */
	private List<Map<String, Object>> ipcamClientCameraList = null;
	/**
	 * Shared by alarm handling, snapshot saving and notification building; each use opens it and
	 * closes it again around its own queries.
	 */
	private DatabaseUtil dbUtil = null;

	private NotificationManager mCustomMgr;
	// 铃声工具类
	private RingtoneUtil ringtoneUtil;
	private boolean isMainSearchCamera = false;
	private int count = 0;
	private StopPlayBroadcast stopPlayBroadcast = new StopPlayBroadcast();

	/**
	 * Both are assigned in onCreate. They are static so that code outside this instance can reach
	 * the current settings and ringtone player.
	 */
	public static SettingData settingData;
	public static RingtonePlayUtil ringTonePlayUtil;

	/**
	 * Matches exact class-name strings, one of which starts with a lowercase letter; names not
	 * listed here leave their reference in place, including the playback and search screens.
	 */
	public void unbindSetNull(String classId){
		// The comparison uses equals on the constant, so a null classId matches no branch and
		// leaves every reference in place.
		if("AddCameraActivity".equals(classId)){
			addCameraActivity = null;
		}else if("PlayActivity".equals(classId)){
			playActivity = null;
		}else if("SettingWifiActivity".equals(classId)){
			wifiActivity = null;		
		}else if("SettingUserActivity".equals(classId)){
			userActivity = null;
		}else if("SettingAlarmActivity".equals(classId)){
			alermActivity = null;
		}else if("SettingMailActivity".equals(classId)){
			mailActivity = null;
		}else if("SettingDateActivity".equals(classId)){
			dateActivity = null;
		}else if("SettingFtpActivity".equals(classId)){
			ftpActivity = null;
		}else if("SettingSDCardActivity".equals(classId)){
			sdcardActivity = null;
		}else if("PlayFourMyActivity".equals(classId)){
			playFourMyActivity = null;
		}else if("CamerGridActivity".equals(classId)){
			camerGridActivity = null;
		}else if("othersSettingActivity".equals(classId)){
			othersSettingActivity = null;
		}else if("CameraPlayActivity".equals(classId)){
			cameraPlayActivity = null;
		}else if("OneUpgradeFirmwareActivity".equals(classId)){
			oneUpgradeFirmwareActivity = null;
		}else if("CamerListViewActivity".equals(classId)){
			camerListViewActivity = null;
		}else if("CardActivity".equals(classId)){
			mCardActivity = null;
		}
	}

	public void setCardActivity(CardActivity mActivity) {
		// The card screen then receives status notifications from MessageNotify and PPPPMsgNotify
		// and snapshots from CallBack_Snapshot until unbindSetNull("CardActivity") clears it.
		this.mCardActivity = mActivity;
	}
// 普清播放activity 实例
	public void setCameraPlayActivity(CameraPlayActivity activity) {
		// Registers the standard-definition play screen. After this, video, H264, audio, status,
		// camera-parameter, date and SD-card callbacks all reach it until "CameraPlayActivity" is
		// unbound.
		this.cameraPlayActivity = activity;

	}
	// 4分屏播放activity 实例
	public void setPlayFourMyActivity(PlayFourMyActivity activity) {
		// Registers the four-way split play screen. VideoData and both status-notify methods check
		// this field; startLivestream1 stores its screen in playActivity_four instead.
		this.playFourMyActivity = activity;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is returned on every bind, but each one wraps the same service instance.
		return new ControllerBinder();
	}

	/**
	 * Gives bound screens direct access to the service object so they can call the register and
	 * request methods below.
	 */
	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}

	}

	private static int newsPushID =  R.string.app_name;
	/**
	 * Shared by the static push-message path, which has no service instance. onDestroy uses
	 * newsMessageMgr to cancel the push notification if one was ever shown.
	 */
	private static Notification notification;
	private static NotificationManager newsMessageMgr;


	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("info", "service onCreate()");
		// Posts alarm notifications and the running notification. The same id, R.drawable.eye4, is
		// used for startForeground, for getNotification and for the cancel in onDestroy, so each
		// alarm notification replaces the one shown under that id.
		mCustomMgr = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

		dbUtil = new DatabaseUtil(BridgeService.this);
		settingData = new SettingData(this);
		ringtoneUtil = new RingtoneUtil(this);
		ringTonePlayUtil = RingtonePlayUtil.getInstance(this);
		// From here on the native library delivers its results to the methods of this object.
		// Setting this in onCreate means it is in place before any screen binds and starts a
		// request.
		NativeCaller.PPPPSetCallbackContext(this);
		LogTools.logW("NativeCaller.PPPPSetCallbackContext");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("info", "service onStartCommand");
		// With alarm set to false, getNotification never returns null, because only the alarm
		// branch can return early. The service therefore always has a notification to go
		// foreground with.
		startForeground(R.drawable.eye4,
				getNotification(getResources().getString(R.string.app_running), "", false));
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created together with the service, so it is bound to the looper of the thread that
	 * constructs the service. CallBackAlermMessage posts to it for scmd 2, so the password lookup
	 * and snapshot request run on that thread and not on the callback's thread.
	 */
	private Handler alramHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String did = (String) msg.obj;
			getCameraPwd(did);
		}
	};

	@Override
	public void onDestroy() {
		// Stops any looping alarm ringtone and removes both kinds of notification, so none are
		// left behind after the service ends.
		super.onDestroy();
		LogTools.LogWe("BridgeService onDestroy()");
		// 用自定义的播放类
		ringTonePlayUtil.releasePlayRingtone();
		// 取消通知
		mCustomMgr.cancel(R.drawable.eye4);
		if (newsMessageMgr != null)
			newsMessageMgr.cancel(R.string.app_name);
	}

	/* 播放界面 */
	public int startPPPPLivestream(CameraPlayActivity activity, String did,int streamid,int substreamid) {
		// Stores the screen before the stream starts, so the first frames that arrive in VideoData
		// or CallBack_H264Data already find a target. The native return code is passed back
		// unchanged.
		this.cameraPlayActivity = activity;
		return NativeCaller.StartPPPPLivestream(did, streamid, substreamid);
	}

	/* 四分屏播放界面 */
	public int startLivestream1(PlayFourMyActivity activity,
			ArrayList<String> list,final int streamid) {
		// Starts one thread per device id, so a slow camera does not hold up the others. Every
		// stream uses substream 0. The method returns 1 without waiting for any thread or checking
		// its result.
		this.playActivity_four = activity;
		for (int i = 0; i < list.size(); i++) {
			final String did = list.get(i);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					NativeCaller.StartPPPPLivestream(did, streamid, 0);
				}
			}).start();
			
		}
		return 1;
	}

	/*
	 * 1.添加摄像机页面获取UID调用 这个方法
	 */
	public void startSearch(SearchActivity activity) {
		Log.d(TAG, "startSearch()");
		// The screen is stored before the search starts so that SearchResult can pass each camera
		// it finds to the screen. The search itself runs on its own thread.
		this.addCameraActivity = activity;
		new Thread(new SearchThread()).start();
	}

	/*
	 * 2.模拟登录摄像机获取UID调用 这个方法
	 */
	public void startSearch(boolean bMain) {
		// Starts the same LAN search without registering a search screen. Results then reach only
		// LANCamera and the static searchResult listener.
		isMainSearchCamera = bMain;
		new Thread(new SearchThread()).start();
	}

	/*
	 * 3.摄像机列表展示界面 调用 这个方法
	 */
	public void CamerGridActivityInit(CamerGridActivity cameramainActivity) {
		this.camerGridActivity = cameramainActivity;
	}

	public void setOneUpgradeFirmwareActivity(OneUpgradeFirmwareActivity activity){
		this.oneUpgradeFirmwareActivity = activity;
	}
	
	
	/*
	 * 3.摄像机列表展示界面 调用 这个方法
	 */
	public void CamerGridActivityInitNativeCaller(
			CamerGridActivity cameramainActivity,
			List<Map<String, Object>> ipcamClientCameraList) {
		// The list must be stored before the thread starts, because StartCameraPPPP reads it on
		// that thread.
		this.camerGridActivity = cameramainActivity;
		this.ipcamClientCameraList = ipcamClientCameraList;
		new Thread(new StartPPPPThread()).start();

	}

	class SearchThread implements Runnable {
		@Override
		public void run() {
			NativeCaller.StartSearch();

		}
	}
	/**
	 * Waits 100 ms before connecting, then connects every camera in ipcamClientCameraList. Any
	 * exception, including an interrupt during a sleep, ends the run quietly, and cameras later in
	 * the list are then not started.
	 */
	class StartPPPPThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(100);
				StartCameraPPPP();
			} catch (Exception e) {

			}

		}
	}

	/*
	 * 启动摄像机 PPPP服务
	 */
	private void StartCameraPPPP() throws InterruptedException {

		// The size is read once at the start, so rows added to the list during the loop are not
		// connected.
		int count = ipcamClientCameraList.size();

		for (int i = 0; i < count; i++) {
			Map<String, Object> mapItem = ipcamClientCameraList.get(i);

			// A null row stops the loop and does not skip ahead, so every camera after it stays
			// unconnected.
			if (mapItem == null) {
				break;
			}
			String did = (String) mapItem.get("cameraid");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			// Each connection waits 500 ms first. With four cameras, the last StartPPPP call comes
			// about 100 + 4 × 500 = 2100 ms after the thread starts.
			Thread.sleep(500);
			LogTools.logW("NativeCaller.StartPPPP:" + did + "  Accountname:"
					+ MySharedPreferenceUtil.getString(this, "accountname", null)); 
			// The account name is read again from shared preferences for each camera; null is
			// passed when it was never stored.
			NativeCaller.StartPPPP(did, user, pwd, 1, MySharedPreferenceUtil.getString(this, "accountname", null));
		}
	}

	// 0.获取系统参数
	public void getCameraSystemData(CamerListViewActivity activity, String did,
			int paramType) {
		// Stores the screen so CallBack_CameraStatusParams can reach it. That callback prefers
		// othersSettingActivity whenever it is set.
		this.camerListViewActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, paramType);
	}
	
	// 0.获取系统参数
	public void getCameraSystemData(OthersSettingActivity activity, String did,
			int paramType) {
		// Registering here makes CallBack_CameraStatusParams answer this screen instead of the
		// list view screen, as long as this screen stays registered.
		this.othersSettingActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, paramType);
	}

	// 1.Wifi 参数
	public void getWifiParams(SettingWifiActivity activity, String did,
			int paramType) {
		// The same wifiActivity field receives CallBack_WifiParams, CallBack_WifiScanResult and
		// set-result callbacks, and it is also one target of the status-notify chain.
		this.wifiActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, paramType);

	}
	public void getScanWifiParams(String did,int paramType) {
		// Sends the request without registering a screen, so scan results go to whatever
		// wifiActivity is already registered.
		NativeCaller.PPPPGetSystemParams(did, paramType);
	}
	// 2.用户
	public void getUserParams(SettingUserActivity activity, String did,
			int paramType) {
		this.userActivity = activity;
		Log.d("ddd", "BridgeService getUserParams()" + paramType);
		NativeCaller.PPPPGetSystemParams(did, paramType);

	}

	// 3.报警
	public void getAlermParams(SettingAlarmActivity activity, String did,
			int paramType) {
		this.alermActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, paramType);

	}

	// 4.邮件
	public void getMailParams(SettingMailActivity activity, String did,
			int paramType) {
		this.mailActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, paramType);

	}

	// 5.FTP
	public void getFtpParams(SettingFtpActivity activity, String did,
			int paramType) {
		this.ftpActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, paramType);

	}

	// 6.时间
	public void getDateParams(SettingDateActivity activity, String did,
			int paramType) {
		this.dateActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, paramType);

	}

	// 9.录像文件
	public void getTFRecordFileList(PlayBackTFActivity activity,String did, int startTime,
			int endTime) {
		// playBackTFActivity is stored here, but record-file results are sent to the static
		// playBackTFInterface in CallBack_RecordFileSearchResult, so that listener must be set
		// separately.
		this.playBackTFActivity = activity;
		NativeCaller.PPPPGetSDCardRecordFileList(did, startTime, endTime);
		
	}

	public void getPlayBackVideo(PlayBackActivity activity) {
		// Registers only; frames reach this screen through CallBack_PlaybackVideoData.
		this.playBackActivity = activity;
	}

	/*
	 * p2p 数据回调函数
	 */
	public void VideoData(String did, byte[] videobuf, int h264Data, int len,
			int width, int height, int timestamp, short milistamp, int sessid,
			int version, int originFrameLen) {
		LogTools.logW("BridgeService----Call VideoData 普清数据返回...h264Data: "
				+ h264Data + " len: " + len + " videobuf len: " + len
				+ "width: " + width + "height: " + height + ",did:" + did
				+ ",sessid:" + sessid + ",version:" + version
				+ ",originFrameLen:" + originFrameLen);

		// Each registered play screen gets every frame, whatever its did, so each screen has to
		// filter by did itself. The split screen is given the frame without originFrameLen.
		if (playActivity != null) {
			playActivity.setVideoData(did, videobuf, h264Data, len, width,
					height, timestamp, originFrameLen);
		}
		if (cameraPlayActivity != null) {
			cameraPlayActivity.setVideoData(did, videobuf, h264Data, len,
					width, height, timestamp, originFrameLen);
		}
		if (playFourMyActivity != null) {
			playFourMyActivity.setVideoData(did, videobuf, h264Data, len,
					width, height, timestamp);
		}

	}

	// 返回H264数据
	public void CallBack_H264Data(String did, byte[] h264, final int type,
			final int size, int timestamp, short milistamp, int sessid,
			int version) {
		// h264.length is read for logging, so a null buffer throws here before anything is
		// forwarded.
		LogTools.logW("H264 数据返回:" + did + "," + h264.length + ",type:" + type
				+ ",size:" + size + ",time:" + timestamp + ",did:" + did
				+ ",sessid:" + sessid + ",version:" + version);
		// Only the standard-definition play screen receives raw H264 data.
		if (cameraPlayActivity != null){
			cameraPlayActivity.callBackH264Data(did, h264, type, size, sessid,version, timestamp);
		}
	}

	void Test() {

		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 4);
		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 14);
		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 20);
		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 2);
	}

	public void CallBackTransJson(String json) {
		LogTools.LogWe("service callback json:" + json);
	}

	public void MessageNotify(String did, int type, int param) {
		LogTools.logW("MessageNotify did: " + did + " type: " + type
				+ " param: " + param);
		// For type 0, param is recorded as the latest status of that did in statusLists before any
		// screen is told. Other types are only forwarded.
		if (type == 0) {
			statusLists.put(did, param);
		}
		// The chain of four runs only while no list view screen is registered, and only the first
		// non-null screen in the order grid, wifi, alarm, user receives the message. The play,
		// split-screen, upgrade and card targets after it are each notified independently.
		if (camerListViewActivity == null) {
			if (camerGridActivity != null) {
				camerGridActivity.setPPPPMsgNotifyData(did, type, param);
			} else if (wifiActivity != null) {
				wifiActivity.setPPPPMsgNotifyData(did, type, param);
			} else if (alermActivity != null) {
				alermActivity.setPPPPMsgNotifyData(did, type, param);
			} else if (userActivity != null) {
				userActivity.setPPPPMsgNotifyData(did, type, param);
			}
		}

		if (playFourMyActivity != null) {
			playFourMyActivity.setPPPPMsgNotifyData(did, type, param);
		}
		if (cameraPlayActivity != null) {
			cameraPlayActivity.setPPPPMsgNotifyData(did, type, param);
		}
		if (oneUpgradePPPPNotifyInterface != null) {
			oneUpgradePPPPNotifyInterface.upgradePPPP(did, type, param);
		}
		if(mCardActivity != null){
			mCardActivity.setPPPPMsgNotifyData(did, type, param);
		}
	}

	public void AudioData(byte[] pcm, int len) {

		LogTools.logW("AudioData: len :+ " + len);
		// Audio carries no did, so the registered play screen receives every PCM buffer.
		if (cameraPlayActivity != null) {
			cameraPlayActivity.setAudioData(pcm, len);
		}

	}

	// 二次升级接口
	public static OneUpgradePPPPNotifyInterface oneUpgradePPPPNotifyInterface;
	public interface OneUpgradePPPPNotifyInterface {
		public void upgradePPPP(String strDID, int type, int param);
		
		
	}
	public static void setOneUpgradePPPPNotifyInterface(OneUpgradePPPPNotifyInterface oneUpgradePPPPNotifyInterface) {
		BridgeService.oneUpgradePPPPNotifyInterface =  oneUpgradePPPPNotifyInterface;
	}


	/**
	 * Does the same as MessageNotify, except that nothing is logged: status type 0 is stored, the
	 * same exclusive chain runs only without a list view screen, and the same four independent
	 * targets are notified.
	 */
	public void PPPPMsgNotify(String did, int type, int param) {

		if (type == 0) {
			statusLists.put(did, param);
		}

		if (camerListViewActivity == null) {
			if (camerGridActivity != null) {
				camerGridActivity.setPPPPMsgNotifyData(did, type, param);
			} else if (wifiActivity != null) {
				wifiActivity.setPPPPMsgNotifyData(did, type, param);
			} else if (alermActivity != null) {
				alermActivity.setPPPPMsgNotifyData(did, type, param);
			} else if (userActivity != null) {
				userActivity.setPPPPMsgNotifyData(did, type, param);
			}

		}

		if (playFourMyActivity != null) {
			playFourMyActivity.setPPPPMsgNotifyData(did, type, param);
		}
		if(cameraPlayActivity != null){
			cameraPlayActivity.setPPPPMsgNotifyData(did, type, param);
		}
		
		if (oneUpgradePPPPNotifyInterface != null) {
			oneUpgradePPPPNotifyInterface.upgradePPPP(did, type, param);
		}
		
		if(mCardActivity != null){
			mCardActivity.setPPPPMsgNotifyData(did, type, param);
		}

	}

	/*
	 * 返回在其广域网关下的所有NVS/IPC摄像机列表
	 */
	public void CallBackTransferCamList(String did, String camName,
			int camNum, int bEnd, String camDid, String camUser, String camPwd) {

		LogTools.logW("CallBackTransferCamList:" + did + ",camName:" + camName
				+ ",camNum:" + camNum + ",camDid:" + camDid + ",camUser:"
				+ camUser + ",camPwd:" + camPwd);
		// 得到是单个摄像机，并非数组
		if (nvslist != null) {
			// Called once for each camera behind the gateway. bEnd is passed on so the listener
			// can tell when the list is complete.
			nvslist.nvsCameraListback(did, camName, camNum, camDid, camUser,
					camPwd, bEnd);
		}

	}

	public interface NVSCameraListInterface {
		void nvsCameraListback(String eseeid, String camName, int camNum,
				String camDid, String camUser, String camPwd, int bEnd);
	}

	public static void setNVSCameraListInterface(NVSCameraListInterface i) {
		nvslist = i;
	}

	/**
	 * Static; set through setAlrmInfoInterface. It receives alarm-log entries only when cmd is
	 * 24757.
	 */
	private static SensorAlrmLogBackInterface alrmInterface;

	public interface SensorAlrmLogBackInterface {
		public void AlrmLogBack(String did, String alarmdvsname, int cmd,
				int armtype, int dvstype, int actiontype, int time,
				int nowCount, int nCount);
	}

	/*
	 * 获取报警日志的列表
	 */

	public void CallBackAlermLogList(String did, String alarmdvsname, int cmd,
			int armtype, int dvstype, int actiontype, int time, int nowCount,
			int nCount) {
		LogTools.logW("CallBackAlermLogList--shix  did:" + did
				+ "  alarmdvsname:" + alarmdvsname + "  cmd:" + cmd
				+ "  armtype:" + armtype + "  dvstype:" + dvstype
				+ "  actiontype:" + actiontype + "  time:" + time
				+ "  nowCount:" + nowCount + "  nCount:" + nCount);
		// Entries with any other cmd are logged and then dropped.
		if (alrmInterface != null && cmd == 24757) {
			alrmInterface.AlrmLogBack(did, alarmdvsname, cmd, armtype, dvstype,
					actiontype, time, nowCount, nCount);
		}

	}

	/**
	 * Listeners for the replies sorted by CallBackTransferMessage. Each one is a static slot that
	 * holds a single listener, so registering a new one replaces the previous one.
	 */
	private static SensorListActivityInterface setSensorName;
	public static CameraSensorStatusInterface sensorstatusInterface;
	private static SensorSetCodeInterface setCodeInterface;
	public static CameraWhileListInterface whileList;
	public static CameraPresetInterface presetInter;

	public void CallBackAlermMessage(String did, String name, int hcmd,
			int scmd, int linkpreset, int sensortype, int sensoraction,
			int channelbit, int s_id1, int s_id2, int s_id3) {
		LogTools.LogWe("CallBackAlermMessage=====shix name:" + name
				+ "  headcmd:" + hcmd + "  selfcmd:" + scmd + "  linkpreset:"
				+ linkpreset + "  sensortype:" + sensortype + "   sensoraction:"
				+ sensoraction + "   channel:" + channelbit + "  sensorid1:"
				+ s_id1 + "  sensorid2" + s_id2 + "  sensorid3:" + s_id3);
		boolean pushVersionSupport = false;
		// The push column is stored as text and parsed as an int. Values of 2 or more enable the
		// sensor broadcast below, while 0 or 1 disable it. Text that is not a number throws
		// NumberFormatException out of this callback before any alarm handling takes place.
		dbUtil.open();
		String push1 = dbUtil.fetchAllCamerasPush1(did);
		dbUtil.close();
		int pushVersion = Integer.parseInt(push1);
		if(pushVersion > 1){
			pushVersionSupport = true;
		}else{
			pushVersionSupport = false;
		}

		// Only scmd 1 and 3 can broadcast; scmd 2 instead leads to an alarm snapshot through
		// alramHandler.
		if (scmd == 1 || scmd == 3) {// 1,报警共推送,3,解除报警也要推送
			LogTools.LogWe("headcmd:" + hcmd + "--selfcmd:" + scmd);
			Intent it = new Intent();
			it.setAction("com.intent.sensoralrmtype");
			// With push support, the broadcast is skipped only when scmd is 3, all three sensor
			// ids are 0 and sensortype is 0. For example, scmd 3 with s_id1 = 0, s_id2 = 0, s_id3
			// = 0 and sensortype 0 sends nothing, while the same values with scmd 1 broadcast. The
			// extras put name under "did" and the device id under "uid".
			if (pushVersionSupport && (s_id1 != 0 || s_id2 != 0 || s_id3 != 0 || scmd!=3 || sensortype != 0) ) { // 支持推送并且(不是社区门铃报警)
				it.putExtra("did", name);
				it.putExtra("uid", did);
				it.putExtra("sensortype", sensortype);
				it.putExtra("type", sensoraction + "");
				sendBroadcast(it);
			}
			// For sensortype 1, the grid screen also receives the full door-status message,
			// whether or not the broadcast was sent.
			if (sensortype == 1 && camerGridActivity != null) {
				camerGridActivity.CallBackDoorStatusMessage(did, name, hcmd,
						scmd, linkpreset, sensortype, sensoraction, channelbit,
						s_id1, s_id2, s_id3);
			}
		} else if (scmd == 2) {

			// The snapshot request goes through the handler instead of being made here.
			// getCameraPwd then sets isTakepic, and the later CallBack_Snapshot saves the picture.
			Message msg = new Message();
			msg.obj = did;
			alramHandler.sendMessage(msg);
		}

		// After the push step, the action decides the grid update: 5 and 6 change the sensor
		// state, 1 and 7 mark an alarm, 2 reports low battery, 14 stops the alarm and 10 (the door
		// bell) takes a picture. Any other action with scmd 1 and action 8 goes to the code listener.
		if (sensoraction == 5 && camerGridActivity != null) {// 布防 设备
																// 上的传感器自动对摄像机布防给摄像机
			LogTools.logW("service 布防返回");
			// Actions 5 and 6 share one call; the grid screen tells them apart by the action value
			// it is given.
			camerGridActivity.changeCameraSensorStatus(did, sensoraction);
		} else if (sensoraction == 6 && camerGridActivity != null) {// 布防设备
																	// 上的传感器自动对摄像机解除布防给摄像机
			LogTools.logW("service 撤防返回");
			camerGridActivity.changeCameraSensorStatus(did, sensoraction);
		} else if (sensoraction == 1 || sensoraction == 7) {// 报警 设备 上的
															// 传感器自动对摄像机报警给摄像机
			if (camerGridActivity != null) {
				LogTools.logW("service 报警返回--------------------");
				camerGridActivity.changeCameraAlrmStatus(did,this);
			}
		} else if (sensoraction == 2 && camerGridActivity != null) {// 设备 上的
																	// 电池电量低
																	// 给摄像机
			camerGridActivity.changetCameraLowbatStatus(did, name, hcmd, scmd,
					linkpreset, sensortype, sensoraction, channelbit, s_id1,
					s_id2, s_id3);
		} else if (sensoraction == 14 && camerGridActivity != null) {
			LogTools.logW("service 取消报警");
			camerGridActivity.stopAlarm(did);
		} else if (sensoraction == 10 && camerGridActivity != null) {// 门铃: 抓图
			camerGridActivity.getDoorbellPicture(did);
		} else {

			// This branch also catches the actions above whenever the grid screen is null, but it
			// forwards only when scmd is 1 and the action is 8.
			if (scmd == 1 && sensoraction == 8 && setCodeInterface != null) {
				setCodeInterface.CallBackReCodeMessage(did, name, hcmd, scmd,
						linkpreset, sensortype, sensoraction, channelbit, s_id1,
						s_id2, s_id3);
			}
		}

	}

	private void getCameraPwd(String did) {
		dbUtil.open();
		// Looks the device up among the stored passwords, with the id in column 0 and the password
		// in column 1. Each matching row sends a snapshot request and sets isTakepic, so the next
		// CallBack_Snapshot result is saved as an alarm picture.
		Cursor cursor = dbUtil.getPwdCamera();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String strDID = cursor.getString(0);
				String pwd = cursor.getString(1);
				if (did.equals(strDID)) {
					isTakepic = true;
					// The password is encoded with encodeParam before it goes into the query
					// string, so characters such as & or = inside it do not split the parameters.
					// The user is fixed to admin.
					NativeCaller.TransferMessage(did,
							"snapshot.cgi?&loginuse=admin&loginpas=" + encodeParam(pwd)
									+ "&user=admin&pwd=" + encodeParam(pwd), 1);

				}
			}
		}
		cursor.close();
		dbUtil.close();
	}

	/**
	 * Set when an alarm snapshot is requested and cleared only after a picture has been saved and
	 * recorded. Until then, every snapshot that arrives, from any camera, is also saved as an
	 * alarm picture.
	 */
	private boolean isTakepic = false;

	private void getSensorAlrmPic(String did, byte[] data, int len) {
		// If the bytes cannot be decoded, decodeByteArray returns null. The error is logged,
		// nothing is saved and isTakepic stays set.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, len);
		if (bmp == null) {
			Log.e("info", "报警抓图失败!");
		} else {
			takePicture(bmp, did);
		}
	}

	private void takePicture(final Bitmap bmp, final String did) {
		// Compressing to JPEG and writing the file happen on a new thread, so the snapshot
		// callback returns right away.
		new Thread() {
			@Override
			public void run() {
				savePicToSDcard(bmp, did);
			}
		}.start();
	}

	/**
	 * synchronized, so two saves cannot both read the same count and pick the same serial number
	 * for their file.
	 */
	private synchronized void savePicToSDcard(Bitmap bmp, String did) {
		String strDate = getStrDate();
		dbUtil.open();
		Cursor cursor = dbUtil.querySensorPictureByDate(did, strDate,DatabaseUtil.TYPE_PICTURE);
		// The serial is one more than the number of pictures already recorded for this did in the
		// same minute. If two exist, this file gets serial 3 and is named strDate + "_3" + did +
		// ".jpg".
		int seri = cursor.getCount() + 1;
		cursor.close();
		dbUtil.close();
		FileOutputStream fos = null;
		try {
			File file = null;
			// Pictures go to eye4/sensoralrm_pic under external storage root; mkdirs creates any
			// missing parent directories.
			File dir = new File(Environment.getExternalStorageDirectory(),
					"eye4/sensoralrm_pic");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir, strDate + "_" + seri + did + ".jpg");
			fos = new FileOutputStream(file);

			// The database row and the reset of isTakepic happen only when compress reports
			// success. A failed write leaves the file with no row and keeps isTakepic set.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				dbUtil.open();
				dbUtil.createSensorPic(did, file.getAbsolutePath(),DatabaseUtil.TYPE_PICTURE, strDate);
				dbUtil.close();
				isTakepic = false;
			}
		} catch (Exception e) {
			Log.d("tag", "exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including the exception path. An error while
			// closing is printed and not rethrown.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = null;
			}
		}
	}

	private String getStrDate() {
		Date d = new Date();
		// Minute resolution with no spaces or colons, so the result can be used in a file name and
		// doubles as the key for grouping pictures by minute in savePicToSDcard.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
		return f.format(d);
	}

	public static void setCodeInterface(SensorSetCodeInterface sensor) {
		setCodeInterface = sensor;
	}

	public interface SensorSetCodeInterface {
		public void CallBackReCodeMessage(String did, String name, int hcmd,
				int scmd, int linkpreset, int sensortype, int sensoraction,
				int channelbit, int s_id1, int s_id2, int s_id3);
	}

	/*
	 * 查询当前Camera 所有联动传感器设置信息
	 */
	public void CallBackTransferMessage(String did, String resultPbuf,
			int cmd, int s_id1, int s_id2, int s_id3, int sensortype, int sensortatus, int presetid, int index) {
		
		LogTools.logW("Service CallBackTransferMessage---resultPbuf:"
				+ resultPbuf + "--did:" + did + "---cmd:" + cmd 
				+ ",id1=" + s_id1
				+ ",id2=" + s_id2
				+ ",id3=" + s_id3					
				+ ",sensortype=" + sensortype
				+ ",sensortatus=" + sensortatus
				+ ",presetid=" + presetid
				+ ",index:" + index);
		// The same reply can reach more than one target: 24754 goes to both the grid screen and
		// sensorstatusInterface, and 24577 and 24585 go to the grid screen.
		if(cmd == 24754 && camerGridActivity != null){
			camerGridActivity.setSensorStatus(did, resultPbuf);
		}
		if (cmd == 24756 && setSensorName != null) {
			setSensorName.CallBackMessages(did, resultPbuf, cmd);
		}
		if (cmd == 24755 && setSensorName != null) {
			setSensorName.CallBackMessages(did, resultPbuf, cmd);
		}
		if(cmd == 24759 && setSensorName != null){
			setSensorName.CallBackMessages(did, resultPbuf, cmd);
		}

		if (cmd == 24760 && whileList != null) {
			whileList.CallBackMessages(did, resultPbuf, cmd);
		}
		if (cmd == 24761 && presetInter != null) {

			presetInter.CallPresetBackMessages(did, resultPbuf, cmd);

		}
		if (cmd == 24577 && camerGridActivity != null) {

			camerGridActivity.CallBackGetStatus(did, resultPbuf, cmd);

		}
		if (cmd == 24754 && sensorstatusInterface != null) {
			sensorstatusInterface.CallBackSensorStatus(did, resultPbuf, cmd);
		}
		if(cmd == 24585 && camerGridActivity != null){
			camerGridActivity.CallBackGetCameraPam(did,resultPbuf,cmd);
		}

		// Catch-all: every cmd outside the excluded set goes to the sensor-list listener,
		// including 24760 and 24585, which were already routed above.
		if (sensorListInterfece != null
				&& cmd != 24759
				&& cmd != 24755
				&& cmd != 24759
				&& cmd != 24753
				&& cmd != 24577
				&& cmd != 24761
				&& cmd != 24756
				&& cmd != 24754
				) {
			sensorListInterfece.CallBackMessage(did, resultPbuf, cmd, s_id1, s_id2, s_id3, sensortype, sensortatus,presetid,index);
		}

	}

	public interface CameraSensorStatusInterface {
		public void CallBackSensorStatus(String did, String resultPbuf, int cmd);
	}

	public static void setCameraSensorStatusInterface(
			CameraSensorStatusInterface sensor) {
		sensorstatusInterface = sensor;
	}

	public static void setCameraPresetInterface(CameraPresetInterface sensor) {
		presetInter = sensor;
	}

	public interface CameraPresetInterface {
		public void CallPresetBackMessages(String did, String resultPbuf,
				int cmd);
	}

	public static void setCameraWhileListInterface(
			CameraWhileListInterface sensor) {
		whileList = sensor;
	}

	public interface CameraWhileListInterface {
		public void CallBackMessages(String did, String resultPbuf, int cmd);
	}
	public static void setSensornameInterface(SensorListActivityInterface sensor){
		setSensorName = sensor;
	}

	public interface SensorListActivityInterface {
		public void CallBackMessages(String did, String resultPbuf, int cmd);
	}

	// 循环查看传感器列表界面

	private static SensorListActivityAllDataInterface sensorListInterfece;

	public interface SensorListActivityAllDataInterface {
		public void CallBackMessage(String did, String resultPbuf, int cmd,
				int s_id1, int s_id2, int s_id3, int sensortype,
				int sensortatus, int presetid, int index);
	}

	public static void setSensorListInterface(
			SensorListActivityAllDataInterface sensor) {
		sensorListInterfece = sensor;
	}

	public static void setAlrmInfoInterface(SensorAlrmLogBackInterface sensor) {
		alrmInterface = sensor;
	}

	/*
	 * 12.局域网查找IPCAM或者NVS,以及仨异常状态的返回
	 */
	// 摄像机ID SearchResult:strMAC=000c43a00001;strName=000c43a00001;strIP=10.0.6.38;port=0
	public void SearchResult(int type, String strMAC, String strName,
			String strDeviceID, String strIpAddr, int port) {

		// Results with an empty device id are dropped before any registry or screen sees them.
		if (strDeviceID.length() == 0) {
			return;
		}
			// The LAN registry is filled even when no screen is listening, so later lookups by
			// device id can find this camera's IP address and port.
			LANCamera.add(strDeviceID);
			LANCamera.addIp(strDeviceID, strIpAddr, port);

			// The search screen receives the full result, while the static listener receives only
			// MAC, name and device id.
			if (addCameraActivity != null) {
				addCameraActivity.setSearchResultData(type, strMAC, strName,
						strDeviceID, strIpAddr, port);
			}
			if(searchResult != null){
				searchResult.CallBackSearchResult(strMAC, strName, strDeviceID);
			}
	}

	public static SearchResultface searchResult;
	public interface SearchResultface{
		public void CallBackSearchResult(String strMAC, String strName, String strDeviceID);
	}
	public static void setsearchResultInterface(SearchResultface sr){
		searchResult = sr;
	}


	/*
	 * 1.设置系统参数结果 strDID成功,失败,uid的error
	 */
	public void CallBack_SetSystemParamsResult(String did, int paramType,
			int result) {
		// Routes each set-parameter result by paramType to the screen that made the request. Types
		// not listed, such as 28 arriving on its own path, reach only the SD-card listener or
		// nothing at all.
		switch (paramType) {
		case 11:
			if (wifiActivity != null) {
				wifiActivity.CallBack_SetSystemParamsResult(did, paramType,
						result);
			}
		case 10:
			if (userActivity != null) {
				userActivity.CallBack_SetSystemParamsResult(did, paramType,
						result);
			}
			break;

		case 17:
			if (ftpActivity != null) {
				ftpActivity.CallBack_SetSystemParamsResult(did, paramType,
						result);
			}
		case 12:	
			if (dateActivity != null) {
				dateActivity.CallBack_SetSystemParamsResult(did, paramType,result);
			}
		case 28:
			if(sCardInterface != null){
				sCardInterface.callBackSetSystemParamsResult(did, paramType, result);
			}			
			break;
		case 16:
			if (mailActivity != null) {
				mailActivity.CallBack_SetSystemParamsResult(did, paramType,
						result);
			}
			break;
		case 18:
			if (alermActivity != null) {
				alermActivity.CallBack_SetSystemParamsResult(did, paramType,
						result);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 2.设置摄像头参数返回结果 摄像头不需要还是普通的点击事件 只要 回调中就能拿到
	 */
	public void CallBack_CameraParams(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int flip,
			int fram, int mode) {
		// Only the standard-definition play screen is told about the new image settings.
		if (cameraPlayActivity != null) {
			cameraPlayActivity.setCameraParamNotify(did, resolution, brightness,
					contrast, hue, saturation, flip, fram, mode);
		}

	}

	// 3.设系统WIFI参数结果
	public void CallBack_WifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		if (wifiActivity != null) {
			wifiActivity.CallBack_WifiParams(did, enable, ssid, channel, mode,
					authtype, encryp, keyformat, defkey, key1, key2, key3,
					key4, key1_bits, key2_bits, key3_bits, key4_bits, wpa_psk);
		}
	}

	// 4.设用户参数结果
	public void CallBack_UserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		if (userActivity != null) {
			userActivity.CallBack_UserParams(did, user1, pwd1, user2, pwd2,
					user3, pwd3);
		}
	}

	// 5.设FTP参数结果
	public void CallBack_FtpParams(String did, String svr_ftp, String user,
			String pwd, String dir, int port, int mode, int upload_interval) {
		if (ftpActivity != null) {

			ftpActivity.CallBack_FtpParams(did, svr_ftp, user, pwd, dir, port,
					mode, upload_interval);
		}
	}

	// 6.设DDNS参数结果
	public void CallBack_DDNSParams(String did, int service, String user,
			String pwd, String host, String proxy_svr, int ddns_mode,
			int proxy_port) {

		// DDNS results are only logged; no screen receives them.
		Log.d("ddd", "CallBack_DDNSParams");
	}

	// 7.设邮件参数结果
	public void CallBack_MailParams(String did, String svr, int port,
			String user, String pwd, int ssl, String sender, String receiver1,
			String receiver2, String receiver3, String receiver4) {
		if (mailActivity != null) {

			mailActivity.CallBack_MailParams(did, svr, port, user, pwd, ssl,
					sender, receiver1, receiver2, receiver3, receiver4);
		}
	}

	// 8.设时间参数结果
	public void CallBack_DatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
		// Both the date settings screen and the play screen receive the time, each when it is
		// registered.
		if (dateActivity != null) {
			dateActivity.CallBack_DatetimeParams(did, now, tz, ntp_enable,
					ntp_svr);
		}
		if (cameraPlayActivity != null) {
			cameraPlayActivity.CallBack_DatetimeParams(did, now, tz, ntp_enable,
					ntp_svr);
		}

	}

	// 抓图 快照
	public void PPPPSnapshotNotify(String did, byte[] bImage, int len) {
	}
	public void PPPPSnapshotNotify1(String did, byte[] bImage, int len) {
		camerGridActivity.setPPPPSnapshotNotify(did, bImage, len);
		

	}
	

	// 回调函数的处理

	/*
	 * 9.截图回调函数
	 */
	public void CallBack_Snapshot(String did, byte[] data, int len) {
		// Every snapshot goes to the grid and card screens and to the doorbell listener. It is
		// saved as an alarm picture only while isTakepic is set.
		if (camerGridActivity != null) {
			camerGridActivity.setPPPPSnapshotNotify(did, data, len);
		}
		
		if(isTakepic){
			getSensorAlrmPic(did, data,len);
		}
		if (doorbellInterface != null) {
				Log.i("info", "门铃抓图!"+did);
				doorbellInterface.getDoorBellData(did, data, len);
		}
		if(mCardActivity != null){
			mCardActivity.setPPPPSnapshotNotify(did, data, len);
		}
	}
	
	public static DoorBellCallBackInterface doorbellInterface;
	public  static void setDoorBell(DoorBellCallBackInterface b) {
		BridgeService.doorbellInterface = b;
	}
	/**
	 * Lets a doorbell screen unregister itself, so later snapshots are no longer passed to it.
	 */
	public  static void setDoorBellToNull() {
		Log.i("info", "service setDoorBellToNull");
		doorbellInterface = null;
	}
	
	public interface DoorBellCallBackInterface {
		public void getDoorBellData(String did,byte[] data,int len);
	}
	

	/*
	 * 10.网络参数回调
	 */
	public void CallBack_NetworkParams(String did, String ipaddr, String netmask,
			String gateway, String dns1, String dns2, int dhcp, int port,
			int rtsport) {
		// Network results are only logged; no screen receives them.
		Log.d("ddd", "CallBack_NetworkParams");
	}

	// 11.取得摄像机状态
	/*
	 * 获取摄像机状态的 回调函数 设置界面 版本号
	 */
	public void CallBack_CameraStatusParams(String did, String sysver,
			String devname, String devid, String appver, String oemid,
			int alarmstatus, int sdcardstatus, int sdcardtotalsize, int sdcardremainsize) {
		LogTools.logW("CallBack_CameraStatusParams" + devname + "==sysver:" + sysver
				+ "==devid:" + devid + "==appver:" + appver + "===oemid:"
				+ oemid);
		// The other-settings screen takes precedence and gets only the version fields. The list
		// view screen gets the full status only while the other-settings screen is not registered.
		if (othersSettingActivity != null) {
			Log.i("info", "othersSettingActivity");
			othersSettingActivity.CallBack_CameraStatusParams(sysver, appver, oemid );
		} else if (camerListViewActivity != null) {
			camerListViewActivity.CallBack_CameraStatusParams(did, sysver, devname,
					devid, appver, oemid, alarmstatus, sdcardstatus, sdcardtotalsize, sdcardremainsize);
		}
	}

	// 12.PTZ参数回调
	public void CallBack_PTZParams(String did, int ptz_led_mod,
			int ptz_center_onstart, int ptz_run_times, int ptz_patrol_rate,
			int ptz_patrol_up_rate, int ptz_patrol_down_rate,
			int ptz_patrol_left_rate, int ptz_patrol_right_rate,
			int disable_preset) {
		// PTZ results are only logged; no screen receives them.
		Log.d("ddd", "CallBack_PTZParams");
	}

	// 13.无线网络扫描结果.
	/*
	 * 循环获取
	 */
	public void CallBack_WifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel, int bEnd) {
		if (wifiActivity != null) {
			// Called once for each network found; bEnd tells the screen when the scan has
			// finished.
			wifiActivity.CallBack_WifiScanResult(did, ssid, mac, security,
					dbm0, dbm1, mode, channel, bEnd);
		}
	}

	public void CallBackOriFramLen(String uid, int originFrameLen) {

	}

	/*
	 * 服务器返回报警参数
	 */
	public void CallBack_AlarmParams(String did,
			int alarm_audio, int motion_armed, int motion_sensitivity,
			int input_armed, int ioin_level, int iolinkage, int ioout_level,
			int alarmpresetsit, int mail, int snapshot, int record,
			int upload_interval, int schedule_enable, int schedule_sun_0,
			int schedule_sun_1, int schedule_sun_2, int schedule_mon_0,
			int schedule_mon_1, int schedule_mon_2, int schedule_tue_0,
			int schedule_tue_1, int schedule_tue_2, int schedule_wed_0,
			int schedule_wed_1, int schedule_wed_2, int schedule_thu_0,
			int schedule_thu_1, int schedule_thu_2, int schedule_fri_0,
			int schedule_fri_1, int schedule_fri_2, int schedule_sat_0,
			int schedule_sat_1, int schedule_sat_2,

			int defense_plan1, int defense_plan2, int defense_plan3,
			int defense_plan4, int defense_plan5, int defense_plan6,
			int defense_plan7, int defense_plan8, int defense_plan9,
			int defense_plan10, int defense_plan11, int defense_plan12,
			int defense_plan13, int defense_plan14, int defense_plan15,
			int defense_plan16, int defense_plan17, int defense_plan18,
			int defense_plan19, int defense_plan20, int defense_plan21) {

		LogTools.logW("CallBack_AlarmParams:" + schedule_sun_0
				+ ",schedule_sun_1:" + schedule_sun_1 + ",schedule_sun_2:"
				+ schedule_sun_2);
		// The log shows only Sunday's three schedule values. The alarm settings screen receives
		// all the parameters.
		if (alermActivity != null) {
			alermActivity.CallBack_AlarmParams(did, alarm_audio,
					motion_armed, motion_sensitivity, input_armed, ioin_level,
					iolinkage, ioout_level, alarmpresetsit, mail, snapshot,
					record, upload_interval, schedule_enable, schedule_sun_0,
					schedule_sun_1, schedule_sun_2, schedule_mon_0,
					schedule_mon_1, schedule_mon_2, schedule_tue_0,
					schedule_tue_1, schedule_tue_2, schedule_wed_0,
					schedule_wed_1, schedule_wed_2, schedule_thu_0,
					schedule_thu_1, schedule_thu_2, schedule_fri_0,
					schedule_fri_1, schedule_fri_2, schedule_sat_0,
					schedule_sat_1, schedule_sat_2,

					defense_plan1, defense_plan2, defense_plan3,
					defense_plan4, defense_plan5, defense_plan6,
					defense_plan7, defense_plan8, defense_plan9,
					defense_plan10, defense_plan11, defense_plan12,
					defense_plan13, defense_plan14, defense_plan15,
					defense_plan16, defense_plan17, defense_plan18,
					defense_plan19, defense_plan20, defense_plan21

			);
		}

	}

	// 处理报警信息
	public void CallBack_AlarmNotify(String did, int alarmtype) {
		// Alarm type 1 uses the motion alarm text and type 2 the GPIO alarm text. Any other type
		// is only logged and produces no notification.
		switch (alarmtype) {
		case 1:
			String strMotionAlarm = getResources().getString(R.string.alerm_motion_alarm);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("info", strMotionAlarm);
			b.putString("did", did);
			msg.setData(b);
			// Hands the work to the handler's thread, where getNotification then reads the
			// database, shows the notification and starts the ringtone.
			AlarmNotifyHandler.sendMessage(msg);
			break;
		case 2:
			String strGpioAlarm = getResources().getString(R.string.alerm_gpio_alarm);
			Message msgs = new Message();
			Bundle data = new Bundle();
			data.putString("info", strGpioAlarm);
			data.putString("did", did);
			msgs.setData(data);
			AlarmNotifyHandler.sendMessage(msgs);
			break;
		default:
			Log.d("tag", "other 报警");
			break;

		}
	}

	// 报警信息提示
	public Handler AlarmNotifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The alarm flag is true here, so getNotification looks the camera up, logs the alarm
			// and may skip the notification; its return value is not used.
			Bundle b = msg.getData();
			String info = b.getString("info");
			String did = b.getString("did");
			getNotification(info,did, true);
		}
	};

	
	
	//获取读卡后的数据
	private static SDCardInterface sCardInterface;
	
	public static void setSDCardInterface(SDCardInterface s) {
		sCardInterface = s;
	}
	public interface SDCardInterface {
		public void callBackRecordSchParams(String did,
				 int record_cover_enable, int record_timer,
		        		int record_size, int record_chnl,
		        		int record_time_enable,
		        		int record_schedule_sun_0,
		        		int record_schedule_sun_1, int record_schedule_sun_2,
		        		int record_schedule_mon_0,
		        		int record_schedule_mon_1, int record_schedule_mon_2,
		        		int record_schedule_tue_0,
		        		int record_schedule_tue_1, int record_schedule_tue_2,
		        		int record_schedule_wed_0,
		        		int record_schedule_wed_1, int record_schedule_wed_2,
		        		int record_schedule_thu_0,
		        		int record_schedule_thu_1, int record_schedule_thu_2,
		        		int record_schedule_fri_0,
		        		int record_schedule_fri_1, int record_schedule_fri_2,
		        		int record_schedule_sat_0,
		        		int record_schedule_sat_1, int record_schedule_sat_2,int record_sd_status,int sdtotal, int sdfree);
		public void callBackSetSystemParamsResult(String did, int paramType, int resultPbuf);
	}

	//摄像机返回的SD卡配置信息
	public void CallBack_RecordSchParams(String did,
			 int record_cover_enable, int record_timer,
        		int record_size, int record_chnl,
        		int record_time_enable,
        		int record_schedule_sun_0,
        		int record_schedule_sun_1, int record_schedule_sun_2,
        		int record_schedule_mon_0,
        		int record_schedule_mon_1, int record_schedule_mon_2,
        		int record_schedule_tue_0,
        		int record_schedule_tue_1, int record_schedule_tue_2,
        		int record_schedule_wed_0,
        		int record_schedule_wed_1, int record_schedule_wed_2,
        		int record_schedule_thu_0,
        		int record_schedule_thu_1, int record_schedule_thu_2,
        		int record_schedule_fri_0,
        		int record_schedule_fri_1, int record_schedule_fri_2,
        		int record_schedule_sat_0,
        		int record_schedule_sat_1, int record_schedule_sat_2,int record_sd_status,int sdtotal, int sdfree){
		//普清界面显示
		if(sCardInterface != null){
			// The listener gets the whole schedule, while the play screen below gets only the SD
			// card status, total size and free space.
			sCardInterface.callBackRecordSchParams(did, record_cover_enable, record_timer, record_size, record_chnl, record_time_enable, record_schedule_sun_0, record_schedule_sun_1, record_schedule_sun_2, record_schedule_mon_0, record_schedule_mon_1, record_schedule_mon_2, record_schedule_tue_0, record_schedule_tue_1, record_schedule_tue_2, record_schedule_wed_0, record_schedule_wed_1, record_schedule_wed_2, record_schedule_thu_0, record_schedule_thu_1, record_schedule_thu_2, record_schedule_fri_0, record_schedule_fri_1, record_schedule_fri_2, record_schedule_sat_0, record_schedule_sat_1, record_schedule_sat_2, record_sd_status,sdtotal,sdfree);
		}
		if(cameraPlayActivity != null){
			cameraPlayActivity.callBack_RecordSchParams(record_sd_status,sdtotal,sdfree);
		}
	}
	
	// 通知消息事件
	private Notification mNotify;


	/*
	 * 数据通知栏： 加载 运行对话框 1.当前是否有报警信息... 2.当前连接的服务器信息....
	 */
	private Notification getNotification(String info, String did, boolean alarm) {
		// 更新通知栏显示的 时间
		Date date = new Date();
		// Second-precision time, used in both the alarm log row and the notification's time field.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = f.format(date);
		//如果是报警消息就保存到本地，并且发广播  

		
		String tickerString;
		String titles;
		Intent intent;
		// Alarm path: the camera must be in the database. If it is not, nothing is logged or shown
		// and null is returned.
		if(alarm){
			String CamName = "";
			boolean exist = false;
			dbUtil.open();
			Cursor cursor = dbUtil.fetchAllCameras();
			if(cursor != null){
				// Columns 1 and 2 hold name and id. The loop stops on the row after the first
				// match, so a duplicate id keeps the first name found.
				while(cursor.moveToNext()){
					if(exist){
						break;
					}
					String name = cursor.getString(1);
					String id = cursor.getString(2);
					if(did.equals(id)){
						exist = true;
						CamName = name;
					}
				}
			}
			
			if(!exist){
				cursor.close();
				dbUtil.close();
				return null;
			}
			
			// The alarm is logged before the push setting is checked, so it is stored even when
			// push is turned off and no notification follows.
			dbUtil.insertAlarmLogToDB(did,info,strDate);
			
			cursor.close();
			dbUtil.close();
			// With push turned off this returns null after logging, so no ALARM broadcast,
			// notification or ringtone follows.
			if (getPushStatus()) {
				tickerString = CamName + " " + info;
			//建立广播 
			Intent alarmIntent = new Intent();
			alarmIntent.setAction("com.intent.ALARM");
			alarmIntent.putExtra("camera_name", CamName);
			alarmIntent.putExtra("uid", did);
			alarmIntent.putExtra("content", info);
			sendBroadcast(alarmIntent);
			
			}else{
				return null;
			}
			
			titles = CamName;
			
			intent = new Intent(this, AlarmLogActivity.class);
			intent.putExtra("cameraid", did);
			intent.putExtra("camera_name", CamName);
			intent.putExtra("log_content", info);
		}else{
			// Non-alarm path: the text is prefixed with the app name, and a tap opens
			// StartActivity as a launcher entry.
			tickerString = getResources().getString(R.string.app_name)+ " " + info;
			titles =getResources().getString(R.string.app_name);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(this, StartActivity.class);
		}

		// 设置状态栏显示任务的当前状态等状态内容
		mNotify = new Notification(R.drawable.eye4, // 设置通知显示在状态栏上的图标
				tickerString, // 通知显示在状态栏上的文字内容
				System.currentTimeMillis()); // 通知显示在状态栏上的时间

		// mNotify.flags 是设置其显示在状态栏里的属性,有下面几种属性值：
		// 
		// ／／FLAG_AUTO_CANCEL：当集成了该 flag 值的通知被点击了后，Notification 会被自动从状态栏移除
		// ／／／FLAG_NO_CLEAR：当集成了该 flag值的通知，不会被 Notification 的 cancelAll（）进行全部清除
		// ／／／FLAG_ONGOING_EVENT 设置为和 Service 一样的运行状态
		// ／／／／FLAG_INSISTENT： 当设置了该 flag 值，那么 状态栏和 LED 灯 提示后，便会一直播放，知道这个通知被用户所触发时（点击，下拉 status 清除或相应的事件）才会停止
		mNotify.flags = Notification.FLAG_AUTO_CANCEL;

		// 设置通知显示在状态栏里的动作（当任务栏显示滚动条时，点击可用于启动指定的 activity，或执行 广播）
		// PendingIntent 当前意图...
		PendingIntent contentItem = PendingIntent.getActivity(this,
				R.drawable.eye4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// FLAG_UPDATE_CURRENT with request code R.drawable.eye4 makes each call replace the extras
		// of the earlier pending intent instead of adding a new one.
		mNotify.contentIntent = contentItem;

		// The custom layout carries a stop button that sends STOP_PLAY_BROADCAST_ACTION to
		// StopPlayBroadcast.
		RemoteViews remoteView = new RemoteViews(getPackageName(),
				R.layout.alarm_ring_notification);
		// 点击的事件处理
		Intent in = new Intent(BridgeService.this, StopPlayBroadcast.class);
		in.setAction(STOP_PLAY_BROADCAST_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(BridgeService.this, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 去给按钮添加事件
		remoteView.setOnClickPendingIntent(R.id.stopCurrentAlert, pi);
		mNotify.contentView = remoteView;

		mNotify.contentView.setTextViewText(R.id.no_title, titles);
		String content = info;
		// Only the exact text "Motion Alarm" is swapped for the localized string. info must not be
		// null here, or equals throws.
		if (content.equals("Motion Alarm"))
			content = (String) getText(R.string.motionalarm);
		mNotify.contentView.setTextViewText(R.id.no_content, content);
		mNotify.contentView.setTextViewText(R.id.no_time, strDate);
		mNotify.contentView.setImageViewResource(R.id.no_img, R.drawable.eye4);


		// 设置 播放音乐或者铃声
		mNotify.defaults = Notification.DEFAULT_SOUND;
		if(alarm){
			// The first alert way loops the ringtone in mode 0 and the second loops it in mode 1.
			// Any other setting plays it once in mode 3.
			if (SettingData.alertWay.equals(SettingData.alertWayArrayName[0])) {
				ringTonePlayUtil.setLoop(true);
				ringTonePlayUtil.playRingtone(SettingData.ringtonePath,0);
			} else if (SettingData.alertWay.equals(SettingData.alertWayArrayName[1])) {
				ringTonePlayUtil.setLoop(true);
				ringTonePlayUtil.playRingtone(SettingData.ringtonePath,1);
			} else {
				ringTonePlayUtil.setLoop(false);
				ringTonePlayUtil.playRingtone(SettingData.ringtonePath,3);
			}
		}

		// The id is the same one startForeground used, so this replaces the running notification
		// on screen.
		mCustomMgr.notify(R.drawable.eye4, mNotify);
		return mNotify;
	}

	/**
	 * 信鸽消息通知
	 * 
	 * @param context
	 * @param message
	 */
	public static void getXGPushNotification(Context context,XGPushTextMessage message) {
		newsPushID++;
		newsMessageMgr = (NotificationManager) context
				.getSystemService(Service.NOTIFICATION_SERVICE);
		// The flag and the "com.message.news" broadcast happen for every push, even one whose
		// custom content is empty or of a type that is then ignored.
		MySharedPreferenceUtil.putBoolean(context, "news", true);// 有消息的标记
		Intent mIntent = new Intent();
		mIntent.setAction("com.message.news");// 摄像机icon的 控制
		context.sendBroadcast(mIntent);
		String linkname = message.getTitle();
		// 各个段
		String customContent = message.getCustomContent();
		LogTools.LogWe("getXGPushNotification:" + customContent);
		// Pushes with null or empty custom content stop after the news flag and broadcast.
		if (customContent != null && customContent.length() != 0) {
			JSONObject obj;
			try {
				obj = new JSONObject(customContent);
				// optString returns "" for a missing key, so a push without a type matches none of
				// "0", "1" or "2" and shows nothing. Type 0 and type 2 return early on purpose.
				if (obj.optString("type") == null
						|| obj.optString("type").equals("0")) {
					return;
				} else if (obj.optString("type").equals("1")) {
					// Type 1 always tells listeners that new items exist, before its fields are
					// checked.
					context.sendBroadcast(new Intent("com.message.add.items"));
					String type = obj.optString("type");
					String stype = obj.optString("stype");
					String rea = obj.optString("rea");
					String cnum = obj.optString("cnum");
					String uid = obj.optString("uid");
					String date = obj.optString("date");
					if (type == null || stype == null || rea == null
							|| cnum == null || uid == null || date == null) {
					} else {
						notification = new Notification();
						// rea goes through the same decimal-to-hex conversion as getDZ; a
						// non-numeric rea throws NumberFormatException, caught with JSONException
						// below, so such a push shows nothing.
						String action = Integer.toHexString(Integer
								.parseInt(rea));
						// The ticker and the content text both come from getDZ. For rea "5", the
						// action becomes "5" and the arming sound and text are chosen.
						CharSequence tickerText = getDZ(context,rea);
						long when = System.currentTimeMillis();
						notification.icon = R.drawable.eye4;
						notification.tickerText = linkname + " " + tickerText;
						notification.when = when;
						// Actions 1 and 7 use the same alarm sound, 5 and 6 have their own sounds,
						// and every other action uses the default sound.
						if(action.equals("1"))
							notification.sound=Uri.parse("android.resource://" +context.getPackageName()+ "/"+R.raw.sensor_alrm_1);
						else if(action.equals("5"))
							notification.sound=Uri.parse("android.resource://" +context.getPackageName()+"/"+R.raw.sensor_arming);
						else if(action.equals("6"))
							notification.sound=Uri.parse("android.resource://" +context.getPackageName()+"/"+R.raw.sensor_disarming);
						else if(action.equals("7"))
							notification.sound=Uri.parse("android.resource://" +context.getPackageName()+"/"+R.raw.sensor_alrm_1);
						else 
							notification.defaults |= Notification.DEFAULT_SOUND;			
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.flags = Notification.FLAG_AUTO_CANCEL;

						CharSequence contentTitle = linkname;
						// 各个段

						CharSequence contentText = getDZ(context,rea)+" "+getTime(context, date);

						Intent notificationIntent = new Intent(
								Intent.ACTION_MAIN);
						try {
							// While the "isexit" flag is false, the tap opens StartActivity.
							// Otherwise it targets MainActivity in the app package by component
							// name.
							if (!MySharedPreferenceUtil.getBoolean(context, "isexit", false)) {								
								notificationIntent.setClass(context, Class.forName("vstc.QWCJS.client.StartActivity"));
							}else{
								notificationIntent.setComponent(new ComponentName(
										context.getPackageName(),
										context.getPackageName() + "."+ "MainActivity"));								
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						notificationIntent.putExtra("isNotifiy", "isNotifiy");
						// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending
						// intent from this path, so only the newest push carries the "isNotifiy"
						// extra.
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, 0, notificationIntent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
						notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
						notification.contentIntent = contentIntent;
						// The fixed id R.string.app_name makes each new push replace the previous
						// one on screen.
						newsMessageMgr.notify(R.string.app_name, notification);
					}
				} else if (obj.optString("type").equals("2")) {
					return;
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private static final String STOP_PLAY_BROADCAST_ACTION = "android.broadcast.stopplay";
	
	
	private boolean getPushStatus(){
		// Push is treated as on until the "open" key is stored in the "startPush" preferences.
		SharedPreferences sharedPreferences = getSharedPreferences("startPush", 0);		
		return sharedPreferences.getBoolean("open", true);
	}
	
	private static PictureInterface pictureInterface;
	private static VideoInterface videoInterface;
	public static void setPictureInterface(PictureInterface pi) {
		pictureInterface = pi;
	}
	public static  void setVideoInterface(VideoInterface vi) {
		videoInterface = vi;
	}
	public interface PictureInterface {
		public void BSMsgNotifyData(String strDID, int type, int param);
	}
	public interface VideoInterface {
		public void BSMsgNotifyData(String strDID, int type, int param);
	}
	
//	************************回放的回调***************************************
	private static PlayBackTFInterface playBackTFInterface;
	public static void setPlayBackTFInterface(PlayBackTFInterface pbtfi) {
		playBackTFInterface = pbtfi;
	}
	public static interface PlayBackTFInterface {
		public void callBackRecordFileSearchResult(String did, String filename, int size,
				int recordcount, int pagecount, int pageindex, int pagesize,
				int bEnd);
	}
	/**
	 * Called once for each record file found; the paging values and bEnd are passed on unchanged.
	 */
	public void CallBack_RecordFileSearchResult(String did, String filename, int size,
			int recordcount, int pagecount, int pageindex, int pagesize,
			int bEnd) {
		if (playBackTFInterface!=null) {
			playBackTFInterface .callBackRecordFileSearchResult(did, filename, 
					size, recordcount, pagecount, pageindex, pagesize, bEnd);
		}
	}
	public void CallBack_PlaybackVideoData(String did, byte[] videobuf,
			int h264Data, int len, int width, int height, int time, int Streamid,
			int FrameType,int originFrameLen) {
		// videobuf.length is read for logging, so a null buffer throws here before the playback
		// screen is reached.
		LogTools.logW("playback  len:" + len + " width:"
				+ width + " height:" + height
				+ ", int FrameType=" + FrameType+",...videobuf.length:"+videobuf.length+",originFrameLen:"+originFrameLen);
		if (playBackActivity!=null) {
			playBackActivity.CallBack_PlaybackVideoData(did, videobuf, h264Data, len, width, height, time, Streamid, FrameType, originFrameLen);
		}
	}
	
	/**
	 * 通过判断动作选择提示文本
	 * @param dz
	 * @return
	 */
	public static  String getDZ(Context c,String dz){
		// dz is decimal text that is turned into lowercase hex before the lookup. For example,
		// "10" becomes "a" and gives the doorbell text, "14" becomes "e", and "16" becomes "10". A
		// value with no match returns the text "0", and non-numeric dz throws
		// NumberFormatException.
		String action = Integer.toHexString(Integer.parseInt(dz));
		String str;
		if (action.equals("0")) {
			str =c.getResources().getString(R.string.m0);
		}else if (action.equals("1")) {
			str = c.getResources().getString(R.string.sensor_Alarm);
		}else if (action.equals("2")) {
			str = c.getResources().getString(R.string.sensor_Lowbattery);
		}else if (action.equals("5")) {
			str = c.getResources().getString(R.string.sensor_list_Arming);
		}else if (action.equals("6")) {
			str = c.getResources().getString(R.string.sensor_list_disArming);
		}else if (action.equals("7")) {
			str = c.getResources().getString(R.string.sensor_sos);
		}else if (action.equals("8")) {
			str = c.getResources().getString(R.string.sensor_code);
		}else if (action.equals("10")) {
			str = c.getResources().getString(R.string.sensor_Delete_all_sensors);
		}else if (action.equals("11")) {
			str = c.getResources().getString(R.string.sensor_stop_code);
		}else if (action.equals("12")) {
			str = c.getResources().getString(R.string.alerm_motion_alarm);
		}else if (action.equals("13")) {
			str = c.getResources().getString(R.string.sdcard_video_gpio);
		}else if (action.equals("a")) {
			str = c.getResources().getString(R.string.sensor_Doorbell);
		}else if (action.equals("b")) {
			str = c.getResources().getString(R.string.sensor_open);
		}else if (action.equals("c")) {
			str = c.getResources().getString(R.string.sensor_close);
		}else if (action.equals("d")) {
			str = c.getResources().getString(R.string.sensor_CameraGroups);
		}else if (action.equals("e")) {
			str = c.getResources().getString(R.string.sensor_cancel_alarm);
		}
		else {
			str = "0";
		}
		return str;
	}
	/**
	 * 时间格式的转换
	 * @param time
	 * @return yyyyMMddHHmm格式转为带年月日文字的显示文本
	 */
	public static String getTime(Context c,String time){
		StringBuffer overTime = new StringBuffer();
		// Cuts a twelve-character value into fixed slices. For example, "123456789012" becomes
		// "1234" + year + "56" + month + "78" + day + "90:12", using the localized year, month and
		// day words.
		overTime.append(time.substring(0, 4));
		overTime.append(c.getResources().getString(R.string.cameraplay_text_year));
		overTime.append(time.substring(4,6));
		overTime.append(c.getResources().getString(R.string.cameraplay_text_mouth));
		overTime.append(time.substring(6, 8));
		overTime.append(c.getResources().getString(R.string.cameraplay_text_day));
		overTime.append(time.substring(8, 10)+":"+time.substring(10,12));
		return overTime.toString();
	}

	
}
