/*
 * Shows the live picture of one P2P camera, named by the DID in the starting Intent, and turns
 * taps, flings, buttons and seek bars into NativeCaller commands for that camera. onCreate builds
 * the views and binds to BridgeService. Once bound, the activity registers itself there and either
 * starts the live stream or first opens the P2P session, depending on the status it was launched
 * with. Status, video, audio and parameter data then arrive through public methods such as
 * setPPPPMsgNotifyData, setVideoData and setCameraParamNotify, and are handed to Handlers that
 * update the views. H.264 frames go to an OpenGL renderer and JPEG frames become a bitmap
 * background; the latest picture of either kind feeds snapshots, recordings and preset thumbnails.
 * Traffic is counted while playing and added to stored per-network totals in onDestroy.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opgl.decode.GLFrameRenderer;
import com.opgl.decode.GLFrameSurface;
import com.opgl.decode.GLFrameSurfaceListener;
import com.tencent.mm.sdk.platformtools.Log;
import com.testin.agent.TestinAgent;
import com.jalnotro.ah264decode.util.ImageBuffer;
import com.jalnotro.ah264decode.varender.RenderSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.data.SharedFlowData;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomAudioRecorder.AudioRecordResult;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;
import object.p2pipcam.utils.CustomVideoRecord;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.QWCJS.client.BridgeService.ControllerBinder;
import vstc.vscam.net.WebData;

import vstc2.nativecaller.NativeCaller;
import vstc2.nativecaller.PPPManager;

public class CameraPlayActivity extends Activity implements OnClickListener,OnGestureListener,OnTouchListener,OnLongClickListener,AudioRecordResult,OnSeekBarChangeListener,GLFrameSurfaceListener{
	/**
	 * Rebuilt each time showResolutionPopWindow opens it, and dismissed on a tap on the video, on
	 * rotation, on closing and whenever a resolution entry is clicked.
	 */
	private PopupWindow  resolutionPopWindow = null; //分辨率弹出框
	private static boolean istouchtalk = false;
	private static boolean istouchmicro = false;
	/**
	 * These maps are static, so they outlive one activity instance within the process. Each is
	 * keyed by DID and holds a one-entry map that the add... helpers replace as a whole on every
	 * write.
	 */
	public static Map<String,Map<Object,Object>> istouchlist =new HashMap<String, Map<Object,Object>>();
	public static Map<String,Map<Object,Object>> istouchlist1 =new HashMap<String, Map<Object,Object>>();
	public static Map<String,Map<Object,Object>> talklist =new HashMap<String, Map<Object,Object>>();
	public static Map<String,Map<Object,Object>> audiostartlist =new HashMap<String, Map<Object,Object>>();
	public static Map<String,Map<Object,Object>> phonelist =new HashMap<String, Map<Object,Object>>();
	public static Map<String,Map<Object,Object>> audiorecodlist =new HashMap<String, Map<Object,Object>>();
	String dataDid;
	private GLFrameSurface videoSurfaceView =  null;
	/**
	 * "0" makes frames take the JPEG path; "64" or "65" take the H.264 path. It is seeded from the
	 * stored type in initRealView and overwritten from the first frame in setVideoData.
	 */
	private String cameraType = "0";
	/**
	 * The type stored in preferences under DID + "_cameratype", or "-1" when none is stored. Only
	 * "65" makes resolution changes persist as the multistream value.
	 */
	private String cameraType65 = "0";
	private String strDID = null;
	private String pwd = null;;
	private String camerauser =  null;;
	private String cameraname =  null;;
	/**
	 * Overwritten with 10 in getIntentData before it is first passed to StartPPPPLivestream.
	 */
	private int streamType = 3;
	/**
	 * Read from the "camera_type" extra; a value of 2 hides the mode row on the info page.
	 */
	private int nP2PMode = 1;
	/**
	 * Read from the "type_zoom" extra, -1 when absent; only the value 1 lets showLandButtom toggle
	 * the right-hand landscape panel.
	 */
	private int type_zoom;
	private boolean isShowingTop = false;
	private boolean isShowingLandButtom = false;
	private GestureDetector gd = new GestureDetector(this);
	private boolean irStatus = false;		//红外灯状态  默认关闭
	private CustomAudioRecorder customAudioRecorder = null;
	private int cameraResolution = 1;
	private int cameraBrightness = 1;
	private int cameraContrast = 1;
	private boolean isTakeVideo = false;
	private long videotime = 0;
	private BridgeService mBridgeService;
	/**
	 * Shown with a seconds suffix by updateTimeout in the mode text view.
	 */
	private int nTimeoutRemain = 180;
	private DatabaseUtil dbUtil;
	private boolean isExit = false;
	/**
	 * Passed through Integer.parseInt as the last argument of StartPPPPLivestream, so it must stay
	 * numeric. It stays "4" unless a "65" camera has a stored value.
	 */
	private String MultiStreamValue = "4";
	private TextView tv_play_set_land_camera_type;
	private ImageView iv_land_change;
	private ImageView iv_land_big;
	private ImageView iv_land_narrow;
	private ImageView iv_change;
	private ImageView	iv_layout_talk,iv_layout_listen;

	private String sdfreeSize,sdtotalSize;
	/**
	 * Taken once in onCreate, so the totals loaded there and the totals written in onDestroy use
	 * the same counters even if the network changes meanwhile.
	 */
	private int netType=-1;
	private TextView tv_info,tv_set;
	private RelativeLayout r1,r2,back;
	private ImageView imageView,imageView1;
	private int currIndex = 0;
	private int offset = 0;
	private int bmpW;
	private int isSdtakevideo;
	private ViewPager viewPager;
	private List<View> views;
	private View view1,view2,view3;
	private LinearLayout layout_camera_mode;
	private EditText et_remark;
	private SeekBar brightnessBar,contrastBar,resolutionBar;
	private CustomVideoRecord myvideoRecorder;
	private Bitmap bmp;
	/**
	 * currentFlow counts raw bytes received since this activity was created. countFlow and
	 * monthFlow are megabyte totals loaded in onCreate; onDestroy adds the converted currentFlow
	 * to them.
	 */
	public float currentFlow = 0;
	public float countFlow = 0;
	public float monthFlow = 0;
	/**
	 * Stays false until the first frame hides the progress overlay, so single taps open no bars
	 * before any video is shown.
	 */
	private boolean isCanTouch=false;
	/**
	 * "yes" comes from the "tag" extra and means the stream is not started when the service
	 * connects; null becomes "no" in getIntentData.
	 */
	private String needStartPPPP= "no";
	/**
	 * Together with isInit, this makes the first matching frame set cameraType and request camera
	 * parameters only once.
	 */
	public boolean needInit = true;
	private ServiceConnection mConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}
		// Runs after bindService in onCreate, so strDID, pwd and cameraStatus from the Intent are
		// already set. The activity registers itself with the service before any stream is
		// requested.
		public void onServiceConnected(ComponentName name, IBinder service) {
			ControllerBinder myBinder = (ControllerBinder)service;
			mBridgeService = myBinder.getBridgeService();
			mBridgeService.setCameraPlayActivity(CameraPlayActivity.this);
			// Status 2 means the session is already online, so only the live stream is needed.
			// Statuses 8 and 9 go to the wrong-password dialog, and any other value, including the
			// default -1, opens a new session whose outcome later arrives in setPPPPMsgNotifyData.
			if(cameraStatus==2){
				if(!needStartPPPP.equals("yes")){
					NativeCaller.StartPPPPLivestream(strDID, streamType,Integer.parseInt(MultiStreamValue));
					Log.i("PLAY", "摄像机在线 服务已经连接PlayActivity_H264"+MultiStreamValue);
					getCameraParams(strDID);
				}
			}else if(cameraStatus==8||cameraStatus==9){
				showWrongPwdDialog();
			}else{
				// Opens the session as "admin" with the Intent password and the stored
				// "accountname" preference. The stream itself starts in cameraStatusHandler once
				// status 2 is reported.
				NativeCaller.StartPPPP(strDID, "admin",pwd,1,
						  MySharedPreferenceUtil.getString(CameraPlayActivity.this, "accountname", null));
			}
		}	
	};
	/**
	 * Read from the "pppp_status" extra and used only once, in onServiceConnected; later changes
	 * go through cameraStatusHandler.
	 */
	private  int cameraStatus = -1;  //摄像机在线状态
  	private Animation showTopAnim;
  	private Animation dismissTopAnim;
  	private Animation showAnim;
  	private Animation dismissAnim;
  	private Animation showRight;
  	private Animation dissRight;

	private TextView tv_cameraname;
	private TextView tv_camera_status;
	private TextView tv_camera_mode;
	private TextView tv_camera_speed;
	private TextView tv_camera_sd;
	private  ImageView   iv_land_ir,iv_land_takevideo,iv_land_takepicture;
  private FrameLayout    iv_land_1080p ;
	private RelativeLayout layout_takevideo,layout_takepicture,layout_listen,layout_talk,layout_top,layout_cruise,layout_ir,layout_land_cruise,layout_port_cruise,layout_land_mirror,layout_port_mirror;
	private RelativeLayout layout_top_buttom,layout_land_buttom,layout_land_right;
	private LinearLayout layout_viewpager;
	/**
	 * Takes a snapshot of the current picture and saves it as a gallery picture (type 0). When no
	 * frame has been shown yet, the snapshot is null and nothing is saved.
	 */
	private Handler takePictureHandler = new Handler(){
		public void handleMessage(Message msg) {
			Bitmap pic = getCameraSnapshot();
			if(pic!=null){
				savePicToSDcard(pic,0,0);
			}
		};
	};
	private int nowResolution = -1;
	private ImageView iv_circle,land_takevideo_cricle; //录像旋转图片
	private ImageView takevide_circle;//录像标志
	private Animation rotationAnimation;
	private ImageView preset1,preset2,preset3,preset4,preset5;
	private Handler presetHandler = new Handler();
	private boolean isStartPresetCruise = false;
	private int cruiseCount = 0;
	/**
	 * Visits the five presets in order, one per tick. The call code for slot n is 29 + 2n, the
	 * same code that onClick sends for that slot.
	 */
	private Runnable cruiseRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i("info", "11111cruiseCount:"+cruiseCount);
			// Trace: the tour starts 500 ms after the button, so slot 1 is called at 0.5 s, slot 2
			// at 10.5 s and so on up to slot 5 at 40.5 s. The tick at 50.5 s sees cruiseCount 5
			// and ends the tour.
			if(cruiseCount<5&&isStartPresetCruise){
				switch (cruiseCount) {
				case 0:
					NativeCaller.PPPPPTZControl(strDID,31);
					break;
				case 1:
					NativeCaller.PPPPPTZControl(strDID,33);
					break;
				case 2:
					NativeCaller.PPPPPTZControl(strDID,35);
					break;
				case 3:
					NativeCaller.PPPPPTZControl(strDID,37);
					break;
				case 4:
					NativeCaller.PPPPPTZControl(strDID,39);
					break;
				default:
					break;
				}
				// The next tick is posted before the counter moves, so clearing
				// isStartPresetCruise from the button only takes effect on that pending tick, up
				// to 10 s later.
				presetHandler.postDelayed(this, 10*1000);
				cruiseCount++;
				Log.i("info", "333cruiseCount:"+cruiseCount);
			}else{
				Log.i("info", "停止巡航");
				// Reached after five visits or once the button has cleared the flag; removing
				// callbacks drops any other pending tick of this runnable.
				isStartPresetCruise=false;
				presetHandler.removeCallbacks(this);
			}
		}
	};
	//巡视状态
	private	boolean isLeftRight = false;
	private	boolean isUpDown = false;
	private ImageView imgLeft,imgRight,imgUp,imgDown;
	private Animation 	flashAnimation;	//闪烁
  //镜像
  public          int flip = 0;
	private LinearLayout progress;
	private ImageView connetion_anim_Image;
	AnimationDrawable animationDrawable;
	/**
	 * Messages are sent from setVideoData while the overlay is shown. Hiding the overlay here also
	 * unlocks single-tap handling through isCanTouch.
	 */
	Handler ppHandler = new Handler(){
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			isCanTouch = true;
		};
	};
	//流量统计
	public double sunVideosize = 1;
	public double speed=0;
	/**
	 * Runs on the main thread for every frame with the raw frame length. It adds the length to
	 * both the speed window and the session total, and computes a new speed only once runtime has
	 * raised isUpdateSpeed, which happens every 5 s.
	 */
	Handler speedHandler = new Handler(){
		public void handleMessage(Message msg) {
			int tempsize = (Integer)msg.obj;
			sunVideosize += tempsize;
			currentFlow += tempsize;
			if(isUpdateSpeed){
				isUpdateSpeed=false;
				// Divides by 5 because the window is the 5 s sleeptime. For example, 512001 bytes
				// gives 512001 / 1024 / 5 ≈ 100.0 and the text "100KB/s".
				speed=(sunVideosize/1024)/5;
				// The pattern has no digit before the point, so values below 1 print without a
				// leading zero: 0.5 becomes ".5".
				DecimalFormat df = new DecimalFormat(".##");
				String st=df.format(speed);
				tv_camera_speed.setText(st+"KB/s");
				 sunVideosize =1;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("info", "CameraPlayActivity onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera_play);
		dbUtil = new DatabaseUtil(this);
		gd.setIsLongpressEnabled(true);
		getIntentData();
		initPlayView();
		buttomfindview();
		InitViewPager();
		initChildView();
		initMicrophone();
		// In landscape every control bar starts hidden and only appears after a tap once video is
		// showing.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.d("info", "竖屏");
			layout_viewpager.setVisibility(View.VISIBLE);
			layout_top_buttom.setVisibility(View.VISIBLE);
			layout_land_buttom.setVisibility(View.GONE);
			layout_land_right.setVisibility(View.GONE);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.d("info", "横屏");
			layout_viewpager.setVisibility(View.GONE);
			layout_top_buttom.setVisibility(View.GONE);
			layout_land_buttom.setVisibility(View.GONE);
			layout_land_right.setVisibility(View.GONE);
		}
		Intent it = new Intent();
		it.setClass(this, BridgeService.class);
		// The stream or session is started from mConn once this binding completes, not here.
		bindService(it, mConn, Context.BIND_AUTO_CREATE);
		// The first speed update is allowed after 2 s; after that runtime re-arms itself every 5 s
		// until onDestroy removes it.
		updateSpeedHandler.postDelayed(runtime, 2000);
		netType = getAPNType(getApplicationContext());
		if(netType==1){//无线网
			// Wi-Fi totals are used only for type 1. Mobile, cmnet and "no network" (-1) all use
			// the 3G totals.
			countFlow = SharedFlowData.getSharedPreferencewifiFlowData(getApplicationContext());
			monthFlow = SharedFlowData.getSharedPreferencewifiMonthFlowData(getApplicationContext());
		}else{
			countFlow = SharedFlowData.getSharedPreference3gFlowData(getApplicationContext());
			monthFlow = SharedFlowData.getSharedPreference3gMonthFlowData(getApplicationContext());
		}
		Log.d("info", "countFlow==============="+countFlow);
	}

	//获取网络类型 1:wifi 2:手机网络 3:cmnet
	public int getAPNType(Context context){
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo!=null){
			int nType = networkInfo.getType();
			if(nType==ConnectivityManager.TYPE_MOBILE){
				Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is "+networkInfo.getExtraInfo());
				if("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())){
					netType = 3;
				}else{
					netType = 2;
				}
			}else if(nType==ConnectivityManager.TYPE_WIFI){
				netType = 1;
			}
		}
		return netType;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("info", "onConfigurationChanged");
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			layout_viewpager.setVisibility(View.VISIBLE);
			layout_top_buttom.setVisibility(View.VISIBLE);
			layout_land_buttom.setVisibility(View.GONE);
			layout_land_right.setVisibility(View.GONE);
			layout_top.setVisibility(View.GONE);
			if(resolutionPopWindow!=null&&resolutionPopWindow.isShowing()){
				resolutionPopWindow.dismiss();
			}
			layout_top.getHeight();
			layout_top.getWidth();
		}else{
			Log.d("info", "横屏");
			// Both flags are cleared so that the first tap in landscape opens the top bar and the
			// bottom bar together instead of closing bars that are already hidden.
			isShowingLandButtom = false;
			isShowingTop = false;
			layout_viewpager.setVisibility(View.GONE);
			layout_top_buttom.setVisibility(View.GONE);
			layout_top.setVisibility(View.GONE);
			layout_land_buttom.setVisibility(View.GONE);
			layout_land_right.setVisibility(View.GONE);
			layout_top.getHeight();
			layout_top.getWidth();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Copies the launch parameters into fields. A missing "camera_type" gives 1, a missing
	 * "type_zoom" or "pppp_status" gives -1, and a missing "tag" is replaced with "no".
	 */
	private void getIntentData() {
		Intent it = getIntent();
		strDID = it.getStringExtra("cameraid");
		pwd = it.getStringExtra("camera_pwd");
		camerauser = it.getStringExtra("camera_user");
		cameraname = it.getStringExtra("camera_name");
		nP2PMode = it.getIntExtra("camera_type", 1);
		type_zoom = it.getIntExtra("type_zoom", -1);
		cameraStatus = it.getIntExtra("pppp_status", -1);
		needStartPPPP = it.getStringExtra("tag");
		if(needStartPPPP==null){
			needStartPPPP = "no";
		}
		// Fixed at 10 whatever the field was initialised to; this is the value later passed as the
		// stream type.
		streamType = 10;
		Log.d("info", ".....start did:"+strDID+",type_zoom:"+type_zoom);
	}

	/**
	 * Sets up the GL surface and renderer used for H.264 frames, the video recorder, preset
	 * thumbnails, the landscape controls, the animations and the audio playback buffer.
	 */
	private void initPlayView() {
		videoSurfaceView = (GLFrameSurface) findViewById(R.id.videoSurface);
		videoSurfaceView.setOnTouchListener(this);
		videoSurfaceView.setLongClickable(true);
		// GLSurfaceView requires the client version to be set before setRenderer is called, so
		// these two calls cannot be swapped.
		videoSurfaceView.setEGLContextClientVersion(2);
		mGLFRenderer = new GLFrameRenderer(videoSurfaceView);
		videoSurfaceView.setRenderer(mGLFRenderer);
		// Built with strDID, so getIntentData must already have run.
		myvideoRecorder = new CustomVideoRecord(this, strDID);
		initRealView();
	
		takevide_circle = (ImageView) findViewById(R.id.takevide_circle);
		dismissTopAnim = AnimationUtils.loadAnimation(this,R.anim.ptz_top_anim_dismiss);
		showTopAnim = AnimationUtils.loadAnimation(this,R.anim.ptz_top_anim_show);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		dismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
		showRight=AnimationUtils.loadAnimation(this, R.anim.right_show);
		dissRight=AnimationUtils.loadAnimation(this, R.anim.right_dismiss);
		//闪烁
		flashAnimation = new AlphaAnimation(0.1f, 1.1f);
		flashAnimation.setDuration(1000);
		flashAnimation.setRepeatCount(RotateAnimation.INFINITE);
		takevide_circle.setAnimation(flashAnimation);
		
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_top.getHeight();
		layout_top.getWidth();
		
		preset1 = (ImageView) findViewById(R.id.preset1);
		preset2 = (ImageView) findViewById(R.id.preset2);
		preset3 = (ImageView) findViewById(R.id.preset3);
		preset4 = (ImageView) findViewById(R.id.preset4);
		preset5 = (ImageView) findViewById(R.id.preset5);
		
		preset1.setOnClickListener(this);	
		preset1.setOnLongClickListener(this);
		preset2.setOnClickListener(this);	
		preset2.setOnLongClickListener(this);
		preset3.setOnClickListener(this);	
		preset3.setOnLongClickListener(this);
		preset4.setOnClickListener(this);	
		preset4.setOnLongClickListener(this);
		preset5.setOnClickListener(this);	
		preset5.setOnLongClickListener(this);
		
		// Slots are numbered 1 to 5 to match the preset preference keys; each slot shows its saved
		// picture or the add icon.
		for(int i = 1;i<6;i++){
			updatePresetBitmap(i);
		}
		
		imgDown = (ImageView) findViewById(R.id.imgdown);
		imgLeft = (ImageView) findViewById(R.id.imgleft);
		imgRight= (ImageView) findViewById(R.id.imgright);
		imgUp = (ImageView) findViewById(R.id.imgup);
		layout_viewpager = (LinearLayout) findViewById(R.id.layout_viewpager);
		layout_top_buttom = (RelativeLayout) findViewById(R.id.linearLayout1);
		layout_land_buttom = (RelativeLayout) findViewById(R.id.layout_land_buttom);
		layout_land_right = (RelativeLayout)findViewById(R.id.layout_land_right);
		
		
		iv_land_ir = (ImageView)findViewById(R.id.iv_land_ir);
		iv_land_ir.setOnClickListener(this);
		
		iv_land_1080p = (FrameLayout)findViewById(R.id.iv_land_1080p);
   	 	iv_land_1080p.setOnClickListener(this);
		
		tv_play_set_land_camera_type= (TextView) findViewById(R.id.play_set_land_camera_type);
		iv_land_takevideo = (ImageView) findViewById(R.id.iv_land_takevideo);
		iv_land_takevideo.setOnClickListener(this);
		iv_land_takepicture = (ImageView) findViewById(R.id.iv_land_takepicture);
		iv_land_takepicture.setOnClickListener(this);
		iv_land_change = (ImageView) findViewById(R.id.iv_land_change);
		iv_land_change.setOnClickListener(this);
		iv_land_big = (ImageView) findViewById(R.id.iv_land_big);
		iv_land_big.setOnClickListener(this);
		iv_land_narrow = (ImageView) findViewById(R.id.iv_land_narrow);
		iv_land_narrow.setOnClickListener(this);
		iv_change = (ImageView) findViewById(R.id.iv_change);
		iv_change.setOnClickListener(this);

		progress = (LinearLayout) findViewById(R.id.progressLayout);
		
		connetion_anim_Image = (ImageView) findViewById(R.id.camera_connection_anim);
		connetion_anim_Image.setBackgroundResource(R.anim.connetioning_anim);
		// setAudioData fills this buffer and the player reads from it; StartAudio and StopAudio
		// clear it around each listening session.
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
	}
  @Override
  protected void onStart() {
      super.onStart();
      // Restarted on every onStart, so the connecting animation runs again after the activity
      // returns to the foreground.
      animationDrawable = (AnimationDrawable) connetion_anim_Image.getBackground();
      animationDrawable.start();
  }

  @Override
  protected void onResume() {
      super.onResume();
      TestinAgent.onResume(this);
  }

  @Override
  protected void onStop() {
      super.onStop();
      TestinAgent.onStop(this);
  }

	int version;
	int sessid;
	int frameTime;
	int type;
	private Bitmap bitmap;
	int size;
	byte[] h264;
	
	private void initRealView() {
		// The stored camera type, looked up in preferences by DID; "-1" means no type is stored.
		cameraType65 = MySharedPreferenceUtil.getPackName(this, strDID + "_cameratype","-1");
		Log.i("info", "摄像机类型:"+cameraType65);
		if("65".equals(cameraType65)){
			// Only "65" cameras load a stored multistream value, which the stream start later
			// passes on.
			getMultiStreamValue(strDID);
		}
		if(cameraType65.equals("65")||cameraType65.equals("64")|| cameraType65.equals("0")){
			// Any other stored value leaves cameraType at "0" until the first frame says
			// otherwise.
			cameraType = cameraType65;
		}
	}
	
	private void setMultiStreamValue(String did,String value){
		// Each DID gets its own preferences file named DID + "_MultiStream", holding one string
		// under the DID key.
		String url = did+"_"+"MultiStream";
		SharedPreferences sp = getSharedPreferences(url, MODE_PRIVATE);
		sp.edit().putString(did, value).commit();
	}
	
	private void getMultiStreamValue(String did){
		String url = did+"_"+"MultiStream";
		SharedPreferences sp =  getSharedPreferences(url, MODE_PRIVATE);
		// Falls back to "4" when this camera has never stored a value.
		MultiStreamValue = sp.getString(did, "4");
	}
	
	private void buttomfindview() {
		imageView=(ImageView) findViewById(R.id.cursor);
		imageView1=(ImageView) findViewById(R.id.cursor1);
		tv_info=(TextView) findViewById(R.id.text_info);
		tv_set=(TextView) findViewById(R.id.text_set);
		
		r1 = (RelativeLayout) findViewById(R.id.r1);
		r2 = (RelativeLayout) findViewById(R.id.r2);
		
		// The tab areas and their labels both switch pages: info goes to page 0 and settings to
		// page 1.
		r1.setOnClickListener(new MyOnClickListener(0));
		r2.setOnClickListener(new MyOnClickListener(1));
		
		tv_info.setOnClickListener(new MyOnClickListener(0));
		tv_set.setOnClickListener(new MyOnClickListener(1));
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	private void InitViewPager() {

		//视图加载
		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Three pages are inflated: info, then two settings pages. Only pages 0 and 1 have tab
		// labels.
		views = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		view1 = inflater.inflate(R.layout.play_camera_viewpager_info,null);
		view2 = inflater.inflate(R.layout.play_camera_viewpager_set,null);
		view3 = inflater.inflate(R.layout.play_camera_viewpager_set1,null);
		views.add(view1);
		views.add(view2);
		views.add(view3);

		//填充ViewPager
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * px转换为sp
	 * @return
	 */
	public int px2sp(Context context,float pxValue){
		// Divides by the font scale and rounds half up; for example 48 px at a scaledDensity of
		// 3.0 gives 16.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 初始化子View
	 */
	private void initChildView(){
		tv_cameraname = (TextView)view1.findViewById(R.id.cameraname);
		tv_cameraname.setText(cameraname);
		
		tv_camera_status = (TextView)view1.findViewById(R.id.camera_status);
		tv_camera_speed = (TextView)view1.findViewById(R.id.camera_speed);
		TextView view = (TextView) view1.findViewById(R.id.speed_text);
		// This local named view1 hides the field, so the lookups from here on use this.view1
		// explicitly.
		TextView view1 = (TextView) this.view1.findViewById(R.id.sd_text);
		
		tv_camera_sd = (TextView)this.view1.findViewById(R.id.camera_sd);
		TextView view2 = (TextView) this.view1.findViewById(R.id.mode_text);
		tv_camera_mode = (TextView)this.view1.findViewById(R.id.camera_mode);
		
		TextView view3 = (TextView) this.view1.findViewById(R.id.remark_text);
		//备注编辑框
		et_remark = (EditText)this.view1.findViewById(R.id.et_remark);
		// Restores the note saved for this DID by onDestroy; null leaves the box empty.
		String markinfo = SharedFlowData.getCameraRemarkInfo(strDID, getApplicationContext());
		if(markinfo!=null){
			et_remark.setText(markinfo);
		}

		layout_camera_mode = (LinearLayout)this.view1.findViewById(R.id.layout_camera_mode);
		if(nP2PMode == 2){
			layout_camera_mode.setVisibility(View.GONE);
		}
		layout_listen = (RelativeLayout) this.view2.findViewById(R.id.layout_listen);
		layout_listen.setOnClickListener(this);

		iv_layout_listen = (ImageView) this.view2.findViewById(R.id.listen);
		layout_talk = (RelativeLayout) this.view2.findViewById(R.id.layout_talk);

		layout_talk.setOnClickListener(this);

        iv_layout_talk = (ImageView) this.view2.findViewById(R.id.talk);

		layout_takepicture = (RelativeLayout) this.view2.findViewById(R.id.layout_takepicture);
		layout_takepicture.setOnClickListener(this);
		layout_takevideo = (RelativeLayout) this.view2.findViewById(R.id.layout_takevideo);
		layout_takevideo.setOnClickListener(this);
//录像旋转图片
		iv_circle = (ImageView) this.view2.findViewById(R.id.circle);
		rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_circle);
		LinearInterpolator lin = new LinearInterpolator();  
		rotationAnimation.setInterpolator(lin);  

		land_takevideo_cricle = (ImageView) findViewById(R.id.circle_land);
		//巡航
		layout_land_cruise = (RelativeLayout) this.view2.findViewById(R.id.layout_land_cruise);
		layout_land_cruise.setOnClickListener(this);
		layout_port_cruise= (RelativeLayout) this.view2.findViewById(R.id.layout_port_cruise);
		layout_port_cruise.setOnClickListener(this);

		//镜像
		layout_land_mirror = (RelativeLayout) this.view3.findViewById(R.id.layout_land_mirror);
		layout_land_mirror.setOnClickListener(this);
		layout_port_mirror= (RelativeLayout) this.view3.findViewById(R.id.layout_port_mirror);
		layout_port_mirror.setOnClickListener(this);

		layout_ir = (RelativeLayout) this.view3.findViewById(R.id.layout_ir);
		layout_ir.setOnClickListener(this);
//预置位巡航
		layout_cruise = (RelativeLayout) this.view3.findViewById(R.id.layout_preset_cruise);
		layout_cruise.setOnClickListener(this);
//seekbar  brightness
		brightnessBar = (SeekBar) this.view3.findViewById(R.id.seekbar_brightness);
		brightnessBar.setOnSeekBarChangeListener(this);
		// Brightness and contrast take 0 to 255 and are sent as is. The resolution bar takes 0 to
		// 5 and is translated in onStopTrackingTouch.
		brightnessBar.setMax(255);
//seekbar  contrast
		contrastBar = (SeekBar) this.view3.findViewById(R.id.seekbar_contrast);
		contrastBar.setOnSeekBarChangeListener(this);
		contrastBar.setMax(255);

		resolutionBar = (SeekBar) this.view3.findViewById(R.id.seekbar_resolution);
		resolutionBar.setOnSeekBarChangeListener(this);
		resolutionBar.setMax(5);
		
	}
//采集摄像机相关参数
	private void getCameraParams(String did){
		// The three parameter requests are sent without waiting for answers; any replies come back
		// later through callbacks such as callBack_RecordSchParams.
		NativeCaller.PPPPGetSystemParams(did,2);// 网络状态
		NativeCaller.PPPPGetSystemParams(strDID,22);//获取时间参数
		NativeCaller.PPPPGetSystemParams(strDID, 4); //获取sd参数
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// closeThisActivity stops the stream and sets the result before finish, the same
				// order used by the back key.
				closeThisActivity();
				finish();
				break;
			case R.id.iv_change:
				goPlayMode();
				break;
//预置位添加

			case R.id.preset1:
				// A slot with a stored picture calls its preset. An empty slot first records a
				// thumbnail and then sets the preset at the current position through addPreset.
				if(queraPresetBitmap(1)){
					NativeCaller.PPPPPTZControl(strDID, 31);
				}else{
					addPreset(1);
				}
				break;
			case R.id.preset2:
				if(queraPresetBitmap(2)){
					NativeCaller.PPPPPTZControl(strDID, 33);
				}else{
					addPreset(2);
				}
				break;
			case R.id.preset3:
				if(queraPresetBitmap(3)){
					NativeCaller.PPPPPTZControl(strDID, 35);
				}else{
					addPreset(3);
				}
				break;
			case R.id.preset4:
				if(queraPresetBitmap(4)){
					NativeCaller.PPPPPTZControl(strDID, 37);
				}else{
					addPreset(4);
				}
				break;
			case R.id.preset5:
				if(queraPresetBitmap(5)){
					NativeCaller.PPPPPTZControl(strDID, 39);
				}else{
					addPreset(5);
				}
				break;
			case R.id.iv_land_ir:
				//红外灯
				if(irStatus){
					irStatus = false;
					NativeCaller.PPPPCameraControl(strDID, 14, 1);
					showToast(R.string.ir_on);
				}else{
					irStatus = true;
					NativeCaller.PPPPCameraControl(strDID, 14, 0);
					showToast(R.string.ir_off);
				}
				break;
			case R.id.iv_land_1080p:
				//视频分辨率
				showResolutionPopWindow();
				break;
			case R.id.iv_land_takevideo:
				goTakeVideo();
				break;
			case R.id.iv_land_takepicture:
				// Goes through takePictureHandler so that the snapshot and the save happen in a
				// later main-thread message.
				takePictureHandler.sendEmptyMessage(0);
				break;
			case R.id.iv_land_change:
				goPlayMode();
				break;
			case R.id.iv_land_big:
				//光学放大
				NativeCaller.PPPPCameraControl(strDID, 18, 1);
				NativeCaller.PPPPCameraControl(strDID, 18, 0);
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.big), 500).show();
				break;
			case R.id.iv_land_narrow:
				//光学缩小
				NativeCaller.PPPPCameraControl(strDID, 17, 1);
				NativeCaller.PPPPCameraControl(strDID, 17, 0);
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.narrow), 500).show();
				break;
			case R.id.layout_listen: //监听
				goAudio();
				break;
			case R.id.layout_talk: //对讲
				goMicroPhone();
				break;
			case R.id.layout_takepicture://拍照
				Log.i("info", "takepicture");
				takePictureHandler.sendEmptyMessage(0);
				break;
			case R.id.layout_takevideo://录像
				goTakeVideo();
				break;
			case R.id.layout_land_cruise:
				//巡航
				goHoriTour();
				break;
			case R.id.layout_port_cruise:
				// 巡航
				goVertTour();
				break;
			case R.id.layout_land_mirror:
				//镜像 3 关闭,2 左右，1上下,0左右上下
				NativeCaller.PPPPCameraControl(strDID, 5, getHorizontalFlip());
				break;
			case R.id.layout_port_mirror:
				//镜像 3 关闭,2 左右，1上下,0左右上下
				NativeCaller.PPPPCameraControl(strDID, 5, getVerticlFlip());
				break;
			case R.id.layout_ir:
				if(irStatus){
					irStatus = false;
					NativeCaller.PPPPCameraControl(strDID, 14, 1);
					showToast(R.string.ir_on);
				}else{
					irStatus = true;
					NativeCaller.PPPPCameraControl(strDID, 14, 0);
					showToast(R.string.ir_off);
				}
				break;
//预置位巡航
			case R.id.layout_preset_cruise:
				if(!isStartPresetCruise){
					// Each new tour restarts from slot 1 even if the last one stopped midway.
					if(cruiseCount!=0)
						cruiseCount = 0;
					isStartPresetCruise = true;
					// A tour stopped less than 10 seconds ago still has its next tick pending.
					presetHandler.removeCallbacks(cruiseRunnable);
					presetHandler.postDelayed(cruiseRunnable, 500);
				}else{
					isStartPresetCruise=false;
				}
				break;
//分辨率 切换 
			case R.id.ptz_resolution_h264_qvga:
				// Each H.264 entry sends command 16 through setResolutionh with values 5 (qvga)
				// down to 0 (max). The two JPEG entries send command 0 with 0 or 1.
				// cameraResolution keeps the choice so the popup can mark it.
				resolutionPopWindow.dismiss();
				cameraResolution = 5;
				setResolutionh(5);
				break;
			case R.id.ptz_resolution_h264_vga:
				resolutionPopWindow.dismiss();
				cameraResolution = 4;
				setResolutionh(4);
				break;
			case R.id.ptz_resolution_h264_720p:
				resolutionPopWindow.dismiss();
				cameraResolution = 3;
				setResolutionh(3);
				break;
			case R.id.ptz_resolution_h264_middle:
				resolutionPopWindow.dismiss();
				cameraResolution = 2;
				setResolutionh(2);
				break;
			case R.id.ptz_resolution_h264_high:
				resolutionPopWindow.dismiss();
				cameraResolution = 1;
				setResolutionh(1);
				break;
			case R.id.ptz_resolution_h264_max:
				resolutionPopWindow.dismiss();
				cameraResolution = 0;
				setResolutionh(0);
				break;
			case R.id.ptz_resolution_jpeg_qvga:
				resolutionPopWindow.dismiss();
				cameraResolution = 0;
				setResolution(0);
				break;
			case R.id.ptz_resolution_jpeg_vga:
				resolutionPopWindow.dismiss();
				cameraResolution = 1;
				setResolution(1);
				break;
			default:
				break;
		}
	}

	private void goTakeVideo() {
		// Toggles recording. The local recorder always runs, and for cameras that are not JPEG a
		// RecordLocal on or off command is also sent.
		if(isTakeVideo){
			showToast(R.string.ptz_takevideo_end);
			Log.d("tag", "停止录像");
			if(!cameraType.equals("0")){
				NativeCaller.RecordLocal(strDID, 0);
			}
			isTakeVideo=false;
			fristFrameType = false;
			takevide_circle.clearAnimation();
			takevide_circle.setVisibility(View.GONE);
			myvideoRecorder.stopRecordVideo();

			land_takevideo_cricle.clearAnimation();
			iv_circle.clearAnimation();
			iv_circle.setVisibility(View.GONE);
			land_takevideo_cricle.setVisibility(View.GONE);
		}else{
			isTakeVideo = true;
			fristFrameType = false;
			takevide_circle.setVisibility(View.VISIBLE);
			takevide_circle.startAnimation(flashAnimation);
			showToast(R.string.ptz_takevideo_begin);
			Log.d("tag", "开始录像");
			if(!cameraType.equals("0")){
				NativeCaller.RecordLocal(strDID, 1);
			}
				// Resetting the timestamp makes the first frame gap in setVideoData or
				// callBackH264Data count from the start of recording.
				videotime = new Date().getTime();
			
			if(cameraType.equals("0")){//如果是jpeg数据
				// Recorder mode 2 is used for JPEG frames and mode 1 for all other camera types.
				myvideoRecorder.startRecordVideo(2);
			}else{
				myvideoRecorder.startRecordVideo(1);
			}
			iv_circle.setVisibility(View.VISIBLE);
			iv_circle.setAnimation(rotationAnimation);
			land_takevideo_cricle.setVisibility(View.VISIBLE);
			land_takevideo_cricle.setAnimation(rotationAnimation);
		}
	}
	//退出时停止录像
		private void stopTakevideo() {
			if (isTakeVideo) {
				showToast(R.string.ptz_takevideo_end);
				Log.d("tag", "停止录像");
				
				isTakeVideo = false;
				myvideoRecorder.stopRecordVideo();
				
				land_takevideo_cricle.clearAnimation();
				iv_circle.clearAnimation();
				iv_circle.setVisibility(View.GONE);
				land_takevideo_cricle.setVisibility(View.GONE);
			}
		}

	/**
	 * Flips the requested orientation; onConfigurationChanged then rearranges the bars. Leaving
	 * landscape also clears fullscreen, and entering it sets fullscreen.
	 */
	private void goPlayMode() {
		Log.i("info", "goPlayMode");
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			 Log.i("info", "横屏切换");
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 WindowManager.LayoutParams attrs = getWindow().getAttributes();
			 attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			 getWindow().setAttributes(attrs);
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			 Log.i("info", "竖屏切换");
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	public void showToast(int rid){
		Toast.makeText(this, getResources().getString(rid), Toast.LENGTH_LONG).show();
	}
	//自动垂直巡视
	private void goVertTour() {
		if(isUpDown){
			isUpDown = false;
			NativeCaller.PPPPPTZControl(strDID, 27);
			Log.d("tag", "垂直巡视停止:27");
		}else{
			isUpDown = true;
			NativeCaller.PPPPPTZControl(strDID, 26);
			Log.d("tag", "垂直巡视:26");
		}
	}

	//自动水平巡视
	private void goHoriTour() {
		if(isLeftRight){
			isLeftRight = false;
			NativeCaller.PPPPPTZControl(strDID, 29);
			Log.d("tag", "水平巡视停止:29");
		}else{
			isLeftRight = true;
			NativeCaller.PPPPPTZControl(strDID,28);
			Log.d("tag", "水平巡视开始28");
		}
	}
	
	/**
	 * Switches between the pairs 0↔2 and 1↔3 and stores the result in flip. For example, flip 0
	 * sends 2, and the next press sends 0 again.
	 */
	private int getHorizontalFlip() {// 左 右 镜像
		int flipValue;
		if(flip==0){
			flipValue=2;
		}else if(flip==1){
			flipValue=3;
		}else if(flip==2){
			flipValue=0;
		}
		else{
			flipValue=1;
		}
		
//0（上下左右都有），1（只有上下），2（只有左右），3（都无）
		flip=flipValue;
		Log.i("new", "水平flipValue:"+flip);
		return flipValue;
	}
	
	/**
	 * Switches between the pairs 0↔1 and 2↔3 on the same flip field, so the two mirror buttons
	 * combine. For example, from 0 the horizontal button gives 2 and the vertical one then gives
	 * 3.
	 */
	private int getVerticlFlip() {// 上 下 镜像
		int flipValue;
		if(flip==0){
			flipValue=1;
		}else if(flip==1){
			flipValue=0;
		}else if(flip==2){
			flipValue=3;
		}
		else{
			flipValue=2;
		}
		flip=flipValue;
		Log.i("new", "垂直flipValue:"+flip);
		/*
		 * 0（两者都有，上下左右都有），1（只有上下），2（只有左右），3（都无
		 */
		return flipValue;
	}
	
@Override protected void onDestroy() {
	// Audio, talk and recording are stopped before the service is unbound. The remark and the
	// traffic totals are written before super.onDestroy.
	StopAudio();
	StopTalk();
	releaseTalk();
  stopTakevideo();
  String mark = et_remark.getText().toString().trim();
  SharedFlowData.setCameraRemarkInfo(strDID, mark, this);
  // Converts bytes to megabytes: 5242880 bytes gives 5242880 / 1024 / 1024 = 5.0 MB, which is
  // added to both the total and the monthly figure.
  float flowsize = (float) (currentFlow/1024.0/1024.0);
  if(netType==1){//无线网
	  SharedFlowData.setSharedPreferencewifiFlowData(countFlow+flowsize,getApplicationContext());
	  SharedFlowData.setSharedPreferencewifiMonthFlowData(monthFlow+flowsize,getApplicationContext());
  }else{
	  SharedFlowData.setSharedPreference3gFlowData(countFlow+flowsize,getApplicationContext());
	  SharedFlowData.setSharedPreference3gMonthFlowData(monthFlow+flowsize, getApplicationContext());
  }
  
  isExit = true;
  // Tells the service to drop its reference to this activity before the binding itself is
  // released.
  mBridgeService.unbindSetNull("CameraPlayActivity");
  unbindService(mConn);
  
  preset1.destroyDrawingCache();
  preset2.destroyDrawingCache();
  preset3.destroyDrawingCache();
  preset4.destroyDrawingCache();
  preset5.destroyDrawingCache();
  // Set by any fling, so after at least one gesture move these four PTZ codes are sent when
  // leaving.
  if(isControlPTZ){
	  NativeCaller.PPPPPTZControl(strDID, 1);
	  NativeCaller.PPPPPTZControl(strDID, 3);
	  NativeCaller.PPPPPTZControl(strDID, 5);
	  NativeCaller.PPPPPTZControl(strDID, 7);
  }
  Log.d("info", "CameraPlayActivity onDestroy"+flowsize);
  // Stops the 5 s speed timer so it does not keep posting after the activity is gone.
  updateSpeedHandler.removeCallbacks(runtime);
  super.onDestroy();
}
	
  private int mVideoHeight = 0;
  private int mVideoWidth = 0;

  private boolean isInit = false;
  /**
   * Gates JPEG frames: setVideoData drops new frames while this is false, and videoHandler sets it
   * back to true, even when decoding fails.
   */
  private boolean bDisplayFinished = true;
  private Handler videoHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
	           int videoDataLens = msg.getData().getInt("len");
	           byte[] videodatas = (byte[]) msg.obj;
	           Bitmap bitmap = null;
		switch (msg.what) {
		 case 2:
	         bmp = BitmapFactory.decodeByteArray(videodatas, 0, videoDataLens);
	         if(bmp==null){
	        	 Log.d("info","bmp can't be decode...");
	        	 bDisplayFinished = true; 
	        	 return;
	         }
				 int widths = getWindowManager().getDefaultDisplay().getWidth();
				int heights = getWindowManager().getDefaultDisplay().getHeight();
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					//竖屏
					bitmap = Bitmap.createScaledBitmap(bmp, widths, heights / 2, true);
				}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					bitmap = Bitmap.createScaledBitmap(bmp, widths, heights, true);
				}
			 break;
		default:
			break;
		}
		Drawable drawable  = new BitmapDrawable(bitmap);
		videoSurfaceView.setBackgroundDrawable(drawable);
		bDisplayFinished = true; 
	}
};
	
  private boolean fristFrameType = false;
  private RenderSurfaceView.PollDecodedFrameCallback mPollDecodedFrameCallback = new RenderSurfaceView.PollDecodedFrameCallback() {
	@Override
	public void onDecodedFrame(final ImageBuffer imageBuffer, final Config config) {
		Log.i("info", "----------mPollDecodedFrameCallback");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (imageBuffer != null) {
					savePicture(imageBuffer,config,0,0);
					Log.i("info", "抓图:imageBuffer != null");
				}else{
					Log.i("info", "抓图:imageBuffer = null");
				}
			}
		};
		if (Thread.currentThread() == getMainLooper().getThread()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}
	}
  };
  private GLFrameRenderer mGLFRenderer;
  private PPPManager.VideoFrame mDisplayFrame;
 /**
  * Receives every video frame. Frames are accepted only when the DID matches; the first frame also
  * hides the progress overlay and fixes the camera type.
  */
 public void setVideoData(String did, byte[] videobuf,int h264Data,int len, int width, int height,int time,int originFrameLen){
	 if(progress.isShown()){
		  Message msg = ppHandler.obtainMessage();
		  msg.sendToTarget();
	 }
    if(did.equals(strDID)){
          // The first frame decides the display path: h264Data 1 sets "64", anything else sets
          // "0". Camera parameters are requested at that point.
          if(!isInit&&needInit){
        	  isInit = true;
        	  if(h264Data==1){
        		  cameraType="64";
          	  }else{
          		  cameraType="0";
          	  }
        	  getCameraParams(strDID);
          }
        if(h264Data==1){
			int frameSize = width * height;
			// The renderer is resized only when the frame size changes, not on every frame.
			if(mVideoWidth != width || mVideoHeight != height){
				mGLFRenderer.setViewSize(width, height);
				mGLFRenderer.update(width, height);
				mVideoWidth = width;
				mVideoHeight = height;
			}
			
			PPPManager.VideoFrame frame = new PPPManager.VideoFrame();
			frame.videoBuffer = videobuf;
			frame.width = width;
			frame.height = height;
			frame.h264Data = h264Data;
			// The latest H.264 frame is kept so that getH264Snapshot can turn it into a bitmap
			// later.
			mDisplayFrame = frame;

			mGLFRenderer.update(videobuf,frameSize);
   		}else{
      	  // A JPEG frame that arrives while the previous one is still being decoded is dropped,
      	  // which keeps the main-thread queue to one frame.
      	  if(!bDisplayFinished)
      		  return;
      	  bDisplayFinished = false; 
   		  Message msg = new Message(); 
        Bundle b = new Bundle();
        b.putInt("len", len);
        msg.obj = videobuf;
        msg.setData(b);
        msg.what = 2;
        videoHandler.sendMessage(msg);
   		}
        	// The raw frame length (originFrameLen) feeds the speed and traffic counters for both
        	// paths.
        	Message msg = new Message();
   			msg.obj = originFrameLen;
   			speedHandler.sendMessage(msg);
		if(isTakeVideo){
			Date date = new Date();
			long times = date.getTime();
			// Time since the previous frame in ms, which the recorder receives as the frame
			// duration.
			int tspan =(int)(times - videotime);
			Log.d("tag", "play  tspan:"+tspan);
			videotime = times;
			if(videoRecorder!=null&&cameraType.equals("0")){
				videoRecorder.VideoRecordData(2,videobuf,width, height, tspan );
			}
		}
	}
  }
  
  /**
   * Forwards raw H.264 packets to videoRecorder while recording, with the gap since the previous
   * packet in ms; the recorder is skipped when null.
   */
  public void callBackH264Data(String did, byte[] h264,int type,int size,int sessid,int version,int time){
		if(isTakeVideo){
			Date date = new Date();
			long times = date.getTime();
			int tspan =(int)(times - videotime);
			Log.d("tag", "callBackH264Data play  tspan:"+tspan);
			videotime = times;
			if(videoRecorder!=null){
				videoRecorder.VideoRecordData(type, h264, size, 0, tspan );
			}
		}
	}
  // 拍照
  private Bitmap getCameraSnapshot(){
		if(cameraType.equals("0")){
			return bmp;
		}else{
			return getH264Snapshot();
		}
	}

	private Bitmap getH264Snapshot(){
		// Returns null until a frame has been kept or when its size is zero.
		Bitmap bitmap = null;
		if(mDisplayFrame != null){
				int width = mDisplayFrame.width;
				int height = mDisplayFrame.height;
				int frameSize = width * height;
				if(frameSize > 0){
					ByteBuffer buffer = PPPManager.shareInstance().getRgb565(mDisplayFrame);
					Bitmap.Config config = Bitmap.Config.RGB_565;
	        bitmap = Bitmap.createBitmap(width,height, config);
	        bitmap.copyPixelsFromBuffer(buffer);  
				}
		}
		return bitmap;
	}
	  /**
	   * Wraps the buffer pixels in a bitmap of the given config. Type 1 is scaled to a thumbnail
	   * and shown on slot position; type 0 uses position 0, which matches no slot.
	   */
	  private void savePicture(ImageBuffer imageBuffer,Config config,int type,int position) {
	  	if(imageBuffer.height>0&&imageBuffer.width>0){
	  		bitmap = Bitmap.createBitmap(imageBuffer.width, imageBuffer.height, config);
	  		ByteBuffer bfPixels = ByteBuffer.wrap(imageBuffer.mBuffer);//创建一个buffer并将data填充到buffer中  
	        bitmap.copyPixelsFromBuffer(bfPixels);    
	        if(type==1){
	    		bitmap  = scaleBitmap(bitmap); 	
	    	}
	    	changePresetBitmap(bitmap,position);
	    	savePicToSDcard(bitmap,type,position);
	  	}else{
	  		LogTools.LogWe("--------无效数据----");
	  	}
	  }
	private void setPositionPicture(int position){
		// Before the first frame there is no picture to keep for the preset.
		if(getCameraSnapshot()==null)
			return;
		// The snapshot is scaled to a thumbnail, shown on the slot at once, and saved as a preset
		// picture (type 1).
		bitmap = scaleBitmap(getCameraSnapshot()); 	
		changePresetBitmap(bitmap, position);
		savePicToSDcard(bitmap,1,position);
	}
	/**
	 * The output width is derived from the display height and the output height from the display
	 * width, each divided by 5. For example, a 1080×1920 display and a 1280×720 frame give scales
	 * 384/1280 = 0.3 and 216/720 = 0.3, so the result is 384×216.
	 */
	public Bitmap scaleBitmap(Bitmap bmp){
		int btmWidth = bmp.getWidth();
		int btmHeight = bmp.getHeight();
		int disWidth = getWindowManager().getDefaultDisplay().getWidth();
		int disHeidht = getWindowManager().getDefaultDisplay().getHeight();
		disWidth = disWidth/5;
		disHeidht = disHeidht/5;
		Log.i("info", "缩放尺寸"+disWidth+"////"+disHeidht);
		float scaleW = (float)disHeidht/(float)btmWidth;
		float scaleH = (float)disWidth/(float)btmHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		Bitmap bt = Bitmap.createBitmap(bmp, 0, 0, btmWidth, btmHeight,matrix, true);
		return bt;
	}
	
	private String getStrDate() {
		Date d = new Date();
		// Minute precision; pictures taken in the same minute are told apart by the counter in
		// savePicToSDcard.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
		String strDate = f.format(d);
		return strDate;
	}
	
	 /**
	  * Synchronized because it is reached from handler messages and from UI runnables. It writes a
	  * JPEG at quality 50 and then records a gallery picture in the database or a preset path in
	  * preferences.
	  */
	 private synchronized void savePicToSDcard(Bitmap bmp,int type,int position) {
		if(bmp!=null){
			String strDate = getStrDate();
			dbUtil.open();
			Cursor cursor = dbUtil.queryVideoOrPictureByDate(strDID, strDate, "picture");
			Log.d("info", "takepicture cursor.size:"+cursor.getCount());
			// The next number for this DID and minute: with two pictures already stored for that
			// minute, the new one is number 3.
			int seri = cursor.getCount()+1;
			Log.d("info", "takepicture seri:"+seri);
			Log.d("info", "takepicture strDate:"+strDate);
			dbUtil.close();
			File div=null;
			FileOutputStream fos = null;
			try {
				if(type==0){
					// Gallery pictures and preset thumbnails go to separate folders under external
					// storage, created when missing.
					div = new File(Environment.getExternalStorageDirectory(), "/eye4/picture");
				}else if(type==1){
					div = new File(Environment.getExternalStorageDirectory(), "/eye4/preset");
				}
				
				if (!div.exists()) {    
					div.mkdirs();
				}
				File file = null;
				if(type==0){
					// Gallery names are date, "_", counter and DID, while preset names are DID,
					// "_" and slot, so saving a slot again overwrites its file.
					file = new File(div, strDate+"_" + seri+strDID+".jpg");
				}else if(type==1){
					file = new File(div, strDID+"_" + position+".jpg");
				}
				fos = new FileOutputStream(file);
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
				fos.flush();
				Log.d("tag", "takepicture success");
				if(type==0){
					dbUtil.open();
					dbUtil.createVideoOrPic(strDID, file.getAbsolutePath(), "picture", strDate);
					dbUtil.close();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CameraPlayActivity.this, getResources().getString(R.string.ptz_takepic_ok), 500).show();
						}
					});
					// An H.264 snapshot is made for this save only; a JPEG one is the frame on screen.
					if (bmp!=this.bmp) {
						if(!bmp.isRecycled()){
					        Log.i("info", "拍照回收");
							bmp.recycle();
						}
					}
				}else{
					// Stores the file path as this slot's preset, which queraPresetBitmap then
					// treats as set.
					savePresetBitmap(file.getAbsolutePath(),position);
				}
				
				}
			} catch (Exception e) {
			Log.d("tag", "exception:"+e.getMessage());
				e.printStackTrace();
			} finally {
	        if (fos != null) {
	        try {
	        fos.close();
	        	} catch (IOException e) {
	        	e.printStackTrace();
	        }
	      }
	    }
		}
	}
	
	private void savePresetBitmap(String path,int position){
		// Each DID has a preferences file named DID + "_preset", with one key per slot, DID + "_"
		// + slot, holding the thumbnail path.
		String sp_name = strDID+"_"+"preset";
		SharedPreferences sp = getSharedPreferences(sp_name, MODE_PRIVATE);
		sp.edit().putString(strDID+"_"+position, path).commit();
	}
	private String getPresetBitmap(int position){
		String sp_name = strDID+"_"+"preset";
		SharedPreferences sp = getSharedPreferences(sp_name, MODE_PRIVATE);
		String path = sp.getString(strDID+"_"+position, null);
		return path;
	}
	private void changeLocalPresetToNull(int position){
		String sp_name = strDID+"_"+"preset";
		SharedPreferences sp = getSharedPreferences(sp_name, MODE_PRIVATE);
		// A null value removes the key in SharedPreferences, so the slot counts as empty and shows
		// the add icon again.
		sp.edit().putString(strDID+"_"+position, null).commit();
		updatePresetBitmap(position);
	}
	private boolean queraPresetBitmap(int pos){
		String path = getPresetBitmap(pos);
		// A slot is set whenever a path is stored, whether or not the file still exists.
		return path==null?false:true;
	}
	private void updatePresetBitmap(int pos){
		String path = getPresetBitmap(pos);
		// A stored path whose file is missing or cannot be decoded leaves the slot's current
		// background unchanged.
		if(path!=null){
			File file = new File(path);
			if(file.exists()){
				Drawable able = Drawable.createFromPath(path);
				if(able!=null){
					if(pos==1){
						preset1.setBackgroundDrawable(able);
					}else if(pos==2){
						preset2.setBackgroundDrawable(able);
					}else if(pos==3){
						preset3.setBackgroundDrawable(able);
					}else if(pos==4){
						preset4.setBackgroundDrawable(able);
					}else if(pos==5){
						preset5.setBackgroundDrawable(able);
					}
				}
			}
		}else{
			if(pos==1){
				preset1.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_preset));
			}else if(pos==2){
				preset2.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_preset));
			}else if(pos==3){
				preset3.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_preset));
			}else if(pos==4){
				preset4.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_preset));
			}else if(pos==5){
				preset5.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_preset));
			}
		}
	}
	private void changePresetBitmap(Bitmap bmp,int pos){
		// Positions outside 1 to 5 change no slot.
		Drawable able = new BitmapDrawable(bmp);
		if(pos==1){
			preset1.setBackgroundDrawable(able);
		}else if(pos==2){
			preset2.setBackgroundDrawable(able);
		}else if(pos==3){
			preset3.setBackgroundDrawable(able);
		}else if(pos==4){
			preset4.setBackgroundDrawable(able);
		}else if(pos==5){
			preset5.setBackgroundDrawable(able);
		}
	}
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	private CustomBuffer AudioBuffer = null;//音频缓冲区
	private AudioPlayer audioPlayer = null;//音频播放
	//音频数据
	public void setAudioData(byte[] pcm,int len){
		// PCM is buffered only while the player is running; data that arrives while listening is
		// off is discarded.
		if(audioPlayer.isAudioPlaying()){
				 CustomBufferHead head = new CustomBufferHead();
				 CustomBufferData data = new CustomBufferData();
			     head.length = len;
			     head.startcode = AUDIO_BUFFER_START_CODE;
			     data.head = head;
			     data.data = pcm;
			    AudioBuffer.addData(data);
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();
		float xx,yy;
		if(x1>x2)
			xx = x1 - x2;
		else
			xx = x2 - x1;
		if(y1>y2)
			yy = y1 - y2;
		else
			yy = y2 - y1;
		
		if(xx>yy){
			if(x1>x2&&xx>50){
				Log.d("tag", "向右");
				// Recorded so that onDestroy sends its trailing PTZ codes after any gesture move.
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 6);
				Animation animation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);
				imgRight.setBackgroundResource(R.drawable.down_image);
				imgRight.startAnimation(animation);
				imgRight.setVisibility(ImageView.INVISIBLE);
			}else if(x1<x2&&xx>50){
				Log.d("tag", "向左");
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 4);
				Animation animation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);
				imgLeft.setBackgroundResource(R.drawable.right_image);
				imgLeft.startAnimation(animation);
				imgLeft.setVisibility(ImageView.INVISIBLE);
			}
		}else{
			if(y1>y2&&yy>50){
				Log.d("tag", "向下");
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 2);
				Animation animation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);
				imgDown.setBackgroundResource(R.drawable.left_image);
				imgDown.startAnimation(animation);
				imgDown.setVisibility(ImageView.INVISIBLE);
			}else if(y1<y2&&yy>50){
				Log.d("tag", "向上");
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 0);
				Animation animation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);
				imgUp.setBackgroundResource(R.drawable.up_image);
				imgUp.startAnimation(animation);
				imgUp.setVisibility(ImageView.INVISIBLE);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(resolutionPopWindow!=null&&resolutionPopWindow.isShowing()){
			resolutionPopWindow.dismiss();
		}
		if(isCanTouch){
			showTop();
		}
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE&&isCanTouch){
			showLandButtom();
		}

		return false;
	}
	
	private void showTop(){

		if(isShowingTop){
			isShowingTop = false;
			layout_top.setVisibility(View.GONE);
			layout_top.startAnimation(dismissTopAnim);
		}else{
			isShowingTop = true;
			layout_top.setVisibility(View.VISIBLE);
			layout_top.startAnimation(showTopAnim);
		}
	}
	
	private void showLandButtom(){
		// The right-hand panel follows the bottom bar only when type_zoom is 1.
		if(isShowingLandButtom){
			isShowingLandButtom = false;
			if(type_zoom==1){
				layout_land_right.setVisibility(View.GONE);
				layout_land_right.setAnimation(dissRight);
			}
			layout_land_buttom.setVisibility(View.GONE);
			layout_land_buttom.startAnimation(dismissAnim);

		}else{
			isShowingLandButtom = true;
			if(type_zoom==1){
				layout_land_right.setVisibility(View.VISIBLE);
				layout_land_right.setAnimation(showRight);
			}
			layout_land_buttom.setVisibility(View.VISIBLE);
			layout_land_buttom.startAnimation(showAnim);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All touches on the video go to the gesture detector, which calls onFling and
		// onSingleTapUp.
		return gd.onTouchEvent(event);
	}
	
	private void closeThisActivity(){
		// Stops the live stream and any tour still running, sending stop codes 27 and 29. The last
		// picture goes back to the grid (request 2) as the camera's thumbnail.
		Bitmap last = getCameraSnapshot();
		if(last!=null){
			setResult(2, new Intent().putExtra("bmp", last).putExtra("did", strDID));
		}
		NativeCaller.StopPPPPLivestream(strDID);
		if(resolutionPopWindow!=null&&resolutionPopWindow.isShowing()){

			resolutionPopWindow.dismiss();
		}
		if(isUpDown){
			NativeCaller.PPPPPTZControl(strDID, 27);
			isUpDown = false;
		}
		if(isLeftRight){
			NativeCaller.PPPPPTZControl(strDID, 29);
			isLeftRight = false;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the back button: stop the stream, set the result, finish.
		// Returning true keeps the default handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeThisActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press opens the delete dialog only for slots that already have a picture.
		// Returning true stops a click from following.
		switch (v.getId()) {
		
		case R.id.preset1:
			if(queraPresetBitmap(1)){
				showPresetDialog(1);
			}
			break;
		case R.id.preset2:
			if(queraPresetBitmap(2)){
				showPresetDialog(2);
			}
			break;
		case R.id.preset3:
			if(queraPresetBitmap(3)){
				showPresetDialog(3);
			}
			break;
		case R.id.preset4:
			if(queraPresetBitmap(4)){
				showPresetDialog(4);
			}
			break;
		case R.id.preset5:
			if(queraPresetBitmap(5)){
				showPresetDialog(5);
			}
			break;
		default:
			break;
		}
		return true;
	}
	private void addPreset(int position){
		// The thumbnail is taken before the set command is sent. The set code for slot n is 28 +
		// 2n, one less than that slot's call code.
		setPositionPicture(position);
		if (position == 1) {
			NativeCaller.PPPPPTZControl(strDID, 30);		
		} else if (position == 2) {
			NativeCaller.PPPPPTZControl(strDID, 32);		
		} else if (position == 3) {
			NativeCaller.PPPPPTZControl(strDID, 34);		
		} else if (position == 4) {
			NativeCaller.PPPPPTZControl(strDID, 36);		
		} else if (position == 5) {
			NativeCaller.PPPPPTZControl(strDID, 38);		
		}
	}
	private void showPresetDialog(final int position){
        // Confirming clears only the slot's stored path and icon; no command is sent to the
        // camera.
        AlertDialog.Builder adb = new AlertDialog.Builder(CameraPlayActivity.this);

        adb.setMessage(this.getResources().getString(R.string.replacepresent))
           .setPositiveButton(this.getResources().getString(R.string.delete_camera), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				changeLocalPresetToNull(position);				
			}
		}).setNegativeButton(this.getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
		}).create().show();

	}
	//切换功能，设置分辨率
			private void showResolutionPopWindow() {
				// Does nothing while the popup is already showing. Camera types other than "0",
				// "64" and "65" get no popup.
				if (resolutionPopWindow == null || !resolutionPopWindow.isShowing()) {
					if (cameraType.equals("0")) {
						LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ptz_resolution_jpeg, null);
						TextView qvga = (TextView) layout.findViewById(R.id.ptz_resolution_jpeg_qvga);
						TextView vga = (TextView) layout.findViewById(R.id.ptz_resolution_jpeg_vga);

						// Only the JPEG list marks the current choice: 0 highlights qvga and any
						// other value highlights vga.
						if (cameraResolution == 0) {
							qvga.setTextColor(Color.RED);
						} else {
							vga.setTextColor(Color.RED);
						}
						
						qvga.setOnClickListener(this);
						vga.setOnClickListener(this);
						// The JPEG list uses a fixed 150 px width, while the H.264 table wraps its
						// content.
						resolutionPopWindow = new PopupWindow(layout, 150, LayoutParams.WRAP_CONTENT);
						resolutionPopWindow.showAtLocation((View) this.findViewById(R.id.camera_play), Gravity.CENTER, 0, 0);
					}else if(cameraType.equals("64")||cameraType.equals("65")){
						TableLayout layout = (TableLayout) LayoutInflater.from(this).inflate(R.layout.ptz_resolution_h264,null);
						TextView qvga = (TextView) layout.findViewById(R.id.ptz_resolution_h264_qvga);
						TextView vga = (TextView) layout.findViewById(R.id.ptz_resolution_h264_vga);
						TextView p720 = (TextView) layout.findViewById(R.id.ptz_resolution_h264_720p);
						TextView middle = (TextView) layout.findViewById(R.id.ptz_resolution_h264_middle);
						TextView high = (TextView) layout.findViewById(R.id.ptz_resolution_h264_high);
						TextView max = (TextView) layout.findViewById(R.id.ptz_resolution_h264_max);
						high.setOnClickListener(this);
						middle.setOnClickListener(this);
						max.setOnClickListener(this);
						qvga.setOnClickListener(this);
						vga.setOnClickListener(this);
						p720.setOnClickListener(this);
						resolutionPopWindow = new PopupWindow(layout,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						resolutionPopWindow.showAtLocation((View) this.findViewById(R.id.camera_play), Gravity.CENTER, 0, 0);
					}
				}
			}
	
	// ===============================音频===============================
	
		private void initMicrophone(){
			// The recorder reports captured audio to AudioRecordData through this activity.
			customAudioRecorder = new CustomAudioRecorder(this,this);
		}
		
		@Override
		public void AudioRecordData(byte[] data, int len) {
			// Captured chunks are sent to the camera only while talk is on, and empty chunks are
			// skipped.
			if(bAudioRecordStart){
				if(len>0){
					NativeCaller.PPPPTalkAudioData(strDID, data, len);
				}
			}
		}
	    /**
	     * Replaces this DID's entry with a one-entry map. The same pattern is used by every add...
	     * helper below.
	     */
	    void addAudioRecord(String key, String value) {
			if (audiorecodlist.size() != 0) {// 判断以前有没有
				if (audiorecodlist.containsKey(strDID)) {// 判断以前有没有
					// 有就删除

					audiorecodlist.remove(strDID);
				}
			}
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put(key, value);
			audiorecodlist.put(strDID, map);
		}
	    void getAudioRecord() {
			// Copies the stored "true" or "false" back into the flag; a missing DID or key leaves
			// the flag unchanged.
			if(audiorecodlist.containsKey(strDID)){
				Map<Object, Object> map=audiorecodlist.get(strDID);
			
				if(map.containsKey(audiostart)){
					if( map.get(audiostart).equals("true"))
					{
					bAudioRecordStart=true;
					}else{
					bAudioRecordStart=false;
					}
				}
			}
			
		}
		void addMicrophone(String key, String value) {
			if (phonelist.size() != 0) {// 判断以前有没有
				if (phonelist.containsKey(strDID)) {// 判断以前有没有
					// 有就删除
		
					phonelist.remove(strDID);
				}
			}
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put(key, value);
			phonelist.put(strDID, map);
		}
		void getMicrophone(){
			if(phonelist.containsKey(strDID)){
				Map<Object, Object> map=phonelist.get(strDID);
			
				if(map.containsKey(mcriophone)){
					if( map.get(mcriophone).equals("true"))
					{
						isMcriophone=true;
					}else{
						isMcriophone=false;
					}
				}
			}
			
		}
	     void addAudioStart(String key, String value) {
			if (audiostartlist.size() != 0) {// 判断以前有没有
				if (audiostartlist.containsKey(strDID)) {// 判断以前有没有
					// 有就删除

					audiostartlist.remove(strDID);
				}
			}
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put(key, value);
			audiostartlist.put(strDID, map);
		}
		void getAudioStart() {
			if(audiostartlist.containsKey(strDID)){
				Map<Object, Object> map=audiostartlist.get(strDID);
			
				if(map.containsKey(audio)){
					if( map.get(audio).equals("true"))
					{
					bAudioStart=true;
					}else{
					bAudioStart=false;
					}
				}
			}
			
		}
		private void StartAudio(){
			// The buffer is cleared before playback starts so that no data from an earlier session
			// is played.
			synchronized (this) {
					AudioBuffer.ClearAll();
					audioPlayer.AudioPlayStart();
					NativeCaller.PPPPStartAudio(strDID);
			}		
		}
		
		private void StopAudio(){
			synchronized (this) {
					audioPlayer.AudioPlayStop();
					AudioBuffer.ClearAll();
					NativeCaller.PPPPStopAudio(strDID);
			}
		}
		
		private void StartTalk(){
			// Microphone capture starts before the camera is told to accept talk audio.
			if(customAudioRecorder != null) {
				Log.i("info", "startTalk");
					customAudioRecorder.StartRecord();
					NativeCaller.PPPPStartTalk(strDID);
			}
		}
		private void StopTalk(){
			if(customAudioRecorder != null) {
				Log.i("info", "stopTalk");
				customAudioRecorder.StopRecord();
					NativeCaller.PPPPStopTalk(strDID);
			}
		}
		private void releaseTalk(){
			if(customAudioRecorder != null) {
				customAudioRecorder.releaseRecord();
				Log.i("info", "releaseTalk");
			}
		}

		private boolean isControlPTZ = false;
		/**
		 * These flags track the two audio modes: listening through isListening and bAudioStart,
		 * talking through isMcriophone and bAudioRecordStart.
		 */
		private boolean isListening = false;
		private boolean isMcriophone = false;
		private boolean bAudioStart = false;
		private boolean bAudioRecordStart = false;
		private String touchtalk="tt";
		private String touchmicro="tttt";
		void addTalking(String key, String value) {
				if (talklist.size() != 0) {// 判断以前有没有
					if (talklist.containsKey(strDID)) {// 判断以前有没有
						// 有就删除
						talklist.remove(strDID);
					}
				}
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put(key, value);
				talklist.put(strDID, map);
		}
		void addtouchlist(String key, String value) {
			
				if (istouchlist.size() != 0) {// 判断以前有没有
					if (istouchlist.containsKey(strDID)) {// 判断以前有没有
						// 有就删除
					

						istouchlist.remove(strDID);
					}
				}
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put(key, value);
				istouchlist.put(strDID, map);
		}
		void addtouchmilist(String key, String value) {
			
				if (istouchlist1.size() != 0) {// 判断以前有没有
					if (istouchlist1.containsKey(strDID)) {// 判断以前有没有
						// 有就删除
					

						istouchlist1.remove(strDID);
					}
				}
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put(key, value);
				istouchlist1.put(strDID, map);
		}

		/**
		 * Key names used inside the per-DID maps.
		 */
		public String talk="talk";
		public String audio="audiostart";
		public String mcriophone="MicroPhone";
		public String audiostart="audiorecod";
		private void goMicroPhone() {//对讲
			// isListening is set by goAudio. Talk and listen are
			// exclusive: if listening is on, it is stopped before talk starts.
			if (!isListening) {
				// When nothing is playing, this toggles talk alone, updating the flags, the stored
				// values and the button image together.
				if(bAudioRecordStart){
					Log.d("tag", "停止说话");
					isMcriophone = false;
					bAudioRecordStart = false;
					addMicrophone(mcriophone,"false");
					addAudioRecord(audiostart,"false");
					iv_layout_talk.setBackgroundResource(R.drawable.play_set_setting_talk);
					StopTalk();
				}else{
					Log.d("info", "开始说话");
					isMcriophone = true;
					bAudioRecordStart = true;
					addMicrophone(mcriophone,"true");
					addAudioRecord(audiostart,"true");
					iv_layout_talk.setBackgroundResource(R.drawable.play_set_setting_talk_press);
					StartTalk();
				}
			}else{
				// Switching from listening: playback stops, the listen button is reset, and talk
				// starts at once.
				isListening = false;
				bAudioStart = false;
				addTalking(talk, "false");
				addAudioStart(audio,"false");
				StopAudio();
				iv_layout_talk.setBackgroundResource(R.drawable.play_set_setting_talk_press);
				iv_layout_listen.setBackgroundResource(R.drawable.play_set_setting_listen);
				
				isMcriophone = true;
				bAudioRecordStart = true;
				addMicrophone(mcriophone,"true");
				addAudioRecord(audiostart,"true");
				StartTalk();
				
			}
			// Both touch maps are set to "true" after either branch.
			addtouchlist(touchtalk, "true");
			addtouchmilist(touchmicro,"true");
		}
		private void goAudio() {//监听
			// Mirrors goMicroPhone: with the microphone off it toggles listening, and with it on
			// it stops talk and starts listening.
			if (!isMcriophone) {
				if (bAudioStart) {
					Log.d("info", "没有声音");
					isListening = false;
					bAudioStart = false;
					addTalking(talk, "false");
					addAudioStart(audio,"false");
					iv_layout_listen.setBackgroundResource(R.drawable.play_set_setting_listen);
					StopAudio();
				} else {
					Log.d("info", "有声");
					isListening = true;
					bAudioStart = true;
					addTalking(talk, "true");
					iv_layout_listen.setBackgroundResource(R.drawable.play_set_setting_listen_press);
					addAudioStart(audio,"true");
					StartAudio();
				}
			}else{
				isMcriophone = false;
				bAudioRecordStart = false;
				addMicrophone(mcriophone,"false");
				addAudioRecord(audiostart,"false");
				StopTalk();
				isListening = true;
				bAudioStart = true;
				iv_layout_talk.setBackgroundResource(R.drawable.play_set_setting_talk);
				iv_layout_listen.setBackgroundResource(R.drawable.play_set_setting_listen_press);
				addTalking(talk, "true");
				addAudioStart(audio,"true");
				StartAudio();
			}
			addtouchmilist(touchmicro,"true");
			addtouchlist(touchtalk, "true");
		}
		//录像
		public VideoRecorder videoRecorder;
		public void setVideoRecord(VideoRecorder videoRecorder){
			this.videoRecorder = videoRecorder;
		}
		public interface VideoRecorder{
			public void VideoRecordData(int type,byte[] h264,int size,int keyframe,int time);
		}
		//分辨率参数回调
		public void setCameraParamNotify(String did ,int resolution,int brightness,int contrast,int hue,int saturation,int flip,int fram,int mode){
			Log.i("info","did:"+did+",resolution:"+resolution+",brightness:"+brightness+",contrast:"+contrast+",hue:"+hue+"saturation:"+saturation+"flip:"+flip+",fram:"+fram+",mode:"+mode);
			Message msg = resolutionParamHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("resolution", resolution);
			b.putInt("brightness", brightness);
			b.putInt("contrast", contrast);
			msg.setData(b);
			resolutionParamHandler.sendMessage(msg);
		}
		private Handler resolutionParamHandler = new Handler(){
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				int resolution = b.getInt("resolution");
				int brightness = b.getInt("brightness");
				int contrast = b.getInt("contrast");
				cameraBrightness = brightness;
				cameraContrast = contrast;
				brightnessBar.setProgress(brightness);
				cameraResolution = resolution;
				// Moves the bars to match the camera. For JPEG, resolution 1 gives progress 2 and
				// anything else gives 5; for H.264, progress is 5 minus resolution, so resolution
				// 2 gives 3.
				if(cameraType.equals("0")){
					if(resolution==1){
						resolutionBar.setProgress(2);
					}else{
						resolutionBar.setProgress(5);
					}
				}else{
					if(resolution==0){
						resolutionBar.setProgress(5);
					}else if(resolution==1){
						resolutionBar.setProgress(4);
					}else if(resolution==2){
						resolutionBar.setProgress(3);
					}else if(resolution==3){
						resolutionBar.setProgress(2);
					}else if(resolution==4){
						resolutionBar.setProgress(1);
					}else if(resolution==5){
						resolutionBar.setProgress(0);
					}
				}
				contrastBar.setProgress(contrast);
				
			};
		};
		protected void  setResolution(int Resolution){  //设置jpeg分辨率
				Log.d("info", "setResolution resolution:"+Resolution);
				// JPEG resolution uses command 0, while setResolutionh uses command 16.
				NativeCaller.PPPPCameraControl(strDID, 0, Resolution);
		};
		protected void  setResolutionh264(int Resolution){  //设置h264分辨率
				Log.d("info", "setResolution resolution:"+Resolution);
				NativeCaller.PPPPCameraControl(strDID, 0, Resolution);
		};
		
		//返回record参数，以便查看sd卡使用状态
		public void callBack_RecordSchParams(int record_sd_status ,int sdtotal,int sdfree){
			Log.i("info", "sd status:"+record_sd_status+"size:"+sdtotal+"free:"+sdfree);
			String mess;
			// Status 1 and 2 show a state label with the free space in MB; any other status shows
			// the generic SD text. The text is posted to sdHandler because views are updated on
			// the main thread.
			if(record_sd_status==1){
				mess = getResources().getString(R.string.sdcard_inserted)+"/"+getResources().getString(R.string.cameraplay_text_sd_size)+sdfree+" MB";
			}else if(record_sd_status==2){
				mess = getString(R.string.sdcard_video)+"/"+getResources().getString(R.string.cameraplay_text_sd_size)+sdfree+" MB";
			}else{
				mess = getString(R.string.sdcard_status_info);
			}
			Message msg = new Message();
			msg.obj = mess;
			sdHandler.sendMessage(msg);
		}
		
		Handler sdHandler = new Handler(){
			public void handleMessage(Message msg) {
				String mess = (String) msg.obj;
				tv_camera_sd.setText(mess);
			}
		};
		private boolean isUpdateSpeed=false;
		private Handler updateSpeedHandler = new Handler();
		private final int sleeptime = 5000; // 用户定义更新时间间隔
		 Runnable runtime = new Runnable() {
			@Override
			public void run() {
				// Only raises the flag; the speed is computed on the next frame in speedHandler,
				// so no text changes while no frames arrive.
				isUpdateSpeed = true;
				updateSpeedHandler.postDelayed(this, sleeptime);
			}
		};
		public void CallBack_DatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {
			Log.i("info", "timeback:"+now);
		}
		
		private void startTimeout(){
			Message msgMessage = new Message();
			timeoutHandle.sendMessageDelayed(msgMessage, 1000);
		}
		
		private Handler timeoutHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		
		private void updateTimeout() {
			tv_camera_mode.setText(nTimeoutRemain+getString(R.string.str_second));
		}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	//h264分辨率切换
	protected void  setResolutionh(int Resolution){
		Log.d("info", "setResolution resolution:"+Resolution);
		// Sends command 16 with the value. For "65" cameras the value is also stored, so the next
		// stream start for this DID uses it as MultiStreamValue.
		NativeCaller.PPPPCameraControl(strDID, 16, Resolution);
		if(cameraType65.equals("65")){
			setMultiStreamValue(strDID,Resolution+"");
		}
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		int  progress = seekBar.getProgress();
		Log.i("info", "progress:"+progress);
		switch (seekBar.getId()) {
		case R.id.seekbar_brightness:
			NativeCaller.PPPPCameraControl(strDID, 1, progress);
			break;
		case R.id.seekbar_contrast:
			NativeCaller.PPPPCameraControl(strDID, 2, progress);
			break;
		case R.id.seekbar_resolution:
			// Only cameraType "64" maps progress here, as 5 minus progress: dragging to 1 sends 4.
			// A "65" camera sends nothing from this bar.
			if("64".equals(cameraType)){
				switch (progress) {
				case 0:
					setResolutionh(5);
					break;
				case 1:
					setResolutionh(4);
					break;
				case 2:
					setResolutionh(3);
					break;
				case 3:
					setResolutionh(2);
					break;
				case 4:
					setResolutionh(1);
					break;
				case 5:
					setResolutionh(0);
					break;	
				default:
					break;
				}
			}
			if("0".equals(cameraType)){
				// For JPEG, the bar is split in two: 0 to 2 sends 1, and 3 to 5 sends 0.
				if(progress<=2){
					setResolution(1);
				}else{
					setResolution(0);
				}
			}

			break;

		default:
			break;
		}
	
	}
	 public void setPPPPMsgNotifyData(String did, int type, int param)
	    {
	    	// Only type 0 messages for this camera are handled, and the status code becomes the
	    	// message what.
	    	if(did.equals(strDID)&&type==0)
	    	{
	    		Message msg = cameraStatusHandler.obtainMessage();
	    		msg.what = param; 
				msg.sendToTarget(); 
	    	}
	    }
	  public Handler cameraStatusHandler =new Handler(){
		  public void handleMessage(Message msg) {
			// Runs on the main thread. Codes 3, 5, 6, 7 and 10 show a toast and close the
			// activity, 8 and 9 ask for a new password, and other codes are ignored.
			int what = msg.what;
			LogTools.LogWe("cameraplay status:"+what);
			switch (what) {
			case 2: //在线
					// Also sent for status 2 reports that come after the stream has already
					// started.
					NativeCaller.StartPPPPLivestream(strDID,streamType,Integer.parseInt(MultiStreamValue));
					getCameraParams(strDID);
					Log.i("PLAY", "摄像机在线 -----PlayActivity_H264");
				break;
			case 3: //连接失败
				Toast.makeText(CameraPlayActivity.this, getResources().getText(R.string.pppp_status_connect_failed), Toast.LENGTH_LONG).show();
				finish();
				break;	
			case 5:
				Toast.makeText(CameraPlayActivity.this, getResources().getText(R.string.pppp_status_connect_timeout), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:
				Toast.makeText(CameraPlayActivity.this, getResources().getText(R.string.device_not_on_line), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 7://连接超时
				Toast.makeText(CameraPlayActivity.this, getResources().getText(R.string.pppp_status_connect_timeout), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 8://密码错误
				Toast.makeText(CameraPlayActivity.this, getResources().getText(R.string.pppp_status_wrongpwd), Toast.LENGTH_LONG).show();
				showWrongPwdDialog();
				break;
			case 9:
				Toast.makeText(CameraPlayActivity.this, getResources().getText(R.string.pppp_status_wrongpwd), Toast.LENGTH_LONG).show();
				showWrongPwdDialog();
				break;
				
			case 10://密码错误
				Toast.makeText(CameraPlayActivity.this, getResources().getText(R.string.pppp_status_wrongpwd), Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}	  
	  };
	  public Dialog dia;
	  public void showWrongPwdDialog() {
			// A second call while the dialog is showing does nothing, so repeated status messages
			// open only one dialog.
			if (dia == null || !dia.isShowing()) {
				dia = new Dialog(CameraPlayActivity.this, R.style.WrongPwdDialog);
				WindowManager m = getWindowManager();
				Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
				dia.setContentView(R.layout.custom_wrong_pwd);
				Window dialogWindow = dia.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// 设置宽度
				lp.width = (int) (d.getWidth() * 0.88);
				dialogWindow.setAttributes(lp);
				// Not cancelable, so it closes only through its buttons, and cancel also ends the
				// activity.
				dia.setCancelable(false);
				dia.show();
				LinearLayout submit = (LinearLayout) dia.findViewById(R.id.l1);
				LinearLayout cancel = (LinearLayout) dia.findViewById(R.id.l2);
				TextView tv_title = (TextView) dia.findViewById(R.id.dia_title);
				tv_title.setText(cameraname + " " + getText(R.string.pppp_status_wrongpwd));
				submit.setOnClickListener(new DialogOnclick(strDID, cameraname, "admin", dia));
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dia.isShowing())
							dia.dismiss();
						finish();
					}
				});
			}
	 }
	  /**
	   * Handles the submit button: the new password is saved locally, the session is restarted
	   * with it, and the change is sent to the web service.
	   */
	  class DialogOnclick implements View.OnClickListener{
			String did;
			Dialog dialog ;
			String name ;
			String user;
			public DialogOnclick(String did,String name,String user,Dialog dialog){
				this.did = did;
				this.name = name;
				this.user = user;
				this.dialog = dialog;
			}
			@Override
			public void onClick(View v) {
				EditText et_pwd=(EditText) dialog.findViewById(R.id.et_edit_pwd);
				final String	pwd=et_pwd.getText().toString().trim();
				Log.d("info", "dialog did:"+did+" user:"+user);
				LocalCameraData.updateCameraInfo(did, name, pwd);
				// The old session is stopped before the new one is started under the same DID; the
				// result arrives again through setPPPPMsgNotifyData.
				NativeCaller.StopPPPP(did);
				NativeCaller.StartPPPP(did, user, pwd,1, 
						  MySharedPreferenceUtil.getString(CameraPlayActivity.this, "accountname", null));
				new Thread(){
					public void run() {
						// The network call runs on its own thread, and the dialog is dismissed
						// after it returns.
						String[] params = {"updateDevs",LoginData.LOGIN_SUCESS_AUTHKEY_NEW,name,pwd,did,"2"};
						WebData.sendHttpMessge("updateDevs", params);
				if (dialog.isShowing())
					{
				        dialog.dismiss();
					    }
						
					};
				}.start();
			}
	}

	  
	//ChildViewPager
	private class MyOnClickListener implements View.OnClickListener{
		
		/**
		 * Page index that this tab click selects in the view pager.
		 */
		private int index = 0;
		public MyOnClickListener(int pageIndex){
			index = pageIndex;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			
			// Only pages 0 and 1 restyle the tabs; page 2 keeps the look of the last styled tab.
			if(index==0){
				tv_info.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
				tv_set.setTextColor(getResources().getColor(R.color.color_huise));

				imageView.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.GONE);
			}else if(index==1){

				tv_info.setTextColor(getResources().getColor(R.color.color_huise));
				tv_set.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));

				imageView.setVisibility(View.GONE);
				imageView1.setVisibility(View.VISIBLE);
			}

		}
	}
	
	public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The three page views are created once and reused, so they are only detached here,
            // never rebuilt.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which isViewFromObject compares by
            // identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return  mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
	/**
	 * GLFrameSurfaceListener callbacks, left empty here.
	 */
	@Override
	public void onPlayState(int state) {
		
	}

	@Override
	public void onPlayStart() {
		
	}
	/**
	 * Saves a decoded frame as the preset thumbnail for its slot (type 1) on the main thread.
	 */
	class MyPollDecodedFrameCallback implements RenderSurfaceView.PollDecodedFrameCallback {
		int position;
		public MyPollDecodedFrameCallback(int pos){
			position = pos;
		}
		@Override
		public void onDecodedFrame(final ImageBuffer imageBuffer,final Config config) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
				  if (imageBuffer != null) {
				  	savePicture(imageBuffer,config,1,position);
				  }
				}
			};
			if (Thread.currentThread() == getMainLooper().getThread()) {
				runnable.run();
			} else {
				runOnUiThread(runnable);
			}
		}
	}

	  private final int MINLEN = 50;

}
