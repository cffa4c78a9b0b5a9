/*
 * Shows the user's bound phone number or email in masked form, depending on the "type" extra.
 * Tapping the change row opens OAuthUserDialog. The dialog sends a "login" request with the
 * account name and the typed password on a worker thread. On success it stores the returned
 * authkey in LoginData and posts code 7, and handler then opens the phone or email binding screen.
 * Login errors post codes 5 or 6, which toast and finish. UpdateDataRunnable shares the same
 * handler, using codes 1 and 2.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.Sha1EncryptionUtil;
import object.p2pipcam.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.net.WebData;

/**
 * 绑定手机或者邮箱界面
 * 
 */
public class UserSettingPhoneActivity extends Activity implements
		View.OnClickListener {
	// UI资源文件
	private ImageView back;
	private RelativeLayout back_layout; // 返回键
	private TextView tvTitle, tvBound, tvPhone; // 主标题
	private RelativeLayout rlChangePhone; // 修改数据按钮
	private UserInfo userInfo; // 用户信息
	private EditText etUserOAuth;
	private String oauthmail, oauthsms, mymail, mytel;
	private boolean isOAuthDone = false;
	private TextView tvBoundPhone;// 账户绑定

	private String type;// 区别是邮箱绑定还是手机绑定
	/**
	 * InitData sets only one of these two, based on type. onResume masks whichever one is
	 * non-null, using the value captured at start-up.
	 */
	private String phoneNumber = null;
	private String emailNumber = null;

	// 网络错误提示
	Handler NetFaileHandler = new Handler() {
		// Unlike the nickname screen, a network failure here only shows a toast and keeps the
		// screen open.
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(UserSettingPhoneActivity.this,
					getString(R.string.net_connection_faile), Toast.LENGTH_LONG)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersetting_item_phone_bound);
		tvTitle = (TextView) findViewById(R.id.tv_userphonebound_item);
		tvBoundPhone = (TextView) findViewById(R.id.tv_oatuh_phone);
		back = (ImageView) findViewById(R.id.back_phonebound);
		tvPhone = (TextView) findViewById(R.id.tv_phonebound_phone);
		rlChangePhone = (RelativeLayout) findViewById(R.id.relativeLayout_phone_change);
		tvBound = (TextView) findViewById(R.id.tv_usersetting_bound);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
		rlChangePhone.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		back.setOnClickListener(this);
		InitData();

	}

	/*
	 * 初始化数据
	 */
	public void InitData() {
		Intent bundle = getIntent();
		userInfo = (UserInfo) bundle.getSerializableExtra("userinfo");
		type = bundle.getStringExtra("type");
		// Any type other than "phone" takes the email path. The title is replaced only for email,
		// so the phone path keeps the layout's default title.
		if (type.equals("phone")) {
			phoneNumber = userInfo.getPhone();
			tvBound.setText(this.getResources().getString(
					R.string.userset_bound_phone_change));
			tvBoundPhone.setText(this.getResources().getString(
					R.string.userset_bound_phone));
		} else {
			emailNumber = userInfo.getEmail();
			tvTitle.setText(this.getResources().getString(
					R.string.userset_bound_mail));
			tvBound.setText(this.getResources().getString(
					R.string.userset_bound_mail_change));
			tvBoundPhone.setText(this.getResources().getString(
					R.string.userset_bound_mail));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The phone mask keeps the first three characters and everything from index 8 on, so the
		// number needs at least 8 characters. For example, "13812345678" shows as "138****678".
		if (null != phoneNumber && !phoneNumber.equals("")
				&& !phoneNumber.equals(" ")) {
			tvPhone.setText(phoneNumber.substring(0, 3)
					+ "****"
					+ phoneNumber.substring(8, phoneNumber.length()));
		}
		if (null != emailNumber && !emailNumber.equals("")
				&& !emailNumber.equals(" ")) {
			tvPhone.setText(emailNumber.substring(0, 1)
					+ "****"
					+ emailNumber.substring(emailNumber.indexOf("@"),
							emailNumber.length()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.back_phonebound:
			finish();
			break;
		case R.id.relativeLayout_phone_change:// 修改手机或邮箱绑定
			// 先获取账户名，然后输入密码
			if (userInfo != null) {
				// The dialog receives the account name from userInfo. That name is later read back
				// from the dialog's TextView as the login name.
				OAuthUserDialog dialog = new OAuthUserDialog(this,
						R.style.MyDialog, userInfo.getAccountName());
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The height is the full display height (factor 1.0). The width is a fixed 100
				// pixels.
				lp.height = (int) (getWindowManager().getDefaultDisplay()
						.getHeight() * 1.0); // 高度
				lp.width = 100;
				dialogWindow.setAttributes(lp);
				dialog.show();
			}
			break;
		}
	}

	public void ToastMake(int r) {
		Toast.makeText(this,
				UserSettingPhoneActivity.this.getResources().getString(r),
				Toast.LENGTH_LONG).show();
	}

	// 修改用户信息
	// ParaList:realname,tel,email,addr
	class UpdateDataRunnable implements Runnable {
		String realname, tel, email, addr;

		public UpdateDataRunnable(String realname, String tel, String email,
				String addr) {
			this.realname = realname;
			this.tel = tel;
			this.email = email;
			this.addr = addr;
		}

		public void run() {
			UserInfo userinfo = new UserInfo();
			userinfo.setName(realname);
			userinfo.setEmail(email);
			userinfo.setPhone(tel);
			userinfo.setAddress(addr);
			// The parameter order is method name, session authkey, realname, tel, email, addr.
			String[] Parameters = { "updateUserinfo",
					LoginData.LOGIN_SUCESS_AUTHKEY_NEW, realname, tel, email,
					addr };
			String result = WebData.sendHttpMessge("updateUserinfo",
					Parameters);
			if (result == null) {
				NetFaileHandler.sendEmptyMessage(0);
			} else {
				try {
					JSONObject obj = null;
					obj = new JSONObject(result);

					int ret = obj.optInt("ret");
					int errcode = obj.optInt("errcode");

					// optInt returns 0 for missing keys, so ret and errcode must both be 0 or
					// absent to count as success.
					if (ret == 0 && errcode == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.sendToTarget();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Codes 1 and 2 come from UpdateDataRunnable; codes 5, 6 and 7 come from the dialog's login
	 * thread. Every code except 7 finishes the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastMake(R.string.userset_edit_success);
				finish();
				break;
			case 2:
				ToastMake(R.string.userset_edit_fail);
				finish();
				break;
			case 5:
				ToastMake(R.string.userset_pw_error);
				finish();
				break;
			case 6:
				ToastMake(R.string.userset_not_user);
				finish();
				break;
			case 7:
				// Code 7 does not finish this screen. Returning to it runs onResume again, which
				// redraws from the values captured in InitData.
				if (type.equals("phone")) {
					Intent intent = new Intent(UserSettingPhoneActivity.this,
							UserSettingPhoneStep2.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(UserSettingPhoneActivity.this,
							UserInfoEmailBoundActivity.class);
					// The email screen receives the text currently shown in tvPhone, which
					// onResume set to the masked form.
					intent.putExtra("mail", tvPhone.getText().toString().trim());
					startActivity(intent);
				}
				break;
			}
		};
	};

	// 验证账户密码的dialog
	public class OAuthUserDialog extends Dialog implements View.OnClickListener {

		private TextView tvUserAccountName;// 用户名
		private EditText etUserPw;// 密码输入框
		private TextView tvOK, tvCancel;// 确定取消按钮
		private String accountName;// 账户名

		/**
		 * The theme is passed through to Dialog. The account name is kept until onCreate puts it
		 * in tvUserAccountName.
		 */
		public OAuthUserDialog(Context context, int theme, String accountName) {
			super(context, theme);
			this.accountName = accountName;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.oauth_user_dialog);

			tvUserAccountName = (TextView) findViewById(R.id.tv_oatuh_dialog_usernamer);
			tvUserAccountName.setText(accountName);
			etUserPw = (EditText) findViewById(R.id.et_oauth_dialog_pw);
			tvOK = (TextView) findViewById(R.id.tv_userdialog_ok);
			tvCancel = (TextView) findViewById(R.id.tv_userdialog_cancel);
			tvOK.setOnClickListener(this);
			tvCancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_userdialog_cancel:
				this.dismiss();
				break;
			case R.id.tv_userdialog_ok:
				// An empty password or the literal "null" starts no request, and the dialog stays
				// open.
				if (!etUserPw.getText().toString().equals("")
						&& !etUserPw.getText().toString().equals("null")
						&& etUserPw.getText().toString() != null) {
					new Thread(new Runnable() {
						public void run() {
							final String loginname = tvUserAccountName
									.getText().toString().trim();
							final String loginpwd = etUserPw.getText()
									.toString().trim();

							String time = Sha1EncryptionUtil
									.getCurrentDeviceTime();
							// random is in 0 to 999. The signature is computed from the same time
							// and random strings that are sent next to it, so these three values
							// must come from the same call.
							int random = new Random().nextInt(1000);
							String brand = LoginData
									.getDeviceInfo(UserSettingPhoneActivity.this);
							String[] Parameters = { "login", loginname,
									loginpwd, "0", "1", brand,
									Sha1EncryptionUtil.VSSignature(
											time, random + ""), time,
									random + "", "0", "0" }; // 调用login接口验证用户密码
							String result = WebData.sendHttpMessge("login", Parameters);
							// the response carries the authkey, so only its presence is logged
							LogTools.LogWe("login result="
									+ (result == null ? "null" : "received"));
							if(result == null){
								NetFaileHandler.sendEmptyMessage(0);
							}else{
								JSONObject obj = null;
								try {
									obj = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// If the reply cannot be parsed, obj stays null, the failure is
								// only logged, and the dialog stays open.
								if (obj == null) {
									LogTools.LogWe("login obj null");
								} else {
									// optString returns "" when authkey is missing. The value is
									// stored in the activity field loginResultNew.
									loginResultNew = obj.optString("authkey");
									int ret = obj.optInt("ret");
									int errcode = obj.optInt("errcode");

									if (ret == 0 && errcode == 0) {

										// An empty authkey keeps the previous global key. A
										// non-empty one replaces the key that later requests, such
										// as UpdateDataRunnable, send.
										if (loginResultNew.length() > 0) {
											LoginData.LOGIN_SUCESS_AUTHKEY_NEW = loginResultNew;
										}

										// Any ret/errcode pair other than 0/0, 1/1 or 1/2 posts
										// nothing and leaves the dialog open.
										Message msg = handler.obtainMessage();
										msg.what = 7;
										msg.sendToTarget();
										dismiss();
									} else if (ret == 1 && errcode == 1) {
										// 用户不存在
										Message msg = handler.obtainMessage();
										msg.what = 6;
										msg.sendToTarget();
										dismiss();
									} else if (ret == 1 && errcode == 2) {
										// 密码错误
										Message msg = handler.obtainMessage();
										msg.what = 5;
										msg.sendToTarget();
										dismiss();
									}
								}
							}
							
						};
					}).start();
				}
				break;
			}
		}

	}

	/**
	 * Holds the authkey from the most recent login reply. It is written on the dialog's worker
	 * thread and starts as "-1" before any login.
	 */
	private String loginResultNew = "-1";
}
