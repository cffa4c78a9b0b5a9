/*
 * Lets the user set, check or change a gesture-lock pattern, with the mode read from the "lock"
 * intent extra into the static logType: 1 sets a new pattern, 2 unlocks, and 3 checks the stored
 * pattern before switching to set mode. The OnPatternListener built in init() holds each mode's
 * logic, turning a drawing into a string and comparing it with the first drawing or with the value
 * from LockPatternUtils. After a rejected or first drawing, clearPatternLater waits one second on
 * a worker thread and then posts to the handler, which clears and re-enables the pattern view. Too
 * many wrong tries, or the forget button, wipe login data and open a login screen.
 */
package vstc.QWCJS.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import object.p2pipcam.utils.LockPatternUtils;
import object.p2pipcam.utils.LockPatternView;
import object.p2pipcam.utils.LockPatternView.Cell;
import object.p2pipcam.utils.LockPatternView.DisplayMode;
import object.p2pipcam.utils.LockPatternView.OnPatternListener;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.vscam.catcherror.MyApplication;

public class LockDrawActivity extends GlobalActivity implements OnClickListener{
	/**
	 * Set-mode stage: 0 means the next drawing is the first one, anything else means it is the
	 * confirmation; being static, it is reset in onCreate and by the reset button.
	 */
	private static int scanCount = 0;
	/**
	 * Mode 3 rewrites this to 1 after a correct drawing, so later drawings go through the set
	 * branch.
	 */
	public static int logType;
	private TextView btnTryDraw,tvTip,btnLockForgetpw;
	private LockPatternView lpv,lpvDemo;
	private LinearLayout ll;
	
