/*
 * Drives the sign-in screen: at start-up it resumes a saved login type, otherwise it reacts to
 * three login buttons, and on success it opens MainActivity and closes itself. For QQ and Weibo it
 * runs the SDK authorization and fetches the user's nickname and avatar URL. It then exchanges the
 * provider token with the app server through WebData's "oAuth" call and keeps the returned authkey
 * in LoginData's static fields. The login type and each provider's tokens sit in separate
 * SharedPreferences files so a later launch can sign in without asking. After a third-party login
 * it may download the provider avatar, save it as a PNG and upload it to Qiniu with a
 * server-issued token, sharing fields such as expires_in, thirdTouXiang and uptoken between
 * callbacks and worker threads.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.InitP2PServer;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.AsyncImageLoader;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;
import object.p2pipcam.utils.UserInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.net.WebData;

import vstc2.nativecaller.NativeCaller;

public class Login extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener {
	private LinearLayout sina, qq, nor;
	/**
	 * Permission list passed to mTencent.login when an interactive QQ login is needed.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends"
			+ ",add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info"
			+ ",get_intimate_friends_weibo,match_nick_tips_weibo";
	private String token, sinauid;
	/**
	 * Written by both flows: Weibo stores the SDK's expires_in here, while QQ loads a saved
	 * absolute expiry time in milliseconds; onQQClickLogin compares it with the current time.
	 */
	private String expires_in = "";
	private String Logintype;
	private String qqOpenId, qqAccessToken, qqExpiresIn, qqNickName;
	private String thirdLoginOpenId = null;
	/**
	 * Copied by onCreate from the launching Intent; when non-null, every path into MainActivity
	 * adds the "isNotifiy" extra.
	 */
	private String isNotifiy; // if heve this attribute,we will redirect
								// specific
								// notifiy page.

	private String sinaname, loginResultNew;
	/**
	 * Avatar URL from whichever provider last answered; shangcHeadImage downloads it and
	 * saveQQloginInfo stores it.
	 */
	private String thirdTouXiang;
	private int isThirdLogin;
	private ProgressDialog progressdialog = null;

	private long startTime;
	private long endTime;
	private String TAG = "Login";
	/**
	 * Upload token returned by the server's upHeadImage call; doUpload hands it to IO.putFile, so
	 * shangcHeadImage must set it first.
	 */
	public String uptoken = "";
	private UserInfo userInfo = null;

	// Qiniu storage bucket and its download domain
	public static String bucketName = "example-bucket";
	/**
	 * Derived from bucketName, e.g. "example-bucket" gives "example-bucket.qiniudn.com".
	 */
	public static String domain = bucketName + ".qiniudn.com";

	/**
	 * Runs on the main thread, where the QQ login callback posts its Bundle; it starts a
	 * qqLoginThread of type 0 (fresh authorization) on a new thread, because that thread makes
	 * blocking network calls.
	 */
	public Handler qqHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = (Bundle) msg.obj;
			qqLoginThread t = new qqLoginThread(b, 0);
			new Thread(t).start();
		}
	};
	/**
	 * Receives the Weibo users/show reply requested in AuthDialogListener; on success it keeps the
	 * screen name and avatar URL and then signs in to the app server through LoginSina.
	 */
	RequestListener requestListener = new RequestListener() {

		public void onIOException(IOException e) {
			System.out.println("sian Loign onIOException");
		}

		public void onError(WeiboException e) {
			System.out.println("sina Login onError");
		}

		public void onComplete(String response) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				sinaname = jsonObj.getString("name");
				thirdTouXiang = jsonObj.getString("profile_image_url");
				System.out.println(sinaname);
				LoginSina();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * These handlers let background threads post toasts.
	 */
	Handler NetFaileHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(Login.this,
					getString(R.string.net_connection_faile), Toast.LENGTH_LONG).show();
		}
	};

	Handler downqiniuHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
		}
	};

	Handler pswHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.login_account_pwd_nomatch),
					3000).show();
		}
	};

	Handler accHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getText(
							R.string.login_account_account_nomatch), 3000)
					.show();
		}
	};
	/**
	 * Dismisses the progress spinner, if shown, before telling the user the login timed out.
	 */
	Handler timeOutHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			if (progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			Toast.makeText(getApplicationContext(),
					getString(R.string.login_timeout), Toast.LENGTH_LONG).show();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// The application context is kept for Tencent.createInstance.
		ctxContext = getApplicationContext();
		imageloader = new AsyncImageLoader();
		Intent intent = getIntent();
		isNotifiy = intent.getStringExtra("isNotifiy"); // get intent extra,

		findview();
		// Must run after findview, since the Weibo branch shows progressdialog, which findview
		// creates.
		getLoginType();
	}

	private void startMainActivity() {
		Intent it = new Intent(Login.this, MainActivity.class);
		if (isNotifiy != null)
			it.putExtra("isNotifiy", "isNotifiy");
		startActivity(it);
	}

	private Weibo weibo;
	public static Oauth2AccessToken accToken;
	private Context ctxContext;

	/**
	 * Binds the three login buttons to onClick and builds the spinner; cancelling the spinner
	 * reaches onCancel, which does nothing.
	 */
	private void findview() {

		sina = (LinearLayout) findViewById(R.id.login_by_sina);
		qq = (LinearLayout) findViewById(R.id.login_by_qq);
		nor = (LinearLayout) findViewById(R.id.login_by_vstarcam);

		sina.setOnClickListener(this);
		qq.setOnClickListener(this);
		nor.setOnClickListener(this);
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setOnCancelListener(this);
		progressdialog.setMessage(getResources().getString(
				R.string.login_progress));
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		System.out.println(language + ">>>>>>>>>>>>>>>>>>>>>>>>>>");
		return false;
	}

	/*
	 * Sina's constant
	 */
	private static final String qqOauthLogin = "oAuthQQ";
	private static final String sinaOauthLogin = "oAuthsinaWeibo";
	private static final String guid = "YOUR_APP_GUID";
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://app.example";

	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String ConnectionURL = "http://api2.example/2.0/services/Service?wsdl";

	/*
	 * Qq's constant
	 */
	private static final String qqAppkey = "YOUR_QQ_APP_ID";
	private AsyncImageLoader imageloader;
	private SsoHandler Mssohandler;
	private Tencent mTencent;

	/**
	 * Replays the login type saved by saveLoginType: "vstarcam" signs in with the stored user name
	 * and password, "sina" restarts Weibo SSO with the spinner, and "qq" restarts the QQ flow. Any
	 * other value, including the empty default, leaves the screen waiting for a button. Nothing
	 * but a toast happens without a connected network.
	 */
	public void getLoginType() {
		SharedPreferences sp = getSharedPreferences("login_type", Activity.MODE_PRIVATE);
		if (!sp.equals("")) {
			Logintype = sp.getString("login_type", "");
			LogTools.logW("读取本地保存登录状态信息:" + Logintype);
			if(isNetworkAvailable()){
				if (Logintype.equals("vstarcam")) {
					saveLoginType("vstarcam");
					startLoginByVstarcam();
				} else if (Logintype.equals("sina")) {
					progressdialog.show();
					weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
					Mssohandler = new SsoHandler(Login.this, weibo);
					Mssohandler.authorize(new AuthDialogListener());
					saveLoginType("2");
				} else if (Logintype.equals("qq")) {
					mTencent = Tencent.createInstance(qqAppkey,
							ctxContext);
					onQQClickLogin();
					saveLoginType("3");
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.login_time_timeout), Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * must be add open ACCESS_NETWORK_STATE authorization
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Returns true as soon as any network reports CONNECTED, and false when the service or its
		// list is null or none is connected.
		ConnectivityManager connectManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager != null) {
			NetworkInfo[] info = connectManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The Weibo and QQ buttons start the same SDK flows as the auto-login path; the third button
	 * opens LoginByVstarcam and closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_by_sina:
			
			weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
			Mssohandler = new SsoHandler(Login.this, weibo);
			Mssohandler.authorize(new AuthDialogListener());
			
			
			break;

		case R.id.login_by_qq:
			mTencent = Tencent.createInstance(qqAppkey,
					ctxContext);
			onQQClickLogin();
			break;
		case R.id.login_by_vstarcam:
			Intent it = new Intent(Login.this, LoginByVstarcam.class);
			startActivity(it);
			finish();
			break;
		}
	}

	/**
	 * The stored value is read back by getLoginType on the next launch; commit writes
	 * synchronously.
	 */
	private void saveLoginType(String type) {
		SharedPreferences shared = getSharedPreferences("login_type", Activity.MODE_PRIVATE);
		shared.edit().putString("login_type", type).commit();
		LogTools.logW("自动登录保存" + type);
	}

	private void saveLoginqiniu(String type) {
		SharedPreferences shared = getSharedPreferences("qiniu", Activity.MODE_PRIVATE);
		shared.edit().putString("qiniu", type).commit();
	}

	/**
	 * 打开QzoneSDK的QQ登录页面
	 */
	public void onQQClickLogin() {
		getQQLoginShare();// get qqlogin info.
		 // Stored expiry is absolute milliseconds, so dividing the gap by 1000 and requiring more
		 // than 0 means at least one whole second remains; e.g. stored 10000 at now 8500 gives 1,
		 // which passes. Long.valueOf throws NumberFormatException if the saved text is not a
		 // number.
		 if (expires_in!=""&& (Long.valueOf(expires_in)-System.currentTimeMillis())/1000>0) {
			 LogTools.logW("有效期内，自动登录:"+expires_in);
			 	Bundle b = new Bundle();
		       	b.putString("openid", qqOpenId); 
		       	b.putString("access_token", qqAccessToken);
		       	b.putString("expires_in", qqExpiresIn);
		       	qqLoginThread t = new qqLoginThread(b,1);
		       	new Thread(t).start();
         } else if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					 LogTools.logW("values received, openid=" + values.optString("openid"));
					try {
						qqOpenId = values.getString("openid");
						qqAccessToken = values.getString("access_token");
						String qqExpiresIn_temp = values.getString("expires_in");
						// QQ returns a lifetime in seconds; it becomes an absolute time in
						// milliseconds, e.g. "7776000" at now=1000 gives 7776001000, the form
						// onQQClickLogin later checks.
						qqExpiresIn = String.valueOf(System.currentTimeMillis()+Long.parseLong(qqExpiresIn_temp)*1000);
						
						Bundle b = new Bundle();
				       	b.putString("openid", qqOpenId); 
				       	b.putString("access_token", qqAccessToken);
				       	b.putString("expires_in", qqExpiresIn);
				       	// The callback hands its Bundle to qqHandler instead of starting the
				       	// thread itself, so the thread is always started from the main thread.
				       	Message msg = new Message();
						msg.obj = b;
						msg.what = 0;
						qqHandler.sendMessage(msg);
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				
			};
			mTencent.login(this, SCOPE, listener);
		} else {
			mTencent.logout(this);
		}
		return;
	}

	/**
	 * 存储QQ登录信息 用户当用户再次进入时验证使用
	 */
	private void saveQQloginInfo() {
		SharedPreferences shared = getSharedPreferences("qq_username", Activity.MODE_PRIVATE);
		shared.edit().putString("qqLoginName", qqNickName).commit();
		shared.edit().putString("qqopenid", qqOpenId).commit();
		shared.edit().putString("qqToken", qqAccessToken).commit();
		shared.edit().putString("expires_in", qqExpiresIn).commit();
		shared.edit().putString("thirdTouXiang", thirdTouXiang).commit();
	}

	/**
	 * 获取用户本地保存的 QQ登录信息
	 */
	public void getQQLoginShare() {
		SharedPreferences sp = getSharedPreferences("qq_username", Activity.MODE_PRIVATE);
		if (!sp.equals("")) {
			qqOpenId = sp.getString("qqopenid", "");
			qqNickName = sp.getString("qqLoginName", "");
			qqAccessToken = sp.getString("qqToken", "");
			expires_in = sp.getString("expires_in", "");
			qqExpiresIn = expires_in;
		}
	}

	/**
	 * QzoneSDK登录授权后的回调，子类重写doComplete()处理返回数据
	 */
	private class BaseUiListener implements IUiListener {

		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		public void onError(UiError e) {
		}

		public void onCancel() {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
		if (Mssohandler != null) {
			Mssohandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthDialogListener implements WeiboAuthListener {

		/**
		 * Keeps the Weibo token, expiry and uid, wraps them in the static accToken, and asks for
		 * the user's profile by uid; the reply goes to requestListener. Long.parseLong throws
		 * NumberFormatException if uid is not numeric.
		 */
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			sinauid = values.getString("uid");
			accToken = new Oauth2AccessToken(token, expires_in);
			 LogTools.logW("uid:"+sinauid+",expires_in:"+expires_in);
			UsersAPI usersAPI = new UsersAPI(accToken);
			usersAPI.show(Long.parseLong(sinauid), requestListener);
		}

		public void onError(WeiboDialogError e) {
		}

		public void onCancel() {
		}

		public void onWeiboException(WeiboException e) {

		}

		
	}

	/**
	 * 用新浪授权信息登录服务器
	 */
	public void LoginSina() {
		String[] params = { "oAuth", token, sinauid, "SINA", "android", guid,
				"1", "" };
		String result = WebData.sendHttpMessge("oAuth", params);// send params
		if (result == null) {
			NetFaileHandler.sendEmptyMessage(0);
		} else {
			if (result != null && !result.equals("")) {
				try {
					JSONObject obj = new JSONObject(result);
					loginResultNew = obj.optString("authkey");
					int ret = obj.optInt("ret");
					int errcode = obj.optInt("errcode");
					if (ret == 0 && errcode == 0) {
						 LogTools.logW("sina login ok-------------------");
						if (loginResultNew != null) {
							LoginData.LOGIN_SUCESS_AUTHKEY_NEW = loginResultNew;
							// The user name is the authkey text before the first colon, e.g.
							// "u123:abc" gives "u123"; an authkey without a colon makes substring
							// throw, since indexOf returns -1.
							LoginData.LOGIN_SUCESS_USERNAME = loginResultNew
									.substring(0, loginResultNew.indexOf(":"));
							MySharedPreferenceUtil
									.putString(
											Login.this,
											"accountname",
											loginResultNew.substring(0, loginResultNew.indexOf(":")));
							// The avatar check makes blocking network calls, so it runs on its own
							// thread while startLogin proceeds.
							new Thread(new Runnable() {

								public void run() {
									shangcHeadImage();

								}
							}).start();
							isThirdLogin = 1;

							// "sina" is the value getLoginType recognizes on the next launch.
							saveLoginType("sina");
							saveSinaLoginInfo();
							startLogin();
						}
					} else {
						NetFaileHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void getSinaLoginnInfo() {
	}

	public void saveSinaLoginInfo() {
		SharedPreferences shared = getSharedPreferences("sinaInfo", Activity.MODE_PRIVATE);
		shared.edit().putString("token", token).commit();
		shared.edit().putString("expires_in", expires_in).commit();
		shared.edit().putString("sinauid", sinauid).commit();
	}
	

	private long firstime = 0;

	private void startin() {
		NativeCaller.PPPPInitialOther(ContentCommon.initString);
	}

	/**
	 * Opens MainActivity as a third-party login. OpenId is thirdLoginOpenId, which only the QQ
	 * path sets, so after a Weibo login it is null unless an earlier QQ login set it. It then
	 * starts P2P initialization and closes this screen.
	 */
	private void startLogin() {

		Intent it = new Intent(Login.this, MainActivity.class);
		if (isNotifiy != null)
			it.putExtra("isNotifiy", "isNotifiy");
		it.putExtra("isThirdLogin", 1);
		it.putExtra("OpenId", thirdLoginOpenId);
		it.putExtra("whetherupdate_localdata", "true");// 重新获取用户登录信息
		startActivity(it);
		if (progressdialog.isShowing())
			progressdialog.dismiss();
		InitP2PServer.startin(1);// 初始化P2P
		finish();
	}

	private void startLoginByVstarcam() {

		Intent it;
		it = new Intent(Login.this, MainActivity.class);
		if (isNotifiy != null)
			it.putExtra("isNotifiy", "isNotifiy");
		it.putExtra("isThirdLogin", 0);// 用摄像头登陆
		SharedPreferences preference = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		String getName = preference.getString("username", "");
		String getPwd = preference.getString("userpwd", "");
		
		if (!getName.equals("") && !getPwd.equals("")) {
			it.putExtra("name", getName);
			it.putExtra("pwd", getPwd);
			it.putExtra("login_isauto", 1);// CamerGridActivity signs in with them
			InitP2PServer.startin(1);
			startActivity(it);
			finish();
		}
	}

	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 3000 ms to close the screen; e.g. a press at 10000 ms
		// with firstime 0 shows the hint and records 10000, and a second press at 11500 ms (gap
		// 1500) finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			if (secondtime - firstime > 3000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.alert_toast), Toast.LENGTH_SHORT)
						.show();
				firstime = System.currentTimeMillis();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks before exiting: OK finishes the activity, Cancel only dismisses the dialog.
	 */
	private void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		builder.setIcon(R.drawable.eye4);
		builder.setMessage(R.string.exit_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	// 上传到云
	boolean uploading = false;

	private void doUpload(Uri uri) {
		if (uploading) {
			Log.i("七牛" + TAG, "上传中，请稍后");
			return;
		}
		uploading = true;
		// The object key comes from IO.UNDEFINED_KEY, which shangcHeadImage overwrites with the
		// server's filename just before calling this method.
		String key = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		extra.params.put("x:a", "头像");
		Log.i("七牛" + TAG, "上传中");
		IO.putFile(this, uptoken, key, uri,//
				extra, new JSONObjectRet() {
					@Override
					public void onProcess(long current, long total) {
						Log.i("七牛" + TAG, current + "/" + total);
					}

					@Override
					public void onSuccess(JSONObject resp) {
						uploading = false;
					}

					@Override
					public void onFailure(Exception ex) {
						uploading = false;
						Log.i("七牛" + TAG, "错误:" + ex.getMessage());
					}
				});
	}

	/**
	 * Encodes the bitmap as PNG; PNG is lossless, so the quality value 100 has no effect.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public void write(byte[] bytes, String path, String name)
			throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		File dirfile = new File(path + name);
		if (!dirfile.exists()) {
			dirfile.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(dirfile);
		out.write(bytes);
		out.flush();
		out.close();
	}

	/**
	 * 检测是否需要上传头像
	 */
	public void shangcHeadImage() {
		String[] params = { "getUserinfo", LoginData.LOGIN_SUCESS_AUTHKEY_NEW };
		String xmldata = WebData.sendHttpMessge("getUserinfo", params);
		String upHeadImage = "";
		if (xmldata != null) {
			try {
				JSONObject obj = new JSONObject(xmldata);
				int ret = obj.optInt("ret");
				int errcode = obj.optInt("errcode");
				if (ret == 0 && errcode == 0) {
					upHeadImage = obj.optString("imagehead");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (upHeadImage.equals("0")) {
			HttpGet httpRequest = new HttpGet(thirdTouXiang);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse;
			try {
				httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					System.out.println(is.available());
					System.out.println("Get, Yes!");
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					write(Bitmap2Bytes(bitmap), LoginData.insatllPath(Login.this),
							LoginData.LOGIN_SUCESS_USERNAME + ".png");
					is.close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] param = { "upHeadImage",
					LoginData.LOGIN_SUCESS_AUTHKEY_NEW };
			String headImage = WebData.sendHttpMessge("upHeadImage", param);
			if (headImage != null) {
				if (headImage != null) {
					try {
						JSONObject obj = new JSONObject(headImage);
						int ret = obj.optInt("ret");
						int errcode = obj.optInt("errcode");
						if (ret == 0 && errcode == 0) {
							// The server supplies both the storage key and the upload token; they
							// must be set before doUpload, which reads them.
							IO.UNDEFINED_KEY = obj.optString("filename");
							uptoken = obj.optString("upkey");
							doUpload(Uri.parse(LoginData.insatllPath(Login.this)+LoginData.LOGIN_SUCESS_USERNAME+".png"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/*************************
	 * 实现线程上传用户的qq登录信息
	 *********************************/
	class qqLoginThread implements Runnable {
		int type = -1; // 0: fresh authorization, 1: saved session
		Bundle bundle = null;

		public qqLoginThread(Bundle b,int source ) {
			type = source;
			bundle = b;
		}

		public void run() {
			// If the reply lacks nickname or figureurl_qq_2, the JSONException is caught and the
			// server login below still runs.
			JSONObject qqJson = mTencent.request("user/get_user_info",
					bundle, "GET");
			try {
				qqNickName = qqJson.getString("nickname");
				thirdTouXiang = qqJson.getString("figureurl_qq_2");
				saveQQloginInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogTools.LogWe("qqOpenId:" + qqOpenId
					+ ",qqNickName:" + qqNickName);
			String[] params = { "oAuth", qqAccessToken, qqOpenId, "QQ",
					"android", guid, "1", "" };

			String result = WebData.sendHttpMessge("oAuth", params);
			LogTools.LogWe("qq login result received:" + (result != null));
			if (result == null) {
				NetFaileHandler.sendEmptyMessage(0);
			} else {
				if (result != null && !result.equals("")) {
					try {
						JSONObject obj = new JSONObject(result);
						loginResultNew = obj.optString("authkey");
						int ret = obj.optInt("ret");
						int errcode = obj.optInt("errcode");
						if (ret == 0 && errcode == 0) {
							 LogTools.logW("sina login ok-------------------");
							if (loginResultNew != null) {
								LoginData.LOGIN_SUCESS_AUTHKEY_NEW = loginResultNew;
								LoginData.LOGIN_SUCESS_USERNAME = loginResultNew
										.substring(0, loginResultNew
												.indexOf(":"));
								// Only the QQ path sets this, so startLogin can pass the QQ open
								// id on to MainActivity.
								thirdLoginOpenId = qqOpenId;
								MySharedPreferenceUtil
										.putString(
												Login.this,
												"accountname",
												loginResultNew.substring(0,
														loginResultNew
																.indexOf(":")));
								if (type == 0) {
									// The avatar check runs inline on this worker thread, so
									// startLogin waits for it, unlike the Weibo path.
									shangcHeadImage();
								}
								isThirdLogin = 1;
								saveLoginType("qq");
								startLogin();
							}
						} else {
							NetFaileHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
