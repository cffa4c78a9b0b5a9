/*
 * Hosts a four-tab bottom bar and embeds the chosen child screen's window in a container through
 * the ActivityGroup's LocalActivityManager. A touch-down on a tab layout, or a fling handled by
 * MyGestureDetector, runs a go method. That method restores the icon of the tab recorded in
 * tabPosition, highlights the new tab, stores its number and calls ShowScreen, which forwards the
 * login extras read by getData to the child. A "com.intent.localalarm" broadcast fills a popup and
 * shows it above the bottom bar, and tapping its watch area opens CameraPlayActivity for the
 * matching camera. onCreate also registers a "back" receiver, watches the home key and resets the
 * monthly flow counters when the month changes, and onDestroy undoes the registrations and zeroes
 * the current flow totals.
 */
package vstc.QWCJS.client;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.data.SharedFlowData;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.HomeWatcher;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.vscam.catcherror.MyApplication;

public class MainActivity extends ActivityGroup implements View.OnTouchListener{
	private DatabaseUtil dbUtil = null;//数据库工具类
	private LinearLayout container,layoutVidicon,layoutPic,layoutVid
	,layoutMore,layoutAbout,bottom_tab;//各个布局界面
	private ImageView imageView_vidicon,imageView_pic,imageView_vido,imageView_about;//各个布局的图片
	private TextView textView_about,textView_pic,textView_vido,textView_vidicon;//各个文字
	private Context ctxt;//上下文
	private  HomeWatcher mHomeWatcher;//进行按home键广播
	/**
	 * 1 is the camera grid, 2 local pictures and videos, 3 the camera list and 4 more. It starts
	 * at 1 because onCreate first shows CamerGridActivity, and each go method reads it to know
	 * which tab icon to restore before overwriting it.
	 */
	private int tabPosition=1;//底部tab标志
	/**
	 * Defaults to -1 when the extra is absent; only the value 0 makes getData read, and ShowScreen
	 * forward, the name and password.
	 */
	private int isThirdLogin;//是否是第三方登陆  0表示正常登陆
	private int isAutoLogin=-1;//isAutoLogin是自动登陆的标识
	/**
	 * Used only by the back-key listener in showSureDialog: 0 means no back press has been counted
	 * yet, 1 means one has, with its second stored in timeOne.
	 */
	private int timeTag=0;//手机回退键退出程序
	private int timeOne = 0; 
	private int timeTwo = 0; 
	private String accname;// 登陆用户名
	private String accpwd;// 登陆密码
	
	private AlertDialog dialog = null;// 退出确认对话框
	private RelativeLayout llWatch;
	private PopupWindow mPopupWindow;// 弹出框
	private View view;// 获得弹出框的视图
	private TextView tvDz, tvLn, tvSj, tvUid;// 弹出框显示的内容
	private ImageView ivPopIcon;
	private MyBroadCast receiver;
	private LocalAlarmPopUpWindowReceiver localalarmreceiver=null;
	
	private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    
    /**
     * Forwarded to every child screen by ShowScreen, so children receive null when the login
     * intent had no "OpenId" extra.
     */
    private String OpenId=null;
    
    private String whetherupdate_localdata="aaa";

