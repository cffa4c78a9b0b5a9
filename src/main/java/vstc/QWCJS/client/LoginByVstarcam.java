/*
 * Lets a user sign in with an account name and password, or through QQ or Sina Weibo
 * authorization, and on success opens MainActivity and finishes. Each path ends with a request
 * through WebData.sendHttpMessge, and a login succeeds only when the JSON reply has ret and
 * errcode both 0 and an authkey. The part of the authkey before its first colon is stored as the
 * user name in LoginData and in shared preferences. Network work runs on worker threads, and
 * results reach the UI through Handlers built with the activity, which show toasts or dismiss the
 * progress dialog. Saved preferences prefill the account fields and let a stored, unexpired QQ
 * token skip the QQ authorization dialog.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.io.InputStream;
import java.util.Random;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.InitP2PServer;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;
import object.p2pipcam.utils.Sha1EncryptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.net.WebData;

public class LoginByVstarcam extends Activity implements View.OnClickListener,DialogInterface.OnCancelListener{

	private EditText et_account,et_accpwd;	//获取登陆的帐号和密码


	private Button button_login;			//登陆按钮
	private TextView tv_forgotpwd,tv_register;			//忘记密码,注册
	private ProgressDialog progressdialog = null;	//进度条
	private Button back;		//返回按钮
	/**
	 * Holds the latest login thread; doClick creates a new one on each valid tap.
	 */
	private Thread t1;			//登陆线程
	private RelativeLayout login_qq;		//qq登陆
	private RelativeLayout login_sina;		//新浪登陆
	private Context ctxContext;
	private SsoHandler Mssohandler;

	/**
	 * Last authkey from any of the three login replies, written on worker threads.
	 */
	private String loginResultNew;
	private int isThirdLogin;		//是否是三方登陆,1:是 0：否
	/**
	 * Only the QQ path sets this, and startLoginThird sends it as the OpenId extra, so a Sina
	 * login sends its current value, normally null.
	 */
	private String thirdLoginOpenId=null;
	/**
	 * Runs on the thread started by doClick and signs the request with the device time and a
	 * random number from 0 to 999. Both values are also sent in the parameter list.
	 */
	Runnable loginRun = new Runnable()
	{
		@Override
		public void run() {
			String loginname = et_account.getText().toString().trim();
			String loginpwd = et_accpwd.getText().toString().trim();
			String time = Sha1EncryptionUtil.getCurrentDeviceTime();
			Random r = new Random();
			int random = r.nextInt(1000);
			String brand = LoginData.getDeviceInfo(LoginByVstarcam.this);
			String loginsignature = Sha1EncryptionUtil.VSSignature(time, random+"");
			
			// Positional parameters: action, account, password, two fixed flags, device info,
			// signature, time and the random number as text (for example 42 becomes "42"), then
			// two more fixed flags.
			String[] Parameters ={"login",loginname,loginpwd,"0","1",brand,loginsignature,time,random+"","0","0"};
			String result = WebData.sendHttpMessge("login", Parameters);
			LogTools.LogWe("login result="+result);
			// A null reply, unparseable JSON and any ret/errcode pair not handled below all end in
			// the timeout toast.
			if(result == null)
			{
				timeOutHandler.sendEmptyMessage(0);
			}
			else
			{
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(obj==null){
					LogTools.LogWe("login obj null");
					timeOutHandler.sendEmptyMessage(0);
				}else{
					// optString gives an empty string when authkey is absent, and the length check
					// below sends that case to the timeout path.
					loginResultNew = obj.optString("authkey");
					int ret=obj.optInt("ret");
					int errcode=obj.optInt("errcode");
					if(ret==0&&errcode==0){
						LoginData.LOGIN_SUCESS_AUTHKEY_NEW=loginResultNew;
							if(loginResultNew.length()>0)
							{
								LoginData.LOGIN_SUCESS_AUTHKEY_NEW= loginResultNew;
								// The user name is the authkey text before its first colon, so
								// "user1:9f3a" gives "user1". The authkey must contain a colon,
								// because indexOf returns -1 otherwise and substring then throws.
								LoginData.LOGIN_SUCESS_USERNAME=loginResultNew.substring(0,loginResultNew.indexOf(":"));
								MySharedPreferenceUtil.putString(LoginByVstarcam.this, "accountname",loginResultNew.substring(0, loginResultNew.indexOf(":")));
								saveLoginType("vstarcam");
								addUserInfoPwdShare();
								// On this path the P2P start runs before MainActivity is opened;
								// startLoginThird calls it after startActivity instead.
								InitP2PServer.startin(1);
								try {
									startLogin();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								timeOutHandler.sendEmptyMessage(0);
							}
					}else if(ret==1){
						// With ret 1, errcode 1 shows the account toast and errcode 2 the password
						// toast; any other errcode falls to the timeout toast.
						if(errcode==1){
							Message msg = new Message();
							accHandler.sendMessage(msg);
							if(progressdialog.isShowing())
							{
								progressdialog.dismiss();
							}
						}else if(errcode==2){
						Message msg = new Message();
						pswHandler.sendMessage(msg);
						if(progressdialog.isShowing())
						{
							progressdialog.dismiss();
						}
					}else{
						timeOutHandler.sendEmptyMessage(0);
					}
						
					}else{
						timeOutHandler.sendEmptyMessage(0);
					}
					
				}
			}
		}
		
	};
	
	/**
	 * These Handlers are created while the activity is constructed on the main thread, so messages
	 * sent from worker threads show their toasts there.
	 */
	Handler pswHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.login_account_pwd_nomatch), 3000).show();
		};
	};
	
	Handler accHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.login_account_account_nomatch), 3000).show();
		};
	};
	

	/**
	 * Shared failure step for loginRun: it shows the timeout toast and closes the spinner if it is
	 * open.
	 */
	Handler timeOutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 Toast.makeText(getApplicationContext(), getString(R.string.login_timeout), Toast.LENGTH_LONG).show();
				if(progressdialog.isShowing())
				{
					progressdialog.dismiss();
				}
		}
	};
	


	


	//腾讯QQ登陆
	private Tencent mTencent;
	private static final String qqAppkey="YOUR_QQ_APP_ID";
	/**
	 * Permissions requested from mTencent.login when a new QQ authorization is needed.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	/**
	 * Filled either by the QQ authorization callback or from the qq_username preferences;
	 * qqExpiresIn holds an absolute time in milliseconds, as text.
	 */
	private String qqExpiresIn,qqAccessToken,qqOpenId,qqNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login_by_vstarcam);
		ctxContext = this.getApplicationContext();
		String jsondata;
		try {
			// Sets ContentCommon.ConnectionURLNew from the asset's service key, and a missing key
			// gives an empty string. Any exception is swallowed, so the URL keeps its earlier
			// value.
			InputStream input = getAssets().open("public_resources.txt");
			jsondata = StartActivity.readTextFile(input);
			LogTools.LogWe(jsondata);
			JSONObject obj = new JSONObject(jsondata);
			ContentCommon.ConnectionURLNew=obj.optString("service");
		} catch (Exception e) {
		}
		

		
		findview();
	}
	
	
	private void findview()
	{
		
		et_account = (EditText)findViewById(R.id.account);
		et_accpwd = (EditText)findViewById(R.id.password);
		String name=null;
		String pwd=null;
		// Prefills the fields from the userinfo preferences that addUserInfoPwdShare writes; the
		// password is filled only when a saved name exists.
		name=getUserInfoPwdShare("username");
		pwd=getUserInfoPwdShare("userpwd");
		LogTools.logW("本地保存:"+name);
		if(name!=null){
			et_account.setText(name);
			if(pwd!=null){
				et_accpwd.setText(pwd);
			}
		}
		button_login = (Button)findViewById(R.id.login_button);
		button_login.setOnClickListener(this);
		tv_forgotpwd = (TextView)findViewById(R.id.forgot_pwd);
		tv_forgotpwd.setOnClickListener(this);
		tv_register = (TextView)findViewById(R.id.register);
		tv_register.setOnClickListener(this);
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		login_qq=(RelativeLayout) findViewById(R.id.login_third_qq);
		login_qq.setOnClickListener(this);
		login_sina=(RelativeLayout) findViewById(R.id.login_third_sina);
		login_sina.setOnClickListener(this);
	
		// The spinner is built once here and reused by every login path, and its cancel listener
		// is onCancel.
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setOnCancelListener(this); 
		progressdialog.setMessage(getResources().getString(R.string.login_progress));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back:
			{
				goback();
				break;
			}
			case R.id.login_button://按钮执行命令登陆
			{
				// Toggles the soft keyboard before validation and the network call.
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				doClick();
				break;
			}
			case R.id.forgot_pwd:
			{
				Intent its = new Intent(this, SendTelActivity.class);
				startActivity(its);
				break;
			}

			case R.id.register:
			{
				// Request code 200; onActivityResult checks only for result code 201, not for this
				// request code.
				Intent it = new Intent(this, FastRegisterAccount.class);
				startActivityForResult(it, 200);
				break;
			}
			case R.id.login_third_qq:
			{
				// A new Tencent instance is made on each tap before onQQClickLogin uses it.
				mTencent=Tencent.createInstance(qqAppkey, ctxContext);
				onQQClickLogin();
				break;
			}
			case R.id.login_third_sina:
			{
				// The authorization result arrives in AuthDialogListener, and SSO depends on
				// onActivityResult forwarding to Mssohandler.
				weibo =Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
				Mssohandler = new SsoHandler(this, weibo);
				Mssohandler.authorize(new AuthDialogListener());
				break;
		    }
			default:
				break;
		}
	}
	private void goback(){
		// Returns to Login with a slide animation and finishes this screen, so it does not stay on
		// the back stack.
		Intent its = new Intent(this, Login.class);
		startActivity(its);
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		finish();
	}
	private void doClick()
	{
		String getname = et_account.getText().toString().trim();
		String getpwd = et_accpwd.getText().toString().trim();

		// Both values are trimmed, so a field holding only spaces counts as empty; the account is
		// checked before the password.
		if(getname == null || getname.equals(""))
		{
			Toast.makeText(this, getResources().getText(R.string.login_account_emput), Toast.LENGTH_SHORT).show();
			return ;
			
		}
		else if(getpwd == null || getpwd .equals(""))
		{
			Toast.makeText(this, getResources().getText(R.string.login_password_emput), Toast.LENGTH_SHORT).show();
			return ;
		}
		else	//都存在后，判断
		{
				// The dialog is shown before the thread starts, and loginRun or its handlers
				// dismiss it.
				progressdialog.show();
				t1 = new Thread(loginRun);
				t1.start();
		}
	}
	//保存登陆类型
	private void saveLoginType(String type)
	{
		// Records which login path succeeded under one key, so each success overwrites the
		// previous tag.
		SharedPreferences shared = getSharedPreferences("login_type", MODE_PRIVATE);
		shared.edit().putString("login_type", type).commit();
		
	}
	// 保存成功后的  用于下次登录 帐号、密码
		public void addUserInfoPwdShare(){
		// Saves the trimmed account and password for findview to prefill next time, committing
		// each key separately.
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		sp.edit().putString("username", et_account.getText().toString().trim()).commit();
		sp.edit().putString("userpwd", et_accpwd.getText().toString().trim()).commit();
		}
		/**
		 * 获取保存的帐号或密码
		 * @param key
		 * @return
		 */
		public String getUserInfoPwdShare(String key){
			SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			// Returns null when the key was never saved, and findview then skips prefilling.
			String back = sp.getString(key, null);
			return back;
		
		}
	private void startLogin() throws InterruptedException
	{
		// Passes isThirdLogin 0 and the trimmed name and password to MainActivity, then finishes
		// so Back does not return here.
		Intent intent = new Intent(LoginByVstarcam.this, MainActivity.class);
		intent.putExtra("isThirdLogin", 0);
		String name = et_account.getText().toString().trim();
		intent.putExtra("name", name);
		intent.putExtra("pwd", et_accpwd.getText().toString().trim());
		progressdialog.dismiss();
		startActivity(intent);
		this.finish();
	}
	/**
	 * Cancelling the spinner runs no code here, so a login already in progress continues and can
	 * still open MainActivity.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	//*****************************新浪微博*******************************
	private static final String REDIRECT_URL = 
		    "http://app.camvendor.example";
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String guid = "YOUR_APP_GUID";
	public static Oauth2AccessToken accToken;
	private static final String sinaOauthLogin = "oAuthsinaWeibo";
	private Weibo weibo;
	private String sinaname;
	/**
	 * AuthDialogListener sets token, sinauid and expires_in. getQQLoginShare also overwrites
	 * expires_in, so the Sina and QQ paths share that field.
	 */
	private String token,sinauid,expires_in="";
	
	/**
	 * 发起SSO登陆的Activity必须重写onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 201 puts the returned account into the field and clears the password. The
		// result is then passed to whichever SDK objects exist, QQ first and then Weibo SSO.
		if(resultCode==201){
			String account=data.getStringExtra("account");
			LogTools.logW("back:"+account);
			et_account.setText(account);	//set account
			et_accpwd.setText("");
		}
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (Mssohandler != null) {
	        Mssohandler.authorizeCallBack(requestCode, resultCode, data);
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}

	class AuthDialogListener implements WeiboAuthListener {
    	
        @Override
        public void onComplete(Bundle values) {
            // Keeps the Weibo token, expiry and uid in fields that LoginSina later sends, stores
            // the token in Login.accToken, then requests the profile for the uid parsed as a long.
            token = values.getString("access_token");
            expires_in = values.getString("expires_in");
            sinauid=values.getString("uid");
            Login.accToken=new Oauth2AccessToken(token,expires_in);
            LogTools.logW("uid:"+sinauid+","+"expires_in:"+expires_in);
            UsersAPI usersAPI = new UsersAPI(Login.accToken);
            usersAPI.show(Long.parseLong(sinauid),requestListener);
           
        }

        /**
         * Errors, cancellation and exceptions are ignored, so the user stays on this screen with
         * no message.
         */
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
	 * Receives the Weibo profile and reads only its name, then runs LoginSina on the thread that
	 * delivers this callback.
	 */
	RequestListener requestListener = new RequestListener() {
		
		@Override
		public void onIOException(IOException e) {
			System.out.println("sian Loign onIOException");
		}
		
		@Override
		public void onError(WeiboException e) {
			System.out.println("sina Login onError");
		}
		
		@Override
		public void onComplete(String str) {
			try {
				JSONObject jsonObj = new JSONObject(str);
				sinaname = jsonObj.getString("name");
				System.out.println(sinaname);
				LoginSina();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	 
	public void LoginSina()
	{
		// The server login sends the Weibo token and uid with the SINA provider tag and the app
		// guid.
		String[] params ={"oAuth",token,sinauid,"SINA","android",guid,"1","0"};
		String result=WebData.sendHttpMessge("oAuth", params);
		// A null reply shows the network failure toast, while an empty reply or a nonzero
		// ret/errcode shows nothing.
		if(result==null){
			NetFaileHandler.sendEmptyMessage(0);
		}else if(result != null&&!result.equals("")){
			try {
				JSONObject obj = new JSONObject(result);
				loginResultNew = obj.optString("authkey");
				int ret=obj.optInt("ret");
				int errcode=obj.optInt("errcode");
				if(ret==0&&errcode==0){
					LogTools.logW("sina login ok-------------------");
					if(loginResultNew != null)
					{
						LoginData.LOGIN_SUCESS_AUTHKEY_NEW = loginResultNew;
						// Same colon rule as the account login: the text before the first colon
						// becomes the user name.
						LoginData.LOGIN_SUCESS_USERNAME=loginResultNew.substring(0,loginResultNew.indexOf(":"));
						MySharedPreferenceUtil.putString(this, "accountname",loginResultNew.substring(0, loginResultNew.indexOf(":")));
						isThirdLogin = 1;
		    			saveLoginType("sina");
		    			saveSinaLoginInfo();
		    			startLoginThird();
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Both third-party paths use this when the server reply is null.
	 */
	Handler NetFaileHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			Toast.makeText(LoginByVstarcam.this, getString(R.string.net_connection_faile), Toast.LENGTH_LONG).show();
		};
	};
	
	
	//保存新浪登陆信息
	public void saveSinaLoginInfo()
	{
		// Stores the Weibo token, expiry and uid in the sinaInfo preferences, one committed edit
		// per key.
		SharedPreferences shared = getSharedPreferences("sinaInfo", MODE_PRIVATE);
		shared.edit().putString("token", token).commit();
		shared.edit().putString("expires_in", expires_in).commit();
		shared.edit().putString("sinauid", sinauid).commit();
	}

//*****************************腾讯qq登陆*******************************	
	public void onQQClickLogin() {
		// 获取qq登录所需保存信息

		getQQLoginShare();

		// expires_in now holds the saved absolute expiry in milliseconds, or an empty string. It
		// counts as expired when empty or when (expiry - now)/1000 <= 0, so 5,000 ms ahead gives 5
		// and stays valid, while 500 ms ahead gives 0 and counts as expired.
		if (expires_in == ""
				|| ((Long.valueOf(expires_in) - System.currentTimeMillis()) / 1000) <= 0) {
			// If the SDK still reports a valid session, this tap only logs out and starts no
			// login.
			if (!mTencent.isSessionValid()) {
				IUiListener listener = new BaseUiListener() {

					@Override
					protected void doComplete(JSONObject values) {

						LogTools.logW("qq auth complete");
						try {
							qqOpenId = values.getString("openid");
							qqAccessToken = values.getString("access_token");// 获取access_token
							String qqExpiresIn_temp = values
									.getString("expires_in");// 获取过期时间

							// Converts the lifetime in seconds to an absolute millisecond time:
							// "7776000" at now = 1,000 gives 1,000 + 7,776,000,000 =
							// 7,776,001,000.
							qqExpiresIn = System.currentTimeMillis() + Long.parseLong(qqExpiresIn_temp)*1000+ "";

							Bundle bundle = new Bundle();
							bundle.putString("openid", qqOpenId);
							bundle.putString("access_token", qqAccessToken); // 获取accesstoken
							bundle.putString("expires_in", qqExpiresIn);

							// The bundle goes through qqHandler, which starts a new thread for the
							// user-info request and the server login.
							Message msg = new Message();
							msg.obj = bundle;
							msg.what = 0;
							qqHandler.sendMessage(msg);
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				};
				// 登陆
				mTencent.login(this, SCOPE, listener);
			} else {
				mTencent.logout(this);
			}

		} else {
			LogTools.logW("有效期内，自动登录:"+expires_in);
			// With a stored session still valid, type 1 skips the user-info request and logs in
			// with the saved qqAccessToken and qqOpenId.
			qqLoginThread t = new qqLoginThread(new Bundle(), 1);
			new Thread(t).start();

		}
	}

	/**
	 * Routes onComplete to doComplete so callers override only that method; errors and
	 * cancellation do nothing.
	 */
	private class BaseUiListener implements IUiListener {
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
	 * Runs on the main thread and starts a type 0 qqLoginThread with the openid, token and expiry
	 * bundle.
	 */
	public Handler qqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = (Bundle) msg.obj;
			qqLoginThread t = new qqLoginThread(b, 0);
			new Thread(t).start();
		}
	};

	class qqLoginThread implements Runnable {
		Bundle b = null;
		int type = -1; // 0,登陆，需要请求api；1:直接登陆时，不需要请求api

		public qqLoginThread(Bundle data, int type) {
			super();
			b = data;
			this.type = type;
		}

		@Override
		public void run() {
			// Type 0 first asks the QQ API for user/get_simple_userinfo with the bundle as
			// parameters, then saves the nickname with the other QQ values. A JSON error skips the
			// save, but the server login below still runs.
			if (type == 0) {
				// 腾讯请求用户信息
				JSONObject qqJson = mTencent.request(
						"user/get_simple_userinfo", b, "GET");

				try {
					qqNickName = qqJson.getString("nickname");
					// 保存qq的用户名、openid、token、expires_in
					saveQQloginInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// qq登录到我们服务器的网络请求。
			String[] params = { "oAuth", qqAccessToken, qqOpenId, "QQ",
					"android", guid, "1", "" };
			String result = WebData.sendHttpMessge("oAuth", params);
			// A null reply shows the network toast, while empty or rejected replies show nothing.
			if (result == null) {
				NetFaileHandler.sendEmptyMessage(0);
			} else if (result != null && !result.equals("")) {
				try {
					JSONObject obj = new JSONObject(result);
					loginResultNew = obj.optString("authkey");
					int ret=obj.optInt("ret");
					int errcode=obj.optInt("errcode");
					if(ret==0&&errcode==0){
						if (loginResultNew != null) {
							LogTools.logW("qq login ok-------------------");
							LoginData.LOGIN_SUCESS_AUTHKEY_NEW = loginResultNew;
							LoginData.LOGIN_SUCESS_USERNAME=loginResultNew.substring(0,loginResultNew.indexOf(":"));
							// Only this path sets thirdLoginOpenId, which startLoginThird passes
							// on as OpenId.
							thirdLoginOpenId=qqOpenId;
							MySharedPreferenceUtil.putString(LoginByVstarcam.this, "accountname",loginResultNew.substring(0, loginResultNew.indexOf(":")));
							isThirdLogin = 1;
							saveLoginType("qq");
							startLoginThird();

						} else {
							NetFaileHandler.sendEmptyMessage(0);
						}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void startLoginThird() {
		// Shared success step for QQ and Sina: it passes isThirdLogin 1 and the OpenId, closes the
		// spinner if shown, starts the P2P server after MainActivity is launched, and finishes.
		Intent intent = new Intent(LoginByVstarcam.this,MainActivity.class);
		intent.putExtra("isThirdLogin", 1);
		intent.putExtra("OpenId", thirdLoginOpenId);
		intent.putExtra("whetherupdate_localdata", "true");			//登录成功后，刷新本地数据
		startActivity(intent);
		if (progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
		InitP2PServer.startin(1);
		this.finish();
	}

	// 保存QQ登陆信息
	private void saveQQloginInfo() {
		// Writes the keys that getQQLoginShare reads back; expires_in here is the absolute
		// millisecond time computed in doComplete.
		SharedPreferences shared = getSharedPreferences("qq_username",
				MODE_PRIVATE);
		shared.edit().putString("qqLoginName", qqNickName).commit();
		shared.edit().putString("qqopenid", qqOpenId).commit();
		shared.edit().putString("qqToken", qqAccessToken).commit();
		shared.edit().putString("expires_in", qqExpiresIn).commit();

	}

	// 获取QQ登陆信息
	public void getQQLoginShare() {
		// Loads the saved QQ values into the fields, using empty strings for missing keys, and
		// overwrites expires_in, the same field the Weibo path uses.
		SharedPreferences sp = getSharedPreferences("qq_username", MODE_PRIVATE);
		if (!sp.equals("")) {
			qqOpenId = sp.getString("qqopenid", "");
			qqNickName = sp.getString("qqLoginName", "");
			qqAccessToken = sp.getString("qqToken", "");
			expires_in = sp.getString("expires_in", "");
		}
	}
}