	/**
	 * First drawing's string in set mode, which the confirmation must equal.
	 */
	private String saveState;
	private LockPatternUtils lockUtil;
	private boolean setFlag = false;
	private boolean closeFlag = false;
	private boolean changeFlag = false;
	/**
	 * Pattern confirmed in mode 3; the back key writes it back through LockPatternUtils, because
	 * that mode has already cleared "lock_pwd".
	 */
	private List<Cell> changeSave = null;
	private Set<String> tags = new LinkedHashSet<String>();
	private Context ctxt;
	/**
	 * Wrong drawings so far in modes 2 and 3; the tip shows WRONG_COUNT minus this as the tries
	 * left.
	 */
	private int inputCount = 0;
	private final static int WRONG_COUNT = 5;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lock_draw_set);
		MyApplication.getInstance().addActivity(LockDrawActivity.this);
		ctxt = LockDrawActivity.this;
		init();
		scanCount = 0;
		inputCount = 0;
		// A missing extra gives -1, which shows the forget button, and the listener switch has no
		// case for it, so drawings are ignored.
		logType = getIntentResult();
		if(1 == logType){
			tvTip.setText(getResources().getString(R.string.scan_pw_tip_1));
			btnLockForgetpw.setVisibility(View.GONE);
		}else{
			tvTip.setText(getResources().getString(R.string.scan_pw_tip_7));
			btnLockForgetpw.setVisibility(View.VISIBLE);
		}
	}
	public void init(){
		setFlag = false;
		closeFlag = false;
		changeFlag = false;
		btnTryDraw = (TextView)findViewById(R.id.btn_lock_resetdraw);
		tvTip = (TextView)findViewById(R.id.tv_lock_draw);
		lpv = (LockPatternView)findViewById(R.id.lpv_lock);
		btnLockForgetpw = (TextView)findViewById(R.id.btn_lock_forgetpw);
		tvTip.setTextColor(Color.WHITE);
		lpvDemo = (LockPatternView)findViewById(R.id.lpv_lock_demo_top);
		// The small demo view only displays the accepted first drawing and takes no touch input.
		lpvDemo.setEnabled(false);
		lpvDemo.setTactileFeedbackEnabled(false);
		ll = (LinearLayout)findViewById(R.id.ll_lock);
		lockUtil = new LockPatternUtils(this);
		btnTryDraw.setOnClickListener(this);
		btnLockForgetpw.setOnClickListener(this);
		lpv.setOnPatternListener(new OnPatternListener() {
			@Override
			public void onPatternStart() {
				Log.e("onPatternStart", "onPatternStart");
				lpv.setDrawPath(true);
			}
			
			@Override
			public void onPatternDetected(List<Cell> pattern) {
				Log.e("onPatternDetected", "onPatternDetected");
				switch (logType) {
				case 1:
						String draw = LockPatternUtils.patternToString(pattern);
					btnLockForgetpw.setVisibility(View.GONE);
					if(0 == scanCount){
						// The string must hold at least three commas; for example, three commas
						// give 3+1=4 and pass, two give 3 and are rejected.
						if(countCommas(draw)+1>=4){
							saveState = draw;
							
							lpvDemo.setPattern(DisplayMode.Correct, pattern);
							tvTip.setTextColor(Color.WHITE);
							tvTip.setText(getResources().getString(R.string.scan_pw_tip_3));
							ll.setVisibility(View.VISIBLE);
							// Moves to the confirmation stage; the view stays disabled until
							// clearPatternLater re-enables it.
							scanCount ++;
							lpv.setEnabled(false);
							clearPatternLater();
						}else {
							lpv.setDisplayMode(DisplayMode.Wrong);
							tvTip.setTextColor(Color.RED);
							tvTip.setText(getResources().getString(R.string.scan_pw_tip_2));
							lpv.setEnabled(false);
							clearPatternLater();
                        }
					}else {
						// On a mismatch saveState is kept, so the user can retry the confirmation
						// or use the reset button to start over.
						if(draw.equals(saveState)){
							tvTip.setText(getResources().getString(R.string.scan_pw_tip_4));
							lpv.setEnabled(false);
							tvTip.setTextColor(Color.WHITE);
							if(null != saveState)
								MySharedPreferenceUtil.putString(LockDrawActivity.this, "lock_pwd", saveState);
								// Only putString is guarded by the null check; setFlag is set on
								// every match and stops the back key from clearing "lock_pwd".
								setFlag = true;
							finish();
						}else {
							tvTip.setText(getResources().getString(R.string.scan_pw_tip_8));
							tvTip.setTextColor(Color.RED);
							lpv.setDisplayMode(DisplayMode.Wrong);
							lpv.setEnabled(false);
							clearPatternLater();
						}
					}
					
					break;
				case 2:
					draw = LockPatternUtils.patternToString(pattern);
					if(draw.equals(lockUtil.getLockPatternString())){
						MySharedPreferenceUtil.putBoolean(ctxt, "start_home", false);//the right pattern: the pattern stays, no lock until the next Home press
						finish();
					}else {
						// Allows four wrong tries with a message, then the fifth goes to login;
						// for example, the first miss sets inputCount to 1 and the tip reports
						// 5-1=4 tries left.
						if (inputCount < 4) {
							inputCount++;
							String s = getResources().getString(R.string.start_lock_inputpw_count);
							StringBuffer stringBuffer = new StringBuffer();
							stringBuffer.append(s).append(WRONG_COUNT-inputCount).append(getResources().getString(R.string.start_lock_inputpw_count1));
							String msgContent = stringBuffer.toString();
							tvTip.setText(msgContent);
							tvTip.setTextColor(Color.RED);
							lpv.setDrawPath(false);
							lpv.setPatternWrong(LockPatternView.DisplayMode.Wrong);//改变画线的颜色
						} else {
							//超过4次则要重新登录
							Intent intent = new Intent(LockDrawActivity.this, LoginByVstarcam.class);
							intent.putExtra("isLogin", "1");
							// An empty login type plus cleared credentials, so the login screen
							// starts without the saved account.
							saveLoginType("");
							clearLoginInfo();
							LockDrawActivity.this.startActivity(intent);
							MySharedPreferenceUtil.putString(LockDrawActivity.this, "lock_pwd", null);
							MySharedPreferenceUtil.putBoolean(LockDrawActivity.this, "start_home", false);
							// Closes the activities registered with MyApplication, this one
							// included, after the login screen has been started.
							MyApplication.getInstance().exit();
						}
					}
					break;
				case 3:
					draw = LockPatternUtils.patternToString(pattern);
					
					if(draw.equals(lockUtil.getLockPatternString())){
						// lock_pwd is cleared and logType becomes 1 so the next two drawings set a
						// new pattern; scanCount is still 0 from onCreate.
						changeSave = pattern;
						tvTip.setTextColor(Color.WHITE);
						MySharedPreferenceUtil.putString(ctxt, "lock_pwd", null);
						logType = 1;
						tvTip.setText(getResources().getString(R.string.scan_pw_tip_1));
						lpv.setEnabled(false);
						clearPatternLater();
					}else {
						// Same limit as mode 2, written as WRONG_COUNT-1; here the view is also
						// disabled, and clearPatternLater re-enables it.
						if (inputCount < WRONG_COUNT-1) {
							inputCount++;
							String s = getResources().getString(R.string.start_lock_inputpw_count);
							StringBuffer stringBuffer = new StringBuffer();
							stringBuffer.append(s).append(WRONG_COUNT-inputCount).append(getResources().getString(R.string.start_lock_inputpw_count1));
							String msgContent = stringBuffer.toString();
							tvTip.setText(msgContent);
							tvTip.setTextColor(Color.RED);
							lpv.setDrawPath(false);
							lpv.setPatternWrong(LockPatternView.DisplayMode.Wrong);//改变画线的颜色
							lpv.setEnabled(false);
						} else {
							//超过4次则要重新登录
							Intent intent = new Intent(LockDrawActivity.this, Login.class);
							intent.putExtra("isLogin", "1");
							saveLoginType("");
							clearLoginInfo();
							LockDrawActivity.this.startActivity(intent);
							MySharedPreferenceUtil.putString(LockDrawActivity.this, "lock_pwd", null);
							MySharedPreferenceUtil.putBoolean(LockDrawActivity.this, "start_home", false);
							MyApplication.getInstance().exit();
						}
						// Runs on both wrong branches, including the one that has just called
						// exit.
						clearPatternLater();
					}
					break;
				}
			}
			
			@Override
			public void onPatternCleared() {
				Log.e("onPatternCleared", "onPatternCleared");
			}
			
			@Override
			public void onPatternCellAdded(List<Cell> pattern) {
				Log.e("onPatternCellAdded", "onPatternCellAdded");
			}
		});
	}
	
	public int getIntentResult(){
		return getIntent().getIntExtra("lock", -1);
	}
	/**
	 * Counts ',' characters one by one; an empty string gives 0, and a null argument makes
	 * toCharArray throw.
	 */
	public int countCommas(String str){
		int count = 0;
		char string[] = str.toCharArray();
		for(int i=0;i<string.length;i++){
			if(",".equals(String.valueOf(string[i])))
				count++;
		}
		return count;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lock_resetdraw:
			// Reset button: both views are cleared and the stored pattern and the stage are reset,
			// so setting restarts from the first drawing.
			lpv.clearPattern();
			lpvDemo.clearPattern();
			saveState = null;
			MySharedPreferenceUtil.putString(this, "lock_pwd", saveState);
			scanCount = 0;
			lpv.setEnabled(true);
			tvTip.setText(getResources().getString(R.string.scan_pw_tip_1));
			break;
			// Forget button: same logout steps as too many wrong tries in mode 2.
			case R.id.btn_lock_forgetpw:
				//忘记密码，重新登录
				Intent intent = new Intent(LockDrawActivity.this, LoginByVstarcam.class);
				intent.putExtra("isLogin", "1");
				saveLoginType("");
				clearLoginInfo();
				LockDrawActivity.this.startActivity(intent);
				MySharedPreferenceUtil.putString(LockDrawActivity.this, "lock_pwd", null);
				MySharedPreferenceUtil.putBoolean(LockDrawActivity.this, "start_home", false);
				MyApplication.getInstance().exit();
				break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (logType) {
			case 1:
				if(!setFlag){
					MySharedPreferenceUtil.putString(ctxt, "lock_pwd", null);
					finish();
				}
				return super.onKeyDown(keyCode, event);
			case 2:
				finish();
				return super.onKeyDown(keyCode, event);
			case 3://修改手势密码
				if(changeSave != null){
					lockUtil.saveLockPattern(changeSave);
					finish();
				}
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	public void clearPatternLater(){//一秒后清除图案并重新启用
		// Sleeping here keeps the UI thread free; views are only touched once the handler gets
		// message 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	/**
	 * Created without an explicit Looper during construction, so it binds to the UI thread's
	 * looper and runs the clear step there.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				lpv.clearPattern();
				lpv.setEnabled(true);
				break;

			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	/**
	 * The sina and qq preference files are emptied entirely, while "userinfo" only has "userpwd"
	 * blanked and keeps its other keys; commit writes each change synchronously.
	 */
	private void clearLoginInfo() {
		// 清除用户名密码等信息
		// 清除新浪帐号
		SharedPreferences sharedsina = getSharedPreferences("sinaInfo", Context.MODE_PRIVATE);
		sharedsina.edit().clear().commit();
		// 清除qq
		SharedPreferences sharedqq = getSharedPreferences("qq_username", Context.MODE_PRIVATE);
		sharedqq.edit().clear().commit();
		SharedPreferences sp = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		sp.edit().putString("userpwd", "").commit();
	}
	/**
	 * Stores the given type under "login_type" in a preference file of the same name; callers here
	 * always pass an empty string.
	 */
	private void saveLoginType(String type) {
		// 保存登录类型
		SharedPreferences shared = getSharedPreferences("login_type", Context.MODE_PRIVATE);
		shared.edit().putString("login_type", type).commit();
		Log.i("info", "自动登录保存"+type);
	}
}