    /**
     * The fling handler declares a local MINLEN that shadows this field.
     */
    private final int MINLEN = 100;
    private final int MAXLEN = 50;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("info","mian-oncreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.buttom_main);
        ctxt=MainActivity.this;
        MyApplication.getInstance().addActivity(this);
		// Set true here and false in onDestroy, so the flag reads true for as long as this
		// activity exists.
		MySharedPreferenceUtil.putBoolean(ctxt, "isexit", true);//标记程序是否退出
        dbUtil=new DatabaseUtil(this);
		// getData must run before the first ShowScreen call, because ShowScreen copies the login
		// fields into each child intent.
		getData();
        //findView
        findView();
        // findView must precede setListener, which attaches to its layouts, and the alarm
        // receiver, which anchors the popup to bottom_tab. The popup must also exist before the
        // receiver is registered, since onReceive fills its views.
        initPopupWindow();
        //setListener
        setListener();
        
        // 注册本地报警弹出框的广播接收器
		if (localalarmreceiver == null) {
			// Guarded by the null check so only one instance is registered; onDestroy unregisters
			// it.
			localalarmreceiver = new LocalAlarmPopUpWindowReceiver();
			IntentFilter filter = new IntentFilter("com.intent.localalarm");
			registerReceiver(localalarmreceiver, filter);
		}
		//showScreenView
        ShowScreen(CamerGridActivity.class);
		// 注册按回退键时的广播
		receiver = new MyBroadCast();
		// Registers MyBroadCast for the "back" action, so any sender of that action pushes the
		// whole task to the background; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("back");
		registerReceiver(receiver, filter);
        // Options for the alarm popup snapshot: the default snapshot drawable shows while loading,
        // for an empty URI and on failure. RGB_565 stores 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.snapshot_default)
				.showImageForEmptyUri(R.drawable.snapshot_default) 
				.showImageOnFail(R.drawable.snapshot_default)   //加载图片出现问题，会显示该图片
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build();    
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {  
            @Override  
            public void onHomePressed() {  
                Log.i("MainActivity", "按了home");
                // "start_home" is set only when a "lock_pwd" preference exists; nothing here
                // clears it again.
                if (MySharedPreferenceUtil.getString(MainActivity.this, "lock_pwd", null) != null) {
                	MySharedPreferenceUtil.putBoolean(MainActivity.this, "start_home", true);
                }
            }  
  
            @Override  
            public void onHomeLongPressed() {  
            }  
        });  
        mHomeWatcher.startWatch();  
        
