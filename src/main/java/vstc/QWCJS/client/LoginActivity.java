/*
 * Shows the login screen and signs the user into a SOAP service, either with account name and
 * password or through Sina Weibo or QQ OAuth, then opens MainActivity. Each path ends on a worker
 * thread that posts a SOAP request to ConnectionURL and reads a result code. On success it calls
 * startin to initialise the native layer and startLogin to launch MainActivity and finish. The
 * chosen path is stored in the "login_type" preferences, and onCreate replays it when the remember
 * box is checked and the intent's isLogin extra is "2". Typed credentials and the remember flag
 * are kept in the "userinfo" preferences, written in onStop and read back in findView.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import vstc2.nativecaller.NativeCaller;

/**
 * Acts as the click listener for every button and image on the screen, and as the cancel listener
 * of the progress dialog, so that cancelling the dialog interrupts the password-login thread.
 */
public class LoginActivity extends Activity implements OnClickListener,
		OnCancelListener {
	/** 第一个界面（包含登录和注册的那个） **/
	private static final String LOG_TAG = "LoginActivity";

	// main login
	private static boolean isCKPWD = false;
	public static boolean isCKZD = false; // 自动登陆

	/**
	 * Static, so it is shared by every instance of the screen; it is reassigned each time onStop
	 * saves the user info.
	 */
	public static SharedPreferences sp;

	private EditText user, pwd;
	private Button btnLogin, btnregister;
	private CheckBox ckPWD, ckZD;
	private SharedPreferences.Editor editor;
	private RelativeLayout login, login_buttom, login_oauth;
	private ImageView imgSina, qqLogin;
	/**
	 * Filled from the intent by getData and never null afterwards; the value "2" enables replay of
	 * the last login path in onCreate.
	 */
	private String isLogin = null;
	private TranslateAnimation mShowAnimation;
	/**
	 * Together with endTime, this lets startLogin hold a fast password login for a pause; it is
	 * set only by doClick and stays 0 on the third-party paths.
	 */
	private long startTime;
	private long endTime;
	private boolean isStart = false;
	private Context ctxContext;
	private ProgressDialog progressdialog = null;
	private String name;
	private String pass;
	/**
	 * The password-login thread; onCancel checks and interrupts it.
	 */
	private Thread t1;
	/**
	 * Passed to MainActivity as the "OpenId" extra; it is set to the Sina uid or the QQ openid
	 * just before startLogin.
	 */
	private String thirdLoginOpenId = null;
	/**
	 * Shared by both OAuth paths: getQQLoginShare loads the stored QQ expiry into it,
	 * AuthDialogListener overwrites it with the Sina value, and saveSinaLoginInfo persists
	 * whatever it holds at that moment.
	 */
	private String expires_in = "";

	// 第三方
	private int isThirdLogin;

	// QQ
	private String qqOpenId;
	private String qqAccessToken;
	private String qqNickName;
	private String qqExpiresIn;
	private static final String qqAppkey = "YOUR_QQ_APP_ID";
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,"
			+ "get_app_friends,add_share,add_topic,list_album,upload_pic,"
			+ "add_album,set_user_face,get_vip_info,get_vip_rich_info,"
			+ "get_intimate_friends_weibo,match_nick_tips_weibo";
	/**
	 * Holds "1" (password), "2" (Sina) or "3" (QQ), matching the saveLoginType calls, or "" when
	 * nothing was stored.
	 */
	private String Logintype;

	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String getCameraList = "getDevsList";
	/**
	 * Built by appending the service path to the base URL from ContentCommon; all three login
	 * runnables post to it.
	 */
	private static final String ConnectionURL = object.p2pipcam.content.ContentCommon.ConnectionURLNew + "2.0/services/Service?wsdl";

	private static final String getSupportlogin = "login";
	private static final String guid = "{YOUR-SERVICE-GUID}";
	// 新浪
	private static final String sinaOauthLogin = "oAuthsinaWeibo";
	private static final String REDIRECT_URL = "http://app.camera-service.example";
	// QQ
	private static final String qqOauthLogin = "oAuthQQ";

	/**
	 * Stays -1 when the intent lacks the extra; it is passed unchanged to MainActivity together
	 * with startUID.
	 */
	private int isAutoStart = -1;
	private String startUID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: findView sets the remember box and fields from preferences, getData makes
		// isLogin non-null, and getLoginType fills Logintype before the replay check reads all
		// three.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login_account);
		ctxContext = getApplicationContext();

		findView();
		getData();
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, BridgeService.class);
		// Starts BridgeService for as long as this screen exists; onDestroy stops it.
		startService(intent);

		getLoginType();
		Log.i("info", "Logintype:" + Logintype + ",自动登录状态:"
				+ ckPWD.isChecked() + ",isLogin:" + isLogin);

		// Replay only happens online, and only when the remember box is checked and isLogin is
		// "2". For example, Logintype "3" re-runs the QQ flow exactly as the QQ button does.
		if (isNetworkAvailable()) {
			if (ckPWD.isChecked() && Logintype.equals("1")
					&& isLogin.equals("2")) {
				Log.i("info", "11111111");
				doClick();
			} else if (ckPWD.isChecked() && Logintype.equals("2")
					&& isLogin.equals("2")) {
				Log.i("info", "22222222");
				weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
				Mssohandler = new SsoHandler(LoginActivity.this, weibo);
				Mssohandler.authorize(new AuthDialogListener());
				saveLoginType("2");
			} else if (ckPWD.isChecked() && Logintype.equals("3")
					&& isLogin.equals("2")) {
				Log.i("info", "333333333");
				mTencent = Tencent.createInstance(qqAppkey, ctxContext);
				onQQClickLogin();
				saveLoginType("3");
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.login_time_timeout), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void getData() {
		Intent it = this.getIntent();
		isLogin = it.getStringExtra("isLogin");
		// Defaults to "" so the equals checks in onCreate work when the extra is absent.
		if (isLogin == null) isLogin = "";
		isAutoStart = it.getIntExtra("isAutoStart", -1);
		startUID = it.getStringExtra("startUID");
		Log.i("info", "is:" + isLogin + "====startUID" + startUID);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the
	 * ConnectivityManager or its network list is null.
	 */
	public boolean isNetworkAvailable() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo[] info = cwjManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netSataus = true;
						break;
					}
				}
			}
		}
		return netSataus;
	}

	/**
	 * Binds the views, restores saved fields and prepares the progress dialog. It must run before
	 * doClick, which shows that dialog.
	 */
	public void findView() {
		qqLogin = (ImageView) this.findViewById(R.id.qq_oauth);
		qqLogin.setOnClickListener(this);

		imgSina = (ImageView) this.findViewById(R.id.sina_oauth);
		imgSina.setOnClickListener(this);

		login_buttom = (RelativeLayout) this
				.findViewById(R.id.login_buttom_layout);
		login_buttom.setOnClickListener(this);

		login_oauth = (RelativeLayout) this
				.findViewById(R.id.login_buttom_oauth);
		login_oauth.setOnClickListener(this);

		login = (RelativeLayout) this.findViewById(R.id.login_window);

		ckPWD = (CheckBox) this.findViewById(R.id.login_cb_savepwd);
		ckPWD.setChecked(isPwdCheck());

		pwd = (EditText) this.findViewById(R.id.login_edit_pwd);
		user = (EditText) this.findViewById(R.id.login_edit_account);
		// With the remember flag set, both name and password come from "userinfo"; otherwise only
		// the name is restored and the password field stays empty.
		if (isPwdCheck()) {
			SharedPreferences preference = this.getSharedPreferences(
					"userinfo", MODE_PRIVATE);
			String getName = preference.getString("username", "");
			String getPwd = preference.getString("userpwd", "");
			user.setText(getName);
			pwd.setText(getPwd);
		} else {
			String getName = this.getSharedPreferences("userinfo", MODE_PRIVATE)
					.getString("username", null);
			user.setText(getName);
		}

		Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.login_up);
		login.setAnimation(animation);
		animation.start();

		btnLogin = (Button) this.findViewById(R.id.login_btn_login);
		btnregister = (Button) this.findViewById(R.id.login_btn_register);
		btnLogin.setOnClickListener(this);
		btnregister.setOnClickListener(this);

		// Cancelling this spinner, for example with the back key while it shows, calls onCancel on
		// this activity.
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setOnCancelListener(this);
		progressdialog.setMessage(getResources().getString(
				R.string.login_progress));
	}

	private boolean isPwdCheck() {
		boolean is = this.getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
				"checkPwd", false);
		return is;
	}

	/**
	 * Validates the two fields, then starts loginRun on a new thread. The "1" login type is saved
	 * as soon as the thread starts, before the server has answered.
	 */
	private void doClick() {
		isStart = true;
		startTime = new Date().getTime();
		String getname = user.getText().toString().trim();
		String getpwd = pwd.getText().toString().trim();
		if (getname == null || getname.equals("")) {
			Toast.makeText(this,
					getResources().getText(R.string.login_account_emput),
					Toast.LENGTH_SHORT).show();
		} else if (getpwd == null || getpwd.equals("")) {
			Toast.makeText(this,
					getResources().getText(R.string.login_password_emput),
					Toast.LENGTH_SHORT).show();
		} else {
			// Marks a password login so that startLogin adds the name and password extras.
			isThirdLogin = 0;
			progressdialog.show();
			t1 = new Thread(loginRun);
			t1.start();
			saveLoginType("1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			if (isNetworkAvailable()) {
				doClick();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.login_time_timeout),
						Toast.LENGTH_LONG).show();
				// 没有可用的网络
			}

			break;
		case R.id.login_btn_register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.login_buttom_layout:
			// These two cases swap the plain bottom bar and the OAuth bar; tapping either one
			// shows the other.
			login_buttom.setVisibility(View.GONE);
			login_oauth.setVisibility(View.VISIBLE);
			break;
		case R.id.login_buttom_oauth:
			login_oauth.setVisibility(View.GONE);
			login_buttom.setVisibility(View.VISIBLE);
			break;

		case R.id.sina_oauth:
			Log.i("info", "!!!!!!!!!!!!!!!!!!!!!!!!");
			// Sina SSO: the result comes back through onActivityResult, then authorizeCallBack,
			// then AuthDialogListener.
			weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
			Mssohandler = new SsoHandler(LoginActivity.this, weibo);
			Mssohandler.authorize(new AuthDialogListener());
			saveLoginType("2");
			break;

		case R.id.qq_oauth:
			// Creates the Tencent instance before onQQClickLogin, which needs it for
			// isSessionValid, login and logout.
			mTencent = Tencent.createInstance(qqAppkey, ctxContext);
			onQQClickLogin();
			saveLoginType("3");
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the last chosen path under one key and commits at once; getLoginType reads it on the
	 * next start.
	 */
	private void saveLoginType(String type) {
		SharedPreferences shared = getSharedPreferences("login_type", MODE_PRIVATE);
		shared.edit().putString("login_type", type).commit();
		Log.i("info", "自动登录保存" + type);
	}

	public void getLoginType() {
		SharedPreferences sp = getSharedPreferences("login_type", MODE_PRIVATE);
		if (!sp.equals("")) {
			Logintype = sp.getString("login_type", "");
			Log.i("info", "读取本地保存登录状态信息:" + Logintype);
		} else {
			Log.i("info", "没有保存最后登录的信息");
		}
	}

	// QQ
	public void onQQClickLogin() {
		// Loads the saved QQ openid, token, nickname and absolute expiry. With no saved expiry, or
		// an expired one, it asks for authorisation; with a valid one it logs in to the service
		// straight away using the saved values.
		getQQLoginShare(); // 获取本地已保存的QQ登录信息
		if (expires_in != "") {
			Log.i("info", "expires_in!------------==" + expires_in);
		}

		if (expires_in == "") { // 如果没有保存QQ登录信息
			Log.i("info", "不在有效期内，需要授权");
			if (!mTencent.isSessionValid()) {
				IUiListener listener = new BaseUiListener() {

					@Override
					protected void doComplete(JSONObject values) {
						try {
							qqOpenId = values.getString("openid");
							qqAccessToken = values.getString("access_token");
							String qqExpiresIn_temp = values
									.getString("expires_in");

							// Turns the lifetime in seconds into an absolute time in milliseconds.
							// For example, a lifetime of 7776000 at now = 1,000,000 ms gives
							// 1,000,000 + 7,776,000,000 = "7777000000".
							qqExpiresIn = System.currentTimeMillis()
									+ Long.parseLong(qqExpiresIn_temp) * 1000
									+ "";
							Log.i("info", "qqExpiresIn:" + qqExpiresIn); // 过期时间
							Bundle bundle = new Bundle();
							bundle.putString("openid", qqOpenId);
							bundle.putString("access_token", qqAccessToken);
							bundle.putString("expires_in", qqExpiresIn);

							// Fetches the nickname with the new token. If the reply has no
							// "nickname", nothing is saved, yet the login thread below still
							// starts with the previous qqNickName.
							JSONObject qqJson = mTencent.request(
									"user/get_simple_userinfo", bundle, "GET");
							try {
								qqNickName = qqJson.getString("nickname");
								saveQQloginInfo(); // 保存QQ登录信息
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.i("info", "qqnickname=" + qqNickName);

							Thread qqLoginT = new Thread(LoginByQQThread);
							qqLoginT.start();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				// Opens QQ authorisation with SCOPE; the result reaches doComplete through
				// BaseUiListener.onComplete.
				mTencent.login(this, SCOPE, listener);
			} else {
				// When a session is already valid, it only logs out, and no service login starts
				// from this call.
				mTencent.logout(this);
			}
		} else {
			// Compares the saved expiry with now, in whole seconds. For example, (7,777,000,000 −
			// 7,000,000,000) / 1000 = 777,000 > 0, so the saved data is reused. A remaining gap
			// under 1000 ms divides to 0 and counts as expired.
			if ((Long.valueOf(expires_in) - System.currentTimeMillis()) / 1000 > 0) { // 判断是否已经过期,
																						// 大于0没过期。。
				Log.i("info", "有效期内，自动登录");
				// Uses the openid, token and nickname that getQQLoginShare just loaded.
				Thread qqLoginT = new Thread(LoginByQQThread);
				qqLoginT.start();
			} else {
				Log.i("info", "不在有效期内，需要授权");
				if (!mTencent.isSessionValid()) {
					IUiListener listener = new BaseUiListener() {

						@Override
						protected void doComplete(JSONObject values) {
							try {
								qqOpenId = values.getString("openid");
								qqAccessToken = values.getString("access_token");
								String qqExpiresIn_temp = values
										.getString("expires_in");

								qqExpiresIn = System.currentTimeMillis()
										+ Long.parseLong(qqExpiresIn_temp)
										* 1000 + "";
								Log.i("info", "qqExpiresIn:" + qqExpiresIn); // 过期时间
								Bundle bundle = new Bundle();
								bundle.putString("openid", qqOpenId);
								bundle.putString("access_token", qqAccessToken);
								bundle.putString("expires_in", qqExpiresIn);
								JSONObject qqJson = mTencent.request(
										"user/get_simple_userinfo", bundle,
										"GET");
								try {
									qqNickName = qqJson.getString("nickname");
									saveQQloginInfo(); // 保存QQ登录信息
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.i("info", "qqnickname=" + qqNickName);
								Thread qqLoginT = new Thread(LoginByQQThread);
								qqLoginT.start();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					mTencent.login(this, SCOPE, listener);
				} else {
					mTencent.logout(this);
				}
			}
		}
		Log.i("info", "onQQClickLogin2");
	}

	/**
	 * 保存QQ信息
	 */
	private void saveQQloginInfo() {
		// Each value is committed in its own edit. The stored expiry is the absolute millisecond
		// value that onQQClickLogin compares with the clock.
		SharedPreferences shared = getSharedPreferences("qq_username", MODE_PRIVATE);
		shared.edit().putString("qqLoginName", qqNickName).commit();
		shared.edit().putString("qqopenid", qqOpenId).commit();
		shared.edit().putString("qqToken", qqAccessToken).commit();
		shared.edit().putString("expires_in", qqExpiresIn).commit();

		Log.i("info", "授权登录保存" + qqExpiresIn);
	}

	/**
	 * 获取保存好的QQ登录信息
	 */
	public void getQQLoginShare() {
		// Missing keys come back as "", so expires_in is "" when no QQ login was ever saved.
		SharedPreferences sp = getSharedPreferences("qq_username", MODE_PRIVATE);
		if (!sp.equals("")) {
			qqOpenId = sp.getString("qqopenid", "");
			qqNickName = sp.getString("qqLoginName", "");
			qqAccessToken = sp.getString("qqToken", "");
			expires_in = sp.getString("expires_in", "");
			Log.i("info", "读取本地保存信息:" + expires_in);
		} else {
			Log.i("info", "本地没有保存QQ登录的信息");
		}
	}

	/**
	 * Persists the Sina token, uid and the shared expires_in field.
	 */
	public void saveSinaLoginInfo() {
		SharedPreferences shared = getSharedPreferences("sinaInfo", MODE_PRIVATE);
		shared.edit().putString("token", token).commit();
		shared.edit().putString("expires_in", expires_in).commit();
		shared.edit().putString("sinauid", sinauid).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to both SDKs. Each one is non-null only after its login has been
		// started, so the null checks skip the other.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (Mssohandler != null) {
			Mssohandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs on a login worker thread. It builds the MainActivity intent from the current login
	 * fields, waits if the login was fast, starts MainActivity and closes this screen.
	 */
	private void startLogin() throws InterruptedException {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		if (isThirdLogin == 0) {
			intent.putExtra("name", user.getText().toString().trim());
			intent.putExtra("pwd", pwd.getText().toString().trim());
		}
		intent.putExtra("isThirdLogin", isThirdLogin);
		intent.putExtra("OpenId", thirdLoginOpenId);
		intent.putExtra("isAutoStart", isAutoStart);
		intent.putExtra("startUID", startUID);
		Log.i("info", "OpenId" + thirdLoginOpenId + "---isThirdLogin=="
				+ isThirdLogin + "开始登陆。。。。。。。。。。。。。。。。。");
		endTime = new Date().getTime();
		// For example, doClick at 5000 ms and a response at 5600 ms give 600 ≤ 1000, so the thread
		// sleeps a full 1000 ms. On the OAuth paths startTime is 0, so the difference is large and
		// there is no wait.
		if (endTime - startTime <= 1000) {
			Thread.sleep(1000);
		}
		startActivity(intent);
		progressdialog.dismiss();
		finish();
	}

	/**
	 * 初始化视频
	 */
	private void startin() {
		// Starts native initialisation on its own thread, so the caller goes on to startLogin
		// without waiting for it. Any exception thrown there is swallowed.
		Log.i("info", "startin()");
		new Thread(new Runnable() {
			public void run() {
				try {
					NativeCaller
							.PPPPInitial("EBGBEMBMKGJMGAJPEIGIFKEGHBMCHMJHCKBMBHGFBJNOLCOLCIEBHFOCCHKKJIKPBNMHLHCPPFMFADDFIINOIABFMH");

					// The two timestamps are taken back to back, so their difference is almost
					// always ≤ 1000 and the thread sleeps one second after initialising.
					long lStartTime = new Date().getTime();
					Log.d("info", "lStartTime: " + lStartTime);

					long lEndTime = new Date().getTime();
					Log.d("info", "lEndTime: " + lEndTime);

					if (lEndTime - lStartTime <= 1000) {
						Thread.sleep(1000);
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	@Override
	// 销毁的时候调用的
	protected void onDestroy() {
		// Stops the BridgeService started in onCreate.
		super.onDestroy();
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, BridgeService.class);
		stopService(intent);
	}

	@Override
	protected void onStop() {
		// Saves the name, and also the password when the remember box is checked. This runs
		// whenever the screen leaves view, including after startLogin calls finish.
		if (ckPWD.isChecked()) {
			addUserInfoPwdShare();
		} else {
			addUserInfoNameShare();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a confirmation dialog instead of closing; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("new", "keyCode == KeyEvent.KEYCODE_BACK");
			showSureDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.eye4);
		builder.setMessage(R.string.exit_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LoginActivity.this.finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Writes name, password and the remember flag in a single commit; findView reads them back.
	 */
	public void addUserInfoPwdShare() {
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sp.edit();

		editor.putString("username", user.getText().toString());
		editor.putString("userpwd", pwd.getText().toString());
		editor.putBoolean("checkPwd", ckPWD.isChecked());
		editor.commit();
	}

	/**
	 * Writes only the name and the flag, so a password stored earlier stays in the file; findView
	 * reads it only when checkPwd is true.
	 */
	public void addUserInfoNameShare() {
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sp.edit();

		editor.putString("username", user.getText().toString());
		editor.putBoolean("checkPwd", ckPWD.isChecked());
		editor.commit();
	}

	/**
	 * Uses a separate "ckpwd" preferences file whose name and password getCkpwdInfoShare loads
	 * into name and pass.
	 */
	void addCkpwdInfo() {
		SharedPreferences share = getSharedPreferences("ckpwd", MODE_PRIVATE);
		SharedPreferences.Editor et = share.edit();
		et.putString("username", user.getText().toString());
		et.putString("userpwd", pwd.getText().toString());
		et.commit();
	}

	private void getCkpwdInfoShare() {
		SharedPreferences sp = getSharedPreferences("ckpwd", MODE_PRIVATE);
		if (!sp.equals("")) {
			name = sp.getString("username", "");
			pass = sp.getString("userpwd", "");
		}
	}

	/**
	 * Sends the trimmed name and password with the guid as a SOAP 1.1 request in .NET style.
	 * Result "1" continues into MainActivity, "2" reports a wrong password, "0" reports an unknown
	 * account, and any other value is shown as a timeout.
	 */
	Runnable loginRun = new Runnable() {
		@Override
		public void run() {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			SoapObject request = new SoapObject(serviceNameSpace,
					getSupportlogin);
			request.addProperty("name", user.getText().toString().trim());
			request.addProperty("pwd", pwd.getText().toString().trim());
			request.addProperty("guid", guid);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			// Registers Base64 marshalling for byte arrays on this envelope.
			new MarshalBase64().register(envelope);
			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			try {
				// The SOAP action is the namespace followed by the method name, for example
				// serviceNameSpace + "login".
				httpse.call(serviceNameSpace + getSupportlogin, envelope);
				if (envelope.getResponse() != null) {
					String result = envelope.getResult().toString();
					Log.i("info", "MainLogin-result:" + result);
					if (result.equals("1")) {
						Log.d("new", "Runnable=1");
						startin();
						startLogin();
					} else if (result.equals("2")) {
						Message msg = new Message();
						pswHandler.sendMessage(msg);
						// The toast is posted to the main thread through the handler, while the
						// dialog is dismissed here.
						progressdialog.dismiss();
					} else if (result.equals("0")) {
						Message msg = new Message();
						accHandler.sendMessage(msg);
						progressdialog.dismiss();
					} else {
						// timeOutHandler also dismisses the progress dialog, as the IO and parse
						// failures below do.
						timeOutHandler.sendMessage(new Message());
					}
				}
			} catch (IOException e) {
				Log.i("info", "IOException");
				Message msg = new Message();
				timeOutHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.i("info", "XmlPullParserException");
				timeOutHandler.sendMessage(new Message());
				e.printStackTrace();
			} catch (InterruptedException e) {
				Log.i("info", "InterruptedException");
				e.printStackTrace();
			}
		}
	};

	/**
	 * 登录-新浪
	 */
	Runnable sinaLogin = new Runnable() {
		// Sends the Sina token, uid (as openid) and screen name. Only "47" or "5" counts as
		// success; other results and exceptions are just logged.
		@Override
		public void run() {
			Log.i("info", "---sinaLogin--");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			SoapObject request = new SoapObject(serviceNameSpace,
					sinaOauthLogin);
			request.addProperty("token", token);// sianToken
			request.addProperty("openid", sinauid);// sinaUID
			request.addProperty("nickname", sinaname);
			request.addProperty("guid", guid);
			Log.i("info", "--uid:" + sinauid + "--sinaname:" + sinaname);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			try {
				httpse.call(serviceNameSpace + sinaOauthLogin, envelope);
				if (envelope.getResponse() != null) {
					String result = envelope.getResponse().toString();
					Log.i("info", "-------------result:" + result);
					if (result.equals("47") || result.equals("5")) {
						Log.i("info", "sian ok-------------------");
						// These fields must be set before startLogin, which copies them into the
						// intent.
						isThirdLogin = 1; // 第三方登录
						thirdLoginOpenId = sinauid;
						saveSinaLoginInfo();
						startin();
						startLogin();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * QQ登陆
	 * */
	Runnable LoginByQQThread = new Runnable() {

		// Same exchange as sinaLogin with the QQ values. Only "47" or "5" continues to
		// MainActivity.
		@Override
		public void run() {
			Log.i("info", "2222222222");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			SoapObject request = new SoapObject(serviceNameSpace, qqOauthLogin);
			request.addProperty("token", qqAccessToken);
			request.addProperty("openid", qqOpenId);
			request.addProperty("nickname", qqNickName);
			request.addProperty("guid", guid);
			Log.i("info", "----qqOpenId:" + qqOpenId + "===" + qqNickName);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			try {
				httpse.call(serviceNameSpace + qqOauthLogin, envelope);
				if (envelope.getResponse() != null) {
					String result = envelope.getResponse().toString();
					Log.i("info", "-------------result:" + result);
					if (result.equals("47") || result.equals("5")) {
						Log.i("info", "qq login ok-------------------");
						thirdLoginOpenId = qqOpenId;
						isThirdLogin = 1;
						startin();
						startLogin();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 用于主线程更新UI
	 */
	Handler pswHandler = new Handler() {
		// Created on the main thread during activity construction, so handleMessage runs there and
		// may show toasts for the worker thread.
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getText(R.string.login_account_pwd_nomatch),
					3000).show();
		}
	};

	Handler accHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getText(
							R.string.login_account_account_nomatch), 3000)
					.show();
		}
	};

	Handler timeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog before the toast, because the failure paths that post here do
			// not dismiss it themselves.
			progressdialog.dismiss();
			Toast.makeText(getApplicationContext(),
					getString(R.string.login_timeout), Toast.LENGTH_LONG)
					.show();
		}
	};

	Handler cancelHandler = new Handler() {

	};

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i("new", "cancel");
		// t1 exists here because the dialog is shown only by doClick, right before t1 is created.
		if (t1.isAlive()) {
			t1.interrupt();
		}
	}

	// 新浪
	private Weibo weibo;
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
	/**
	 * Public and static, so the latest Sina token stays reachable after this activity finishes.
	 */
	public static Oauth2AccessToken accToken;
	private SsoHandler Mssohandler;
	private String token;
	private String sinauid;
	private String sinaname;

	/**
	 * On success it stores the token, expiry and uid, then asks for the user's profile by uid;
	 * requestListener carries the flow on. Error, cancel and exception callbacks do nothing.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			sinauid = values.getString("uid");

			accToken = new Oauth2AccessToken(token, expires_in);
			Log.i("info", "---uid:" + sinauid);
			UsersAPI usersAPI = new UsersAPI(accToken);
			// Long.parseLong expects the uid to be numeric, as the profile call needs a long.
			usersAPI.show(Long.parseLong(sinauid), requestListener);
		}

		@Override
		public void onError(WeiboDialogError e) {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Reads the "name" field from the profile JSON into sinaname, then starts sinaLogin on a new
	 * thread. A JSON error or a failed request stops the flow here.
	 */
	RequestListener requestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				sinaname = jsonObj.getString("name");
				System.out.println("--screen_name" + sinaname);
				Thread sinaThread = new Thread(sinaLogin);
				sinaThread.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e) {

		}

		@Override
		public void onError(WeiboException e) {

		}
	};

	/**
	 * Forwards a successful QQ response to doComplete, which the anonymous subclasses in
	 * onQQClickLogin override. Errors and cancel are ignored.
	 */
	private class BaseUiListener implements IUiListener {
		private BaseUiListener() {

		}

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {
		}

	}

	/**
	 * Created only when the QQ flow starts; until then it is null, which onActivityResult checks.
	 */
	private Tencent mTencent;

}
