/*
 * Shows and edits the signed-in user's profile: nickname, account name, masked phone and e-mail,
 * avatar, a push-notification switch, a password-change entry and logout. onCreate reads the
 * intent extras and the saved login type, wires the views, restores the push switch, and, unless
 * the locale's language ends in "en", fills the fields from cached preferences before fetching
 * fresh data on a worker thread. Worker threads report back through userInfoHandler using
 * what-codes: 1 for profile, 5 for avatar bitmap and 12 for toast text. The shared userInfo field,
 * null until that fetch succeeds, gates most row clicks. A new avatar goes from camera or gallery
 * through onActivityResult to a local PNG, then an upload-key request, then doUpload.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.android.DecodeFormatManager;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.AsyncImageLoader;
import object.p2pipcam.utils.CircularImage;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;
import object.p2pipcam.utils.OAuthInfomation;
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

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;

/**
 * Implements View.OnClickListener itself, so the profile rows, their text views, the back text and
 * the exit button all land in the one onClick switch on view id.
 */
public class UserSettingActivity extends GlobalActivity implements
		View.OnClickListener {

	private final int PWD = 0;
	private final int ADD_CHILD = 1;
	private final int DEL_CHILD = 2;
	private final int LOOK_CHILD = 3;
	/**
	 * Set from the "accuser" and "accpwd" intent extras in getDataFrom and passed on unchanged to
	 * EditUserInfoActivity.
	 */
	private String UserName = null;
	private String UserPwd = null;
	private RelativeLayout editLoginpwd;
	private GestureDetector mGustureDetector;
	private MyGestureDetector mydetector;

	private LinearLayout linearLayout2;
	private GridView gdThirdAccount;
	private TextView tv_back;
	private CheckBox push_button;

	private ProgressDialog progressDialog1;
	private Button btnExit;
	private TextView tvName, tvAccountName, tvMailBound, tvPhoneBound;
	private CircularImage ivTouxiang;
	private ImageView ivUserAcc;
	private RelativeLayout rluserset_all;
	private PopupWindow mPopupWindow;
	private RelativeLayout rlUserSetName, rlUserSetAccountName,
			rlUserSetPhoneBound, rlUserSetMailBound, rlTouxiang;
	/**
	 * Assigned on the GetUserInfoRunnable worker thread and read on the UI thread; stays null if
	 * the fetch fails, isn't started, or the locale is "en", and then the profile rows ignore
	 * clicks.
	 */
	private UserInfo userInfo = null;

	/**
	 * Minimum horizontal fling distance, in MotionEvent x units, that MyGestureDetector needs
	 * before it closes the screen.
	 */
	private final int MINLEN = 200;
	private boolean isEditState = false;

	private SsoHandler Mssohandler;
	private String sinaname;
	private String sinauid;
	private String webExpires_in;
	private Context ctxt;

	private String loginType;
	private static final String qqAppkey = "YOUR_QQ_APP_ID";
	private Tencent mTencent;
	private String qqOAuthName;
	private String expires_in = "";
	private String qqNickName, qqOpenId, qqAccessToken, qqName, qqExpiresIn;
	private List<String> listItems;

	/**
	 * Every profile sub-screen is started with UPDATA_FORRESULT; the camera and gallery use their
	 * own codes, and onActivityResult switches on all three.
	 */
	private static final int UPDATA_FORRESULT = 3031;
	private static final int REQUEST_CODE_CAPTURE_CAMERA = 3032;
	private static final int PHOTO_PICKED_WITH_DATA = 3033;
	private String TAG = null;

	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://app.example";
	public static Oauth2AccessToken accToken;
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	private MultiFormatReader multiFormatReader;
	List<OAuthInfomation> oauthInfos;

	/**
	 * Upload key from the upHeadImage reply; written on the worker thread in onActivityResult and
	 * read by doUpload.
	 */
	public String uptoken = "";
	private Set<String> tags = new LinkedHashSet<String>();

	/**
	 * Latest avatar bitmap from the camera or gallery; it is what gets written to the account's
	 * PNG before upload.
	 */
	private Bitmap photo = null;
	private Uri uri = null;
	private String curPath = null;
	/**
	 * Applies the stored push flag to the checkbox; if that changes the checked state, the
	 * listener set in findview runs and registers or unregisters push.
	 */
	private Handler setPushStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean is = (Boolean) msg.obj;
			push_button.setChecked(is);
		}
	};

	/**
	 * The order of calls matters: getLoginType must run before initData, which reads loginType.
	 * findview must run before getPushStatus, whose message touches push_button and its listener.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; requesting
		// afterwards throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_set);
		ctxt = UserSettingActivity.this;
		TAG = "UserSettingActivity.java";
		// Registering with MyApplication lets exit() in showSureDialog close this screen together
		// with the others on logout.
		MyApplication.getInstance().addActivity(this);
		dbUtil = new DatabaseUtil(this);
		imageloader = new AsyncImageLoader();

		ImageView btnBack = (ImageView) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserSettingActivity.this.finish();
			}
		});

		getDataFrom();
		getLoginType();
		findview();
		getPushStatus();
		// Profile data is loaded only for locales where isEs is true; userInfo is reset so row
		// clicks stay disabled until the fresh fetch succeeds.
		if (isEs()) {
			userInfo = null;
			initData();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Looks up the views, shows any cached avatar, and hides the profile rows for "en" locales. It
	 * wires click handlers and the push switch, whose handler registers with or unregisters from
	 * push and persists the result.
	 */
	private void findview() {
		rluserset_all = (RelativeLayout) findViewById(R.id.rluserset_all);
		rlUserSetName = (RelativeLayout) findViewById(R.id.rl_usersetting_name);
		rlUserSetAccountName = (RelativeLayout) findViewById(R.id.rl_usersetting_account_name);
		rlUserSetPhoneBound = (RelativeLayout) findViewById(R.id.rl_usersetting_phone_bound);
		rlUserSetMailBound = (RelativeLayout) findViewById(R.id.rl_usersetting_mail_bound);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		tv_back = (TextView) findViewById(R.id.tv_back);
		push_button = (CheckBox) findViewById(R.id.push_button);

		tvName = (TextView) findViewById(R.id.tv_userset_name);
		tvAccountName = (TextView) findViewById(R.id.tv_userset_accountname);
		tvPhoneBound = (TextView) findViewById(R.id.tv_userset_phone_bound);
		tvMailBound = (TextView) findViewById(R.id.tv_userset_mail_bound);
		ivUserAcc = (ImageView) findViewById(R.id.iv_userset_account);
		ivTouxiang = (CircularImage) findViewById(R.id.iv_user_set_touxiang);
		// The cached avatar is the file named after the "accountname" preference plus ".png" in
		// the install path, the same name that write() saves and the avatar download checks.
		if (MySharedPreferenceUtil.getString(ctxt, "accountname", null) != null) {
			Bitmap bit = BitmapFactory.decodeFile(LoginData.insatllPath(this)
					+ MySharedPreferenceUtil.getString(ctxt, "accountname",
							null) + ".png");
			if (bit != null) {
				ivTouxiang.setImageBitmap(bit);
			}
		}
		rlTouxiang = (RelativeLayout) findViewById(R.id.rl_user_set_touxiang);
		btnExit = (Button) findViewById(R.id.btn_userinfo_exitLogin);
		editLoginpwd = (RelativeLayout) findViewById(R.id.userset_editpwd);
		// For "en" locales the popup is never built, so mPopupWindow stays null; the avatar row
		// that would open it is hidden.
		if (!isEs()) {
			rlTouxiang.setVisibility(View.GONE);
			rlUserSetName.setVisibility(View.GONE);
			rlUserSetAccountName.setVisibility(View.GONE);
			rlUserSetPhoneBound.setVisibility(View.GONE);
			rlUserSetMailBound.setVisibility(View.GONE);

		} else {
			initPopuptWindow();
		}
		editLoginpwd.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		rlUserSetMailBound.setOnClickListener(this);
		rlUserSetAccountName.setOnClickListener(this);
		rlUserSetPhoneBound.setOnClickListener(this);
		rlUserSetName.setOnClickListener(this);
		rlTouxiang.setOnClickListener(this);

		tvName.setOnClickListener(this);
		tvAccountName.setOnClickListener(this);
		tvMailBound.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		push_button
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The switch is locked while a registration is in flight and unlocked in
						// each callback, so repeated taps can't start overlapping calls.
						push_button.setClickable(false);
						if (isChecked) {
							String accountname = MySharedPreferenceUtil.getString(
									ctxt, "accountname", null);
							// Falls back to the fetched account name when the preference is unset;
							// if both are missing, registration gets a null account.
							if (accountname == null && userInfo != null) {
								accountname = userInfo.getAccountName();
							}
							XGPushManager.registerPush(
									getApplicationContext(), accountname,
									new XGIOperateCallback() {

										@Override
										public void onSuccess(Object data,
												int flag) {
											LogTools.LogWe("注册成功，设备token为："
													+ data);
											push_button.setClickable(true);
											setPushOpen(true);
										}

										@Override
										public void onFail(Object data,
												int errCode, String msg) {
											LogTools.LogWe("注册失败，错误码："
													+ errCode + ",错误信息：" + msg);
											push_button.setClickable(true);
											// setChecked(false) re-enters this listener with
											// isChecked false, which unregisters push and stores
											// false before the explicit setPushOpen(false) runs.
											push_button.setChecked(false);
											setPushOpen(false);
										}
									});
						} else {
							XGPushManager
									.unregisterPush(getApplicationContext());
							push_button.setClickable(true);
							setPushOpen(false);
						}
					}
				});
	}

	/**
	 * Persists the switch state under "open" in the "startPush" preferences; getPushStatus reads
	 * the same key. commit() writes synchronously.
	 */
	private void setPushOpen(boolean is) {
		SharedPreferences sp = getSharedPreferences("startPush",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("open", is).commit();
	}

	private void getPushStatus() {
		SharedPreferences sp = getSharedPreferences("startPush",
				Context.MODE_PRIVATE);
		// With nothing stored yet, push is treated as on.
		boolean is = sp.getBoolean("open", true);
		Message msg = new Message();
		msg.obj = is;
		setPushStatusHandler.sendMessage(msg);
	}

	private DatabaseUtil dbUtil;

	/**
	 * Both extras may be absent, leaving the fields null when they are forwarded to the password
	 * screen.
	 */
	private void getDataFrom() {
		Intent it = getIntent();
		UserName = it.getStringExtra("accuser");
		UserPwd = it.getStringExtra("accpwd");
		Log.i("info", "UserSettingActivity:" + UserName);

	}

	/**
	 * loginType is null when nothing was ever saved. Logout stores an empty string, which is not
	 * null, so a later initData still fetches.
	 */
	private void getLoginType() {
		SharedPreferences shared = getSharedPreferences("login_type",
				Context.MODE_PRIVATE);
		loginType = shared.getString("login_type", null);

	}

	/**
	 * Shows the cached profile values first, using "not set" or "not bound" strings as defaults,
	 * then refreshes from the server when a login type is saved and the network is up.
	 */
	private void initData() {
		/******************* 从本地读取文件 start ****************************/
		String linkname = MySharedPreferenceUtil.getString(this, "linkname",
				getResources()
						.getString(R.string.camera_main_start_pwd_notset));
		String accountname = MySharedPreferenceUtil.getString(this, "account",
				getResources()
						.getString(R.string.camera_main_start_pwd_notset));
		String phonebound = MySharedPreferenceUtil.getString(this,
				"phonebound",
				getResources().getString(R.string.userset_no_bound));
		String mailboud = MySharedPreferenceUtil.getString(this, "mailbound",
				getResources().getString(R.string.userset_no_bound));
		boolean changeuser = MySharedPreferenceUtil.getBoolean(this,
				"changeuser", false);
		// With changeuser false (the default), the account-name arrow background is made
		// transparent.
		if (!changeuser) {
			ivUserAcc.setBackgroundColor(Color.parseColor("#00000000"));
		}

		tvName.setText(linkname);
		tvAccountName.setText(accountname);
		if (phonebound.equals(getResources().getString(
				R.string.userset_no_bound))) {
			tvPhoneBound.setText(phonebound);
		} else {
			// Masks the phone as its first three characters, "****", then everything from index 8.
			// For example, 13812345678 becomes 138****5678.
			tvPhoneBound.setText(phonebound.substring(0, 3)
					+ "****"
					+ phonebound.substring(8,
							phonebound.length()));
		}

		tvMailBound.setText(mailboud);
		if (mailboud.equals(getResources().getString(
				R.string.userset_no_bound))) {
			tvMailBound.setText(mailboud);
		} else {
			tvMailBound.setText(mailboud.substring(0, 1)
					+ "****"
					+ mailboud.substring(mailboud.indexOf("@"),
							mailboud.length()));
		}

		/******************** 从本地读取文件 end ***************************/
		if (loginType != null) {
			// Without a network the cached values stay on screen and a timeout toast is shown.
			boolean ishaveNe = isNetworkAvailable();

			if (ishaveNe) {
				new Thread(new GetUserInfoRunnable()).start();
			} else {
				Toast.makeText(this, R.string.login_time_timeout,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Receives message 0 when the user-info reply has a nonzero ret or errcode; it takes no
	 * action.
	 */
	Handler NetFaileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Returns true only when an active network exists and is both available and connected; any
	 * exception gives false.
	 */
	public boolean isNetworkAvailable() {
		boolean netStatus = false;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
					&& activeNetworkInfo.isConnected()) {
				netStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netStatus;
	}

	/**
	 * Dispatches clicks by view id. The profile rows open sub-screens only once userInfo has
	 * loaded, and their results return through onActivityResult with UPDATA_FORRESULT.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.rl_user_set_touxiang:
			// The avatar chooser is offered only when online and after the profile fetch, since
			// the upload needs the account name.
			if (isNetworkAvailable() && userInfo != null) {
				mPopupWindow.showAtLocation(rluserset_all,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.rl_usersetting_name:

			if (userInfo != null) {
				Intent intentname = new Intent(this,
						UserSettingItemActivity.class);
				intentname.putExtra("userinfo", userInfo);
				intentname.putExtra("type", "nikename");
				startActivityForResult(intentname, UPDATA_FORRESULT);
			}
			break;
		case R.id.rl_usersetting_account_name:
			if (userInfo != null) {
				// The account name is editable only when the permit flag is exactly "0".
				// GetUserInfoRunnable fills that flag from "ispwdtry", using "-1" when it is
				// blank.
				if (userInfo.getPermitAlterUerName().equals("0")) {
					Intent intentname = new Intent(this,
							UserSettingItemActivity.class);
					intentname.putExtra("userinfo", userInfo);
					intentname.putExtra("type", "accountname");
					startActivityForResult(intentname, UPDATA_FORRESULT);
				} else {
					ToastMake(R.string.userset_cannot_edit1_accountname);
				}

			}
			break;
		case R.id.rl_usersetting_phone_bound:
			if (userInfo != null) {
				// Any of the placeholder values " ", "null", "", "-1" or 未填写 counts as no phone
				// bound and opens UsetinfoPhoneTip1; a real number opens UserSettingPhoneActivity.
				// The mail row below applies the same rule with type "mail".
				if (userInfo.getPhone().equals(" ")
						|| userInfo.getPhone().equals("null")
						|| userInfo.getPhone().equals("")
						|| userInfo.getPhone().equals("-1")
						|| userInfo.getPhone().equals("未填写")) {
					Intent intent2 = new Intent(this,
							UsetinfoPhoneTip1.class);
					intent2.putExtra("userinfo", userInfo);
					intent2.putExtra("type", "phone");
					startActivityForResult(intent2, UPDATA_FORRESULT);
				} else {
					Intent intent1 = new Intent(this,
							UserSettingPhoneActivity.class);
					intent1.putExtra("userinfo", userInfo);
					intent1.putExtra("type", "phone");
					startActivityForResult(intent1, UPDATA_FORRESULT);
				}
			}
			break;
		case R.id.rl_usersetting_mail_bound:
			if (userInfo != null) {
				if (userInfo.getEmail().equals(" ")
						|| userInfo.getEmail().equals("null")
						|| userInfo.getEmail().equals("")
						|| userInfo.getEmail().equals("-1")
						|| userInfo.getEmail().equals("未填写")) {
					Intent intent2 = new Intent(this,
							UsetinfoPhoneTip1.class);
					intent2.putExtra("userinfo", userInfo);
					intent2.putExtra("type", "mail");
					startActivityForResult(intent2, UPDATA_FORRESULT);
				} else {
					Intent intent1 = new Intent(this,
							UserSettingPhoneActivity.class);
					intent1.putExtra("userinfo", userInfo);
					intent1.putExtra("type", "mail");
					startActivityForResult(intent1, UPDATA_FORRESULT);
				}
			}
			break;

		case R.id.userset_editpwd:

			// The password screen gets the username and password that came in with this activity's
			// intent.
			Intent it = new Intent(this, EditUserInfoActivity.class);
			it.putExtra("username", UserName);
			it.putExtra("userpwd", UserPwd);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		// Logout happens only after confirmation in showSureDialog.
		case R.id.btn_userinfo_exitLogin:

			showSureDialog();
			break;
		default:
			break;
		}
	}

	/** get shareprence from qqlogin */
	public void getQQLoginShare() {
		// Copies the QQ openid, login name, token and expiry from the "qq_username" preferences
		// into fields, with an empty string for any missing key.
		SharedPreferences sp = getSharedPreferences("qq_username",
				Context.MODE_PRIVATE);
		if (!sp.equals("")) {
			qqOpenId = sp.getString("qqopenid", "");
			qqNickName = sp.getString("qqLoginName", "");
			qqAccessToken = sp.getString("qqToken", "");
			expires_in = sp.getString("expires_in", "");
		}
	}

	// 选择图像
	protected void doPickPhotoFromGallery() {
		// Prepares a ZXing MultiFormatReader with hints for 1D, QR and Data Matrix formats and the
		// UTF8 character set, then launches the image picker; a missing picker app is only logged.
		try {
			multiFormatReader = new MultiFormatReader();

			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(
					2);
			Vector<BarcodeFormat> decodeFormats = null;

			// decodeFormats starts as null, so this branch always fills it.
			if (decodeFormats == null || decodeFormats.isEmpty()) {
				decodeFormats = new Vector<BarcodeFormat>();

				decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
				decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
				decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF8");

			multiFormatReader.setHints(hints);

			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the picker for a 1:1 crop at 100x100, returned inline ("return-data"), which the
	 * PHOTO_PICKED_WITH_DATA case reads from the "data" extra.
	 */
	public static Intent getPhotoPickIntent() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("outputX", 100);
		i.putExtra("outputY", 100);
		i.putExtra("return-data", true);
		return i;
	}

	/**
	 * Passes every result to the Tencent and Weibo SSO handlers first, so their auth flows see it.
	 * Only RESULT_OK is handled here, and only the two image codes lead to an upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		boolean isPhone = false;
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (Mssohandler != null) {
			Mssohandler.authorizeCallBack(requestCode, resultCode, data);

		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATA_FORRESULT:
				isPhone = false;
				// Sub-screens that return a "name" extra update the nickname and its cache;
				// results without it change nothing here.
				String nickname = data.getStringExtra("name");
				if (nickname != null) {
					tvName.setText(nickname);
					MySharedPreferenceUtil.putString(this, "linkname", nickname);
				}
				break;
			case REQUEST_CODE_CAPTURE_CAMERA:
				isPhone = true;
				// Starts with the camera's inline thumbnail. If a content URI came back, the full
				// file is reloaded, downscaled and rotated instead; otherwise the thumbnail itself
				// is re-sampled.
				photo = (Bitmap) data.getExtras().get("data");
				if (data.getData() != null) {
					uri = data.getData();
					// Example: an EXIF orientation of ROTATE_90 gives 90, and postRotate(90) turns
					// the decoded bitmap upright.
					int rote = readPictureDegree(uri2filePath(uri));
					Matrix matrix = new Matrix();
					matrix.postRotate(rote);
					photo = decodeFile(uri2filePath(uri));
					if (photo != null) {
						photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
								photo.getHeight(), matrix, true);
					}
				} else {
					photo = decodeFileBit(photo);
				}

				ivTouxiang.setImageBitmap(photo);
				break;
			case PHOTO_PICKED_WITH_DATA:
				// The gallery path uses the cropped bitmap returned inline, without further
				// scaling.
				photo = data.getParcelableExtra("data");
				isPhone = true;
				ivTouxiang.setImageBitmap(photo);
				break;
			default:
				break;
			}

			// isPhone is set only in the two image cases, so nickname results never reach the
			// upload.
			if ((requestCode == PHOTO_PICKED_WITH_DATA || requestCode == REQUEST_CODE_CAPTURE_CAMERA)
					&& isPhone) {
				progressDialog1 = new ProgressDialog(this);
				progressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog1
						.setMessage(getString(R.string.pull_to_refresh_footer_refreshing_label));
				progressDialog1.show();
				try {

					// The account name becomes the PNG file name, so it must be present before
					// anything is written.
					if (userInfo.getAccountName() != null) {
						if (isNetworkAvailable()) {
							// Saved under the account's file name, the same path findview and the
							// avatar download read from; a file that could not be saved is not uploaded.
							if (!write(photo, LoginData.insatllPath(this),
									userInfo.getAccountName() + ".png")) {
								ToastMake(R.string.userset_edit_fail);
								progressDialog1.dismiss();
								return;
							}
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Asks the server for an upload target. A reply with ret 0 and
									// errcode 0 carries the remote file name and an upload key.
									String[] params = {
											"upHeadImage",
											LoginData.LOGIN_SUCESS_AUTHKEY_NEW };
									String headImage = WebData.sendHttpMessge(
											"upHeadImage", params);
									if (headImage != null) {
										try {
											JSONObject obj = new JSONObject(
													headImage);
											int ret = obj.optInt("ret");
											int errcode = obj.optInt("errcode");

											if (ret == 0 && errcode == 0) {
												String filename = obj
														.optString("filename");
												String upkey = obj
														.optString("upkey");
												// IO.UNDEFINED_KEY is a static library field, so the
												// remote file name set here is what doUpload reads
												// as its key.
												IO.UNDEFINED_KEY = filename;
												uptoken = upkey;

												// Uploads the PNG just written, addressed by a Uri
												// parsed from its plain file path.
												doUpload(Uri.parse(LoginData
														.insatllPath(UserSettingActivity.this)
														+ userInfo
																.getAccountName()
														+ ".png"));
												// Returning here skips the failure toast; the
												// spinner is then closed by doUpload's callbacks or
												// by handler message 5.
												return;
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// no upload key: the spinner goes and the user is told
									if (progressDialog1 != null) {
										progressDialog1.dismiss();
									}
									userInfoHandler.obtainMessage(12,
											getString(R.string.userset_edit_fail)).sendToTarget();

								}
							}).start();
						} else {
							ToastMake(R.string.userset_network_delay);
							progressDialog1.dismiss();
						}

					} else {
						ToastMake(R.string.userset_network_delay);
						progressDialog1.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Allows one upload at a time: set in doUpload and cleared in both callbacks, while a call
	 * made during an upload only logs.
	 */
	boolean uploading = false;

	/**
	 * Sends the file at uri with the current uptoken under the key in IO.UNDEFINED_KEY; success
	 * closes the spinner, and failure also posts a toast through message 12.
	 */
	private void doUpload(Uri uri) {
		if (uploading) {
			Log.i("七牛" + TAG, "上传中，请稍后");
		} else {
			uploading = true;
			String key = IO.UNDEFINED_KEY;

			PutExtra extra = new PutExtra();
			extra.params = new HashMap<String, String>();
			// "x:" parameters are custom variables the upload service returns in its response.
			extra.params.put("x:a", "头像");
			Log.i("七牛" + TAG, "上传中");
			IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {
				@Override
				public void onProcess(long current, long total) {
					Log.i("七牛" + TAG, current + "/" + total);
				}

				@Override
				public void onSuccess(JSONObject resp) {
					uploading = false;
					String hash = resp.optString("hash", "");
					resp.optString("x:a", "");
					String s1 = "http://" + domain + "/" + hash;
					if (progressDialog1 != null) {
					}
					// The dialog may already be dismissed and nulled by handler message 5.
					if (progressDialog1 != null) {
						progressDialog1.dismiss();
						progressDialog1 = null;
					}

				}

				@Override
				public void onFailure(Exception ex) {
					uploading = false;
					Log.i("七牛" + TAG, "错误:" + ex.getMessage());
					if (progressDialog1 != null) {
						progressDialog1.dismiss();
						progressDialog1 = null;
					}
					userInfoHandler.obtainMessage(12,
							getString(R.string.userset_edit_fail)).sendToTarget();
				}
			});
		}
	}

	/**
	 * domain is computed once at class load from bucketName, so assigning bucketName later does
	 * not change domain.
	 */
	public static String bucketName = "example-bucket";

	public static String domain = bucketName + ".qiniudn.com";

	/**
	 * Saves bm as a JPEG at quality 80 under the install path. fileName must resolve inside that
	 * directory, or an IOException is thrown. mkdir creates only the last directory level.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(LoginData.insatllPath(this));
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(LoginData.insatllPath(this) + fileName);
		if (!isInsideDir(dirFile, myCaptureFile)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();

	}

	private AsyncImageLoader imageloader;

	/**
	 * Runs on the thread that created the activity and applies worker results. The what-codes in
	 * use are 1 for a UserInfo, 2 for an edited UserInfo, 5 for an avatar Bitmap, 7 for a
	 * result-code Bundle, 10 for a Drawable and 12 for toast text.
	 */
	private Handler userInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final UserInfo info = (UserInfo) msg.obj;
				if (info != null) {
					// Each field is shown and cached only when it isn't one of the placeholders;
					// otherwise the "not set" text is shown and its cache entry is set to null, so
					// initData falls back to defaults next time.
					if (info.getName() != null
							&& !info.getName().equals("null")
							&& !info.getName().equals(" ")
							&& !info.getName().equals("-1")
							&& !info.getName().equals("")
							&& !info.getName().equals("未填写")) {
						tvName.setText(info.getName());
						MySharedPreferenceUtil.putString(ctxt, "linkname",
								info.getName());
					} else {
						tvName.setText(getResources().getString(
								R.string.camera_main_start_pwd_notset));
						MySharedPreferenceUtil.putString(ctxt, "linkname",
								null);
					}

					if (info.getAccountName() != null
							&& !info.getAccountName().equals("null")
							&& !info.getAccountName().equals(" ")
							&& !info.getAccountName().equals("-1")
							&& !info.getAccountName().equals("")
							&& !info.getAccountName().equals("未填写")) {
						tvAccountName.setText(info.getAccountName());
						MySharedPreferenceUtil.putString(ctxt, "account",
								info.getAccountName());
					}

					// Any permit flag other than "0", including "-1" for blank, disables the
					// account-name row and stores changeuser false; a null flag leaves things as
					// they are.
					if (info.getPermitAlterUerName() != null
							&& !info.getPermitAlterUerName().equals("0")) {
						// 不允许改
						rlUserSetAccountName.setEnabled(false);
						ivUserAcc.setBackgroundColor(Color
								.parseColor("#00000000"));
						MySharedPreferenceUtil.putBoolean(ctxt, "changeuser",
								false);
					}

					if (info.getPhone() != null
							&& !info.getPhone().equals("null")
							&& !info.getPhone().equals(" ")
							&& !info.getPhone().equals("")
							&& !info.getPhone().equals("-1")
							&& !info.getPhone().equals("未填写")) {
						// Uses the same masking as initData, but the full number is cached so the
						// next initData can mask it again.
						tvPhoneBound.setText(info.getPhone().substring(0, 3)
								+ "****"
								+ info.getPhone().substring(8,
										info.getPhone().length()));
						MySharedPreferenceUtil.putString(ctxt, "phonebound",
								info.getPhone());

					} else {
						tvPhoneBound.setText(getResources().getString(
								R.string.userset_no_bound));
						MySharedPreferenceUtil.putString(ctxt, "phonebound",
								null);
					}

					if (info.getEmail() != null
							&& !info.getEmail().equals("null")
							&& !info.getEmail().equals(" ")
							&& !info.getEmail().equals("-1")
							&& !info.getEmail().equals("")
							&& !info.getEmail().equals("未填写")) {
						MySharedPreferenceUtil.putString(ctxt, "mailbound",
								info.getEmail());
						tvMailBound.setText(info.getEmail().substring(0, 1)
								+ "****"
								+ info.getEmail().substring(
										info.getEmail().indexOf("@"),
										info.getEmail().length()));
					} else {
						tvMailBound.setText(getResources().getString(
								R.string.userset_no_bound));
						MySharedPreferenceUtil.putString(ctxt, "mailbound",
								null);
					}

					// The image id is used as a download URL, and a fetch starts only when it
					// isn't "0" or "-1" and the network is up.
					if (info.getIamgeId() != null
							&& !info.getIamgeId().equals("0")
							&& !info.getIamgeId().equals("-1")
							&& isNetworkAvailable()) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								File file = new File(LoginData.insatllPath(UserSettingActivity.this)
										+ info.getAccountName() + ".png");
								// An existing local PNG is used as it is, so the server image is
								// downloaded only when no file exists for the account.
								if (!file.exists()) {
									HttpGet httpRequest = new HttpGet(
											info.getIamgeId());
									HttpClient httpclient = new DefaultHttpClient();
									try {
										HttpResponse httpResponse = httpclient
												.execute(httpRequest);
										if (httpResponse.getStatusLine()
												.getStatusCode() == HttpStatus.SC_OK) {
											HttpEntity httpEntity = httpResponse
													.getEntity();
											InputStream is = httpEntity.getContent();
											System.out.println(is.available());
											System.out.println("Get, Yes!");
											Bitmap bitmap = BitmapFactory
													.decodeStream(is);
											// The download is saved to disk before message 5 is
											// posted, so findview shows it on the next visit.
											write(bitmap,
													LoginData.insatllPath(UserSettingActivity.this),
													info.getAccountName() + ".png");
											Message msg = userInfoHandler
													.obtainMessage();
											msg.obj = bitmap;
											msg.what = 5;
											msg.sendToTarget();
											is.close();
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else {
									Bitmap bit = BitmapFactory.decodeFile(LoginData.insatllPath(UserSettingActivity.this)
											+ info.getAccountName() + ".png");
									Message msg = userInfoHandler
											.obtainMessage();
									msg.obj = bit;
									msg.what = 5;
									msg.sendToTarget();
								}
							}
						}).start();
					}
				}
				break;
			case 2:
				// Shows the edited fields unmasked and toasts success.
				UserInfo userinfo = (UserInfo) msg.obj;

				tvName.setVisibility(View.VISIBLE);
				tvAccountName.setVisibility(View.VISIBLE);
				tvPhoneBound.setVisibility(View.VISIBLE);
				tvMailBound.setVisibility(View.VISIBLE);

				ToastMake(R.string.userset_edit_success);
				tvName.setText(userinfo.getName());
				tvPhoneBound.setText(userinfo.getPhone());
				tvMailBound.setText(userinfo.getEmail());
				break;
			// Besides showing the avatar, this closes any open progress dialog, such as the upload
			// spinner.
			case 5:
				Bitmap bit = (Bitmap) msg.obj;

				ivTouxiang.setImageBitmap(bit);
				if (progressDialog1 != null) {
					progressDialog1.dismiss();
					progressDialog1 = null;
				}
				break;
			// Result "51" and result "333" each show a toast; "49" and any other value show
			// nothing.
			case 7:
				String result = ((Bundle) msg.obj).getString("result");

				if (result.equals("49")) {

				} else if (result.equals("51")) {
					ToastMake(R.string.userset_boundother_account);
				} else if (result.equals("333")) {
					ToastMake(R.string.userset_authorization_fail);
				}

				break;
			case 10:
				Drawable drawable = (Drawable) msg.obj;
				ivTouxiang.setImageDrawable(drawable);
				break;
			// Lets worker threads show arbitrary text, since a Toast must be created on this
			// thread.
			case 12:
				Toast.makeText(UserSettingActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows trueResId when isOAuth is true, otherwise falseResId.
	 */
	public void changeOAuthImageState(ImageView view, boolean isOAuth,
			int trueResId, int falseResId) {
		if (isOAuth) {
			view.setImageResource(trueResId);
		} else {
			view.setImageResource(falseResId);
		}
	}

	/**
	 * Writes bm as a PNG to path + name and returns true only if writing and closing both
	 * succeeded. path must end with a separator because the two are joined directly. A name that
	 * resolves outside path is rejected, and the method returns false.
	 */
	public boolean write(Bitmap bm, String path, String name) {
		boolean success = false;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		File dirfile = new File(path + name);
		FileOutputStream out = null;
		ByteArrayOutputStream baos = null;
		try {
			if (!isInsideDir(file, dirfile)) {
				throw new IOException("Invalid file name: " + name);
			}
			baos = new ByteArrayOutputStream();
			// Compressed fully into memory first, so a compression failure (e.g. no bitmap) leaves
			// the file as it was rather than empty or partial.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			if (!dirfile.exists()) {
				dirfile.createNewFile();
			}
			out = new FileOutputStream(dirfile);
			out.write(baos.toByteArray());
			out.flush();
			// success is set only after the flush; any earlier exception falls through to the
			// finally block with false.
			success = true;
		} catch (Exception e) {

		} finally {
			try {
				baos.close();
				out.close();
			} catch (Exception e2) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator stops prefix tricks: for dir /a/app, the file /a/app2/x fails the check
	 * because it doesn't start with /a/app/.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Decodes the file at path in two passes, first reading only its size and then decoding at a
	 * power-of-two sample size aimed near 70 pixels; a missing file returns null.
	 */
	private Bitmap decodeFile(String path) {
		Bitmap bitmap = null;
		try {
			File f = new File(path);
			if (f.exists()) {
				f.mkdir();
			}
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
			// allocates no pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// Doubles scale while both halved dimensions stay at least 70. For example, 1000x800
			// gives scale 2, then 4, then 8; at 8, 1000/8/2 is 62, so it stops, and the decode is
			// about 125x100.
			while (o.outWidth / scale / 2 >= REQUIRED_SIZE
					&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A fresh stream is opened because the bounds pass consumed the first one.
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					o2);

		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}

	/**
	 * Applies the same two-pass sampling as decodeFile to an in-memory bitmap, encoding it to PNG
	 * once for each pass; any exception gives null.
	 */
	private Bitmap decodeFileBit(Bitmap bit) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(Bitmap2Bytes(bit), null, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			while (o.outWidth / scale / 2 >= REQUIRED_SIZE
					&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(Bitmap2Bytes(bit), null, o2);

		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Encodes bm as PNG into memory and returns a stream over those bytes; PNG is lossless, so the
	 * quality value has no effect.
	 */
	public static InputStream Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	/**
	 * Shows the string resource r as a long toast; it must be called on the UI thread.
	 */
	public void ToastMake(int r) {
		Toast.makeText(this, getResources().getString(r), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Callback for the Tencent SDK whose handlers take no action on completion, error or cancel.
	 */
	private class BaseUiListener1 implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		public void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}

	// 网络请求线程
	class GetUserInfoRunnable implements Runnable {

		/**
		 * Runs on a worker thread. It fetches the profile with the stored auth key and posts a
		 * filled UserInfo as message 1, or an empty message 0 to NetFaileHandler when the server
		 * reports an error. A null reply or bad JSON posts nothing.
		 */
		@Override
		public void run() {

			String[] params = { "getUserinfo", LoginData.LOGIN_SUCESS_AUTHKEY_NEW };
			String xmldata = WebData.sendHttpMessge("getUserinfo", params);
			if (xmldata != null) {
				try {
					JSONObject info = new JSONObject(xmldata);
					int rec = info.optInt("ret");
					int errcode = info.optInt("errcode");
					if (rec == 0 && errcode == 0) {
						userInfo = new UserInfo();
						String name = info.optString("name");
						String realname = info.optString("realname");
						String tel = info.optString("tel");
						String email = info.optString("email");
						String addr = info.optString("addr");
						int loginnum = info.optInt("loginnum");
						String lasttime = info.optString("lasttime");
						String imagehead = info.optString("imagehead");
						String createip = info.optString("createip");
						String ispwdtry = info.optString("ispwdtry");
						// Blank or whitespace-only strings become "-1", one of the placeholders
						// that the handler and onClick treat as not set; lasttime and loginnum are
						// not normalised.
						if (name.equals("") || name.trim().length() == 0) {
							name = "-1";
						}
						if (realname.equals("") || realname.trim().length() == 0) {
							realname = "-1";
						}
						if (tel.equals("") || tel.trim().length() == 0) {
							tel = "-1";
						}
						if (email.equals("") || email.trim().length() == 0) {
							email = "-1";
						}
						if (addr.equals("") || addr.trim().length() == 0) {
							addr = "-1";
						}
						if (imagehead.equals("") || imagehead.trim().length() == 0) {
							imagehead = "-1";
						}
						if (createip.equals("") || createip.trim().length() == 0) {
							createip = "-1";
						}
						if (ispwdtry.equals("") || ispwdtry.trim().length() == 0) {
							ispwdtry = "-1";
						}

						// The server's "name" is the account name, "realname" is the displayed
						// nickname, and "ispwdtry" becomes the permit flag checked before
						// account-name edits.
						userInfo.setAccountName(name);
						userInfo.setName(realname);
						userInfo.setPhone(tel);
						userInfo.setEmail(email);
						userInfo.setAddress(addr);
						userInfo.setLoginCount(loginnum);
						userInfo.setLastLoginTime(lasttime);
						userInfo.setIamgeId(imagehead);
						userInfo.setIP(createip);
						userInfo.setPermitAlterUerName(ispwdtry);
						Message msg = userInfoHandler.obtainMessage();
						msg.obj = userInfo;
						msg.what = 1;
						msg.sendToTarget();
					} else {
						NetFaileHandler.sendEmptyMessage(0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends one GET request whose query string the constructor completes, reading the body when
	 * the status is 200.
	 */
	class SetFactoryParamRunnable implements Runnable {

		String uriS = "http://192.168.1.101:81/set_factory_param.cgi?server=user.server.example&loginuse=";

		public SetFactoryParamRunnable(String user, String pas) {

			// The password goes through encodeParam before being appended to the query.
			uriS += user + "&loginpas=" + encodeParam(pas)
					+ "&alarm_server=203.0.113.10:808/VSTC";

		}

		@Override
		public void run() {

			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(uriS);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Allows 15 seconds to connect and 10 seconds to read before an IOException ends
				// the request.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				int response = urlConnection.getResponseCode();
				Log.e("", "");
				if (response == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = urlConnection.getInputStream();

					readStream(inputStream);

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// This catch also covers urlConnection still being null when new URL or
					// openConnection threw.
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the stream as UTF-8 and joins its lines without separators, so "a\nb" becomes "ab"; an
	 * I/O error returns null.
	 */
	public String readStream(InputStream inputStream) {
		String value = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			StringBuffer sb = new StringBuffer();

			for (;;) {
				String str = br.readLine();
				if (str == null)
					break;
				sb.append(str);
			}
			value = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Handles the avatar popup's buttons, dismissing the popup before opening the camera or
	 * picker; cancel only dismisses it.
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_user_pop_camera1:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				getImageFromCamera();
				break;
			case R.id.btn_user_pop_gre1:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				doPickPhotoFromGallery();
				break;
			case R.id.btn_cancel1:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Builds the full-width avatar popup with camera, gallery and cancel buttons. It is focusable,
	 * has a transparent background and uses the AnimationPreview animation, and onClick shows it
	 * at the bottom centre.
	 */
	private void initPopuptWindow() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) layoutInflater.inflate(
				R.layout.userinfo_set_pop, null, true);
		Button btnCamera = (Button) menuView
				.findViewById(R.id.btn_user_pop_camera1);
		Button btnGer = (Button) menuView.findViewById(R.id.btn_user_pop_gre1);
		Button btnCancel = (Button) menuView.findViewById(R.id.btn_cancel1);

		btnCamera.setOnClickListener(new MyOnclickListener());
		btnGer.setOnClickListener(new MyOnclickListener());
		btnCancel.setOnClickListener(new MyOnclickListener());
		mPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setContentView(menuView);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
	}

	// 调用摄像头
	protected void getImageFromCamera() {
		// Opens the camera only when external storage is mounted; with no output Uri given, the
		// result comes back through the "data" extra that onActivityResult reads.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(i, REQUEST_CODE_CAPTURE_CAMERA);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.userset_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resolves a content Uri to a file path from the first row of its media DATA column; the
	 * cursor comes from managedQuery, so the activity manages its lifetime.
	 */
	private String uri2filePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(index);
		return path;
	}

	/**
	 * Returns false only when the locale's language ends in "en"; every other language, such as
	 * "zh" or "es", returns true.
	 */
	private boolean isEs() {
		Locale locale = UserSettingActivity.this.getResources()
				.getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("en")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Any other value, a missing
		// tag, or an unreadable file gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Asks for confirmation before logout. On OK it clears the cached profile, the account name,
	 * the login type and the stored credentials, starts LoginByVstarcam with isLogin "1", then
	 * closes every registered activity and this one.
	 */
	private void showSureDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				UserSettingActivity.this);
		builder.setIcon(R.drawable.eye4);
		builder.setMessage(R.string.exit_login_info);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent it2 = new Intent(UserSettingActivity.this,
						LoginByVstarcam.class);
				it2.putExtra("isLogin", "1");
				clearLocationUserinfo();
				MySharedPreferenceUtil.putString(ctxt, "accountname", null);
				saveLoginType("");
				clearLoginInfo();
				// The login screen is started before exit(), so it is not among the activities
				// exit() closes.
				startActivity(it2);
				MyApplication.getInstance().exit();
				UserSettingActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Resets the cached profile strings to null and the changeuser and third-party flags to false,
	 * so a later initData shows defaults.
	 */
	public void clearLocationUserinfo() {
		MySharedPreferenceUtil.putString(ctxt, "linkname", null);
		MySharedPreferenceUtil.putString(ctxt, "account", null);
		MySharedPreferenceUtil.putString(ctxt, "phonebound", null);
		MySharedPreferenceUtil.putString(ctxt, "mailbound", null);
		MySharedPreferenceUtil.putBoolean(ctxt, "changeuser", false);
		MySharedPreferenceUtil.putBoolean(ctxt, "thridQQ", false);
		MySharedPreferenceUtil.putBoolean(ctxt, "thridSINA", false);

	}
	/**
	 * Stores type under "login_type"; getLoginType reads it, and an empty string still counts as
	 * present there.
	 */
	private void saveLoginType(String type) {
		SharedPreferences shared = getSharedPreferences("login_type",
				Context.MODE_PRIVATE);
		shared.edit().putString("login_type", type).commit();
		Log.i("info", "自动登录保存" + type);
	}

	/**
	 * Clears the whole Weibo and QQ preference files but only blanks "userpwd" in "userinfo",
	 * keeping its other keys.
	 */
	private void clearLoginInfo() {
		SharedPreferences sharedsina = getSharedPreferences("sinaInfo",
				Context.MODE_PRIVATE);
		sharedsina.edit().clear().commit();
		SharedPreferences sharedqq = getSharedPreferences("qq_username",
				Context.MODE_PRIVATE);
		sharedqq.edit().clear().commit();
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		sp.edit().putString("userpwd", "").commit();
	}

	/**
	 * A left-to-right fling longer than MINLEN closes the screen with a slide animation, while
	 * flings in the other direction are ignored.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x1 = e1.getX();
			float x2 = e2.getX();
			float oldX, newX;
			if (x1 < x2) {
				oldX = x1;
				newX = x2;
			} else {
				oldX = x2;
				newX = x1;
			}
			// Because oldX is the smaller x, distanceX is never negative. For example, x1 = 50 and
			// x2 = 300 give 250, which is more than 200, so the screen closes.
			float distanceX = newX - oldX;
			// only a left-to-right swipe closes the screen
			if (x1 < x2 && distanceX > MINLEN) {
				UserSettingActivity.this.finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