        // Time.month is zero-based, so the stored month is month+1. For example, in March t.month
        // is 2 and 3 is compared: if the stored value is 2, the monthly 3g and wifi totals reset
        // to 0.00 and 3 is stored.
        Time t= new Time();
        t.setToNow();//获取系统时间
        int month =t.month;//获取当前的月份
        int shared_month=SharedFlowData.getSharedPreferenceMonthDateData(getApplicationContext());
        if((month+1)!=shared_month){//当前月份和之前月份不一致时，就清除之前产生的流量
        	SharedFlowData.setSharedPreferenceMonthDateData(month+1, getApplicationContext());
        	SharedFlowData.setSharedPreference3gMonthFlowData(0.00, getApplicationContext());//当月3g流量
            SharedFlowData.setSharedPreferencewifiMonthFlowData(0.00, getApplicationContext());//当月wifi流量
        }
    }
    private void getData() {
    	//获得登陆活动传过来的值
    	Intent it = getIntent();
    	isThirdLogin = it.getIntExtra("isThirdLogin", -1);
    	OpenId = it.getStringExtra("OpenId");
    	isAutoLogin = it.getIntExtra("login_isauto", -1);
    	// For any other login type accname and accpwd stay null.
    	if (isThirdLogin == 0) {
    		accname = it.getStringExtra("name");
    		accpwd = it.getStringExtra("pwd");
    	}
    	Log.i("info","Mian--- accname"+accname+"----isThirdLogin"+isThirdLogin+"whetherupdate_localdata:"+whetherupdate_localdata);
	}
	private void setListener() {
		//设置监听器
		layoutVidicon.setOnTouchListener(this);
		layoutPic.setOnTouchListener(this);
		layoutVid.setOnTouchListener(this);
		layoutMore.setOnTouchListener(this);
		layoutAbout.setOnTouchListener(this);
	}

	private void findView() {
		layoutVidicon = (LinearLayout) findViewById(R.id.main_layout_vidicon);
		layoutPic = (LinearLayout) findViewById(R.id.main_layout_pic);
		layoutVid = (LinearLayout) findViewById(R.id.main_layout_vid);
		layoutMore = (LinearLayout) findViewById(R.id.main_layout_more);
		layoutAbout = (LinearLayout) findViewById(R.id.main_layout_about);
		container=(LinearLayout)findViewById(R.id.container);
		bottom_tab=(LinearLayout)findViewById(R.id.bottom_tab);
		imageView_about=(ImageView)findViewById(R.id.main_img_about);
		imageView_pic=(ImageView)findViewById(R.id.main_img_picture);
		imageView_vido=(ImageView)findViewById(R.id.main_img_vid);
		imageView_vidicon=(ImageView)findViewById(R.id.main_img_vidicon);
		textView_about=(TextView) findViewById(R.id.main_tv_about);
		textView_pic=(TextView)findViewById(R.id.main_tv_picture);
		textView_vido=(TextView)findViewById(R.id.main_tv_vid);
		textView_vidicon=(TextView)findViewById(R.id.main_tv_vidicon);
	}
	
	/**
	 * Acts only on ACTION_DOWN, so the tab switches as soon as the finger lands, and the touched
	 * view's id picks the go method. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.main_layout_vidicon:
				goCamerGridActivity();
				break;
			case R.id.main_layout_pic:
				goLocalPicAndVideoActivity();
				break;
			case R.id.main_layout_vid:
				goCamerListViewActivity();
				break;
			case R.id.main_layout_about:
				goMoreActivity();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}
	/**
	 * Highlights the more tab, then restores whichever of tabs 1 to 3 was selected; with
	 * tabPosition already 4 no other icon changes and ShowScreen runs again.
	 */
	private void goMoreActivity() {
		imageView_about.setImageResource(R.drawable.buttom_more_press);
		textView_about.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
		switch (tabPosition) {
		case 1:
			imageView_vidicon.setImageResource(R.drawable.buttom_camera);
			textView_vidicon.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		case 2:
			imageView_pic.setImageResource(R.drawable.buttom_picture);
			textView_pic.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		case 3:
			imageView_vido.setImageResource(R.drawable.buttom_message);
			textView_vido.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		
		default:
			break;
		} 
		tabPosition=4; //设置当前Tab标志
		ShowScreen(MoreActivity.class);//显示切换不同的界面
	}
	/**
	 * Same pattern as goMoreActivity for tab 3: the old tab is restored from tabPosition before
	 * tabPosition becomes 3.
	 */
	private void goCamerListViewActivity() {
		imageView_vido.setImageResource(R.drawable.buttom_message_press);
		textView_vido.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
		switch (tabPosition) {
			case 1:
				imageView_vidicon.setImageResource(R.drawable.buttom_camera);
				textView_vidicon.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
				break;
			case 2:
				imageView_pic.setImageResource(R.drawable.buttom_picture);
				textView_pic.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
				break;
			case 4:
				imageView_about.setImageResource(R.drawable.buttom_more);
				textView_about.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
				break;
			default:
				break;
		}
		tabPosition=3; //设置当前Tab标志
		ShowScreen(CamerListViewActivity.class);//显示切换不同的界面
	}
	
	/**
	 * Same pattern for tab 2. The switch has no case 2, so reselecting the tab keeps its highlight
	 * and only reloads the screen.
	 */
	private void goLocalPicAndVideoActivity() {
		imageView_pic.setImageResource(R.drawable.buttom_picture_press);
		textView_pic.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
		switch (tabPosition) {
		case 1:
			imageView_vidicon.setImageResource(R.drawable.buttom_camera);
			textView_vidicon.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		case 3:
			imageView_vido.setImageResource(R.drawable.buttom_message);
			textView_vido.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		case 4:
			imageView_about.setImageResource(R.drawable.buttom_more);
			textView_about.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		default:
			break;
		} 
		tabPosition=2; //设置当前Tab标志
		ShowScreen(LocalPicAndVideoActivity.class);//显示切换不同的界面
	}

	/**
	 * Same pattern for tab 1, which is also the screen onCreate shows first.
	 */
	private void goCamerGridActivity() {
		imageView_vidicon.setImageResource(R.drawable.buttom_camera_press);
		textView_vidicon.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
		switch (tabPosition) {
		case 2: 
			imageView_pic.setImageResource(R.drawable.buttom_picture);
			textView_pic.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		case 3:
			imageView_vido.setImageResource(R.drawable.buttom_message);
			textView_vido.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		case 4:
			imageView_about.setImageResource(R.drawable.buttom_more);
			textView_about.setTextColor(getResources().getColor(R.color.color_main_buttom_textcolor));
			break;
		default:
			break;
		} 
		tabPosition=1; //设置当前Tab标志
		ShowScreen(CamerGridActivity.class);//显示切换不同的界面
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 处理回退键
	 * 先按 回退键, 连续两次按回退键, 可以退出程序.
	 * 当按两次的间隔时间超过3秒, 则重开始.
	 *  */
	private long firstime=0;
	/**
	 * Back is pressed twice within 3 seconds to finish. firstime starts at 0, so the first press
	 * always exceeds 3000 ms, shows the toast, stores the time and consumes the key. For example,
	 * a press at t followed by one at t+2000 calls finish(); a second press at t+3500 instead
	 * shows the toast again and restarts the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Log.i("info", "mian back");
			long secondtime = System.currentTimeMillis();
			if(secondtime-firstime>3000){
				Toast.makeText(this,getString(R.string.alert_toast), Toast.LENGTH_SHORT).show();  
				firstime=System.currentTimeMillis();
				return true;
			}else{
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Public so code holding a reference to this activity can close it.
	 */
	public void mainFinish(){
		finish();
	}
	
	
	/**
	 * 显示一个退出的AlterDialog
	 * */
	private void showSureDialog(){
    	    // The key listener counts back presses with timeTag. The first press stores
    	    // Date.getSeconds(), the second-of-minute from 0 to 59. A second press within 3
    	    // seconds, e.g. at :10 then :12, moves the task to the background and resets timeTag.
    	    // A later press rebuilds the dialog with timeTag left at 1.
    	    Log.i("info","showSureDialog()---main");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.eye4);
			builder.setMessage(R.string.exit_alert);
			builder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			builder.setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling clears the back-press count, so the next back press starts a new
					// pair.
					timeTag=0;
					dialog.dismiss();
				}
			});
			dialog=builder.create();
			builder.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK){
						Date date=new Date();
						if(timeTag==0){
							timeTag=1;
							timeOne=date.getSeconds();

						}else if(timeTag==1){
							timeTwo=date.getSeconds();
							if((timeTwo-timeOne)<=3){
								moveTaskToBack(true);
								timeTag=0;
								dialog.dismiss();
							}else{
								timeTag=1;
								showSureDialog();
							}	
						}
					}	
					return false;
				}
			});

	}
	
	
	//加载画面资源
	private void ShowScreen(Class clzz) {
		// The class's simple name is the child's id inside the LocalActivityManager. The returned
		// window's decor view replaces whatever the container held and fills it in both
		// directions.
		LocalActivityManager localActivityManager = getLocalActivityManager();
		String id = clzz.getSimpleName();
		Log.i("info","Mian--id"+id);
		Intent intent = new Intent(this, clzz);
		// The credentials go only to normal logins. The other three extras are always added, even
		// when OpenId is null.
		if(isThirdLogin==0){
			intent.putExtra("accname", accname);
			intent.putExtra("accpwd", accpwd);
		}
		intent.putExtra("isThirdLogin",isThirdLogin);
		intent.putExtra("OpenId",OpenId);
		intent.putExtra("login_isauto",isAutoLogin);
		Log.i("info","thirdLoginOpenId==="+OpenId);
		Window window = localActivityManager.startActivity(id, intent);
		View view = window.getDecorView();
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private void initPopupWindow() {
		view = LayoutInflater.from(this).inflate(R.layout.localalarm_popup, null);// 获得布局文件
		// Full width, one sixth of the display height, and focusable because the last argument is
		// true.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				getWindowManager().getDefaultDisplay().getHeight() / 6, true);
		// 设置PopuWindow背景， 如果需要自动收起的话，这个必须要设置
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		ivPopIcon = (ImageView) view.findViewById(R.id.iv_localalarm_icon);
		tvDz = (TextView) view.findViewById(R.id.tv_localalarm_dz);
		tvLn = (TextView) view.findViewById(R.id.iv_localalarm_ln);
		tvSj = (TextView) view.findViewById(R.id.iv_localalarm_sj);
		tvUid = (TextView) view.findViewById(R.id.tv_localalarm_uid);
		llWatch = (RelativeLayout) view.findViewById(R.id.rl_localalarm_watch);
		llWatch.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Finds the camera whose "cameraid" equals tvSj's text, which the alarm receiver
				// set to the alarm uid. It then opens playback with that camera's name, status,
				// id, user and password and closes the popup. The loop does not break, so every
				// matching entry starts an activity.
				for (int i = 0; i < LocalCameraData.listItems.size(); i++) {
					Map<String, Object> mapItem = LocalCameraData.listItems.get(i);
					String uid = (String) mapItem.get("cameraid");
					if (uid.equals(tvSj.getText().toString())) {
						int sta = (Integer) mapItem.get("pppp_status");
						String name = (String) mapItem.get("camera_name");
						String did = (String) mapItem.get("cameraid");
						String user = (String) mapItem.get("camera_user");
						String pwd = (String) mapItem.get("camera_pwd");
						Intent intent = new Intent(ctxt, CameraPlayActivity.class);
						intent.putExtra("camera_name", name);
						intent.putExtra("pppp_status", sta);
						intent.putExtra("cameraid", did);
						intent.putExtra("camera_pwd", pwd);
						intent.putExtra("camera_user", user);
						ctxt.startActivity(intent);
						mPopupWindow.dismiss();
					}
				}
			}
		});
		//自适应
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()/5,getWindowManager().getDefaultDisplay().getWidth()/5);
		// Square icon one fifth of the display width on each side, e.g. 216 by 216 pixels on a
		// 1080-pixel-wide display.
		ivPopIcon.setLayoutParams(lp);
	}
	
	
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			moveTaskToBack(true);// 收到back广播时将任务移到后台
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("info", "mian-onDestroy");
		unregisterReceiver(receiver);
		unregisterReceiver(localalarmreceiver);
		mHomeWatcher.stopWatch();
		MySharedPreferenceUtil.putBoolean(ctxt, "isexit", false);
		SharedFlowData.setSharedPreference3gFlowData(0, getApplicationContext());//3g当前总流量
        SharedFlowData.setSharedPreferencewifiFlowData(0, getApplicationContext());//wifi当前总流量
	}
	
	/**
	 * 处理手势的类。
	 * 
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			//手指滑动距离要大于屏幕宽度的三分之一
			int MINLEN = getWindowManager().getDefaultDisplay().getWidth()/3;
			
			// A fling counts when its horizontal travel exceeds a third of the screen width and
			// its vertical drift is under 50 pixels. On a 720-pixel-wide screen, a 300-pixel
			// leftward fling with 20 pixels of drift from tab 1 opens tab 2. Left moves one tab
			// forward (1 to 2 to 3 to 4) and right one tab back, with no change past either end.
			float x1 = e1.getX();
			float x2 = e2.getX();
			float y1 = e1.getY();
			float y2 = e2.getY();
			final float xx =x1-x2>0? x1-x2 : x2-x1;
			final float yy =y1-y2>0? y1-y2 : y2-y1;
			if (x1 > x2 && xx > MINLEN && yy<50) { // 左滑
				if(tabPosition==1){
					goLocalPicAndVideoActivity();
				}else if(tabPosition==2){
					goCamerListViewActivity();
				}else if(tabPosition==3){
					goMoreActivity();
				}
			} else if (x1 < x2 && xx > MINLEN && yy<50) { // 右滑
				if(tabPosition==3){
					goLocalPicAndVideoActivity();
				}else if(tabPosition==4){
					goCamerListViewActivity();
				}else if(tabPosition==2){
					goCamerGridActivity();
				}
			}
			
			// The superclass result is returned, so the fling is not reported as consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
	
	// 本地报警时弹出提示框
	class LocalAlarmPopUpWindowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras must contain "uid", and the snapshot path is the SD-card image folder
			// plus uid plus ".jpg". tvSj receives the uid so the watch-area click can match it
			// against the camera list.
			LogTools.LogWe("执行LocalAlarmPopUpWindowReceiver");
			Bundle bundle = intent.getExtras();
			String uid = bundle.getString("uid");
			String sensorAlrmType = bundle.getString("sensorAlrmType");
			String sensorinfo = bundle.getString("sensorinfo");
			String imagefilepath = ContentCommon.BASE_SDCARD_IMAGES + uid
					+ ".jpg";
			ImageLoader.getInstance().displayImage(imagefilepath, ivPopIcon,
					options, animateFirstListener);

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			tvDz.setText(sensorAlrmType);
			tvLn.setText(sensorinfo);
			tvSj.setText(uid);
			tvUid.setText(getResources().getString(R.string.alarmtime)
					+ date); // 时间
			// A popup already showing is dismissed first, so a new alarm replaces it. The y offset
			// of bottom_tab's height places it just above the tab bar.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			// 设置layout在PopupWindow中显示的位置
			mPopupWindow.showAtLocation(bottom_tab,
					Gravity.BOTTOM, 0, bottom_tab.getHeight());
		}

	}
	
	/**
	 * The static list is shared by every listener instance. Each URI fades in over 500 ms only the
	 * first time it finishes loading, and later loads of the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
