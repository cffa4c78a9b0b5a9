/*
 * Lets a signed-in user change the account password: three fields are checked locally, then a
 * worker thread posts the old and new password to the web service, and MsgHandler turns the reply
 * into a toast. The old password and user name arrive as intent extras read in initData, so
 * onCreate must run initView and initData before any click can be handled. On success the screen
 * waits briefly, wipes the stored login state across several preference files and starts the login
 * screen. A left-to-right fling, either back control or the cancel button simply closes the
 * screen.
 */
package vstc.QWCJS.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashSet;
import java.util.Set;

import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;

public class EditUserInfoActivity extends GlobalActivity implements
		View.OnClickListener {

	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String ConnectionURL = "http://api.service.example/2.0/services/Service?wsdl";
	private static final String guid = "{YOUR_SERVICE_GUID}";
	private static final String getUpdatepwd = "updatepwd2";

	private Button btnAdd;
	private Button btnCancel;
	private EditText etOldpwd;
	private EditText etNewpwd;
	private EditText etRepwd;
	private Set<String> tags = new LinkedHashSet<String>();
	private TextView tv_back;
	private ImageView iv_back;
	private String getName;
	private String getPwd;
	private TextView descriptionadd;
	private Context ctxt;
	private GestureDetector mGustureDetector;
	private MyGestureDetector mydetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_user_pwd);
		MyApplication.getInstance().addActivity(this);
		
		ctxt = this;
		initView();
		initData();
		mydetector = new MyGestureDetector();
		mGustureDetector = new GestureDetector(this, mydetector);

	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first, so a fling is noticed even when it
		// starts on a button or text field; normal dispatch still runs and its result is returned,
		// so taps keep working.
		mGustureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x1 = e1.getX();
			float x2 = e2.getX();
			// Only a left-to-right fling counts: x1 < x2 always leaves distance as x2 - x1, and
			// the screen closes when that exceeds MINLEN, e.g. 40 to 200 gives 160 and finishes,
			// while 40 to 120 gives 80 and does not.
			if (x1 < x2) {
				float distance = x1 - x2;
				if (distance > 0) {
					distance = x1 - x2;
				} else {
					distance = x2 - x1;
				}
				if (distance > MINLEN) {
					finish();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	// 滑屏的最小长度
	private final int MINLEN = 100;

	private void initData() {
		Intent data = getIntent();
		// userpwd is both the value the old-password field is checked against and the old password
		// sent to the server; if the extra is missing it stays null and isTruePwd can never pass,
		// since equals(null) is false.
		getName = data.getStringExtra("username");
		getPwd = data.getStringExtra("userpwd");
		Log.i("info", "name:" + getName);
	}

	private void initView() {
		iv_back = (ImageView) this.findViewById(R.id.back);
		iv_back.setOnClickListener(this);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		btnAdd = (Button) findViewById(R.id.edit_user_btnAdd);
		btnCancel = (Button) findViewById(R.id.edit_user_btnCancel);
		etOldpwd = (EditText) findViewById(R.id.et_user_set_oldpwd);
		etNewpwd = (EditText) findViewById(R.id.et_user_set_newpwd);
		etRepwd = (EditText) findViewById(R.id.et_user_set_renewpwd);
		descriptionadd = (TextView) findViewById(R.id.edit_userinfo_shuo);

		String message = (String) getResources().getText(R.string.info1);
		String mess = (String) getResources().getText(R.string.info2);
		descriptionadd.setText("        " + message + "\n        " + mess
				+ "\n        ");

		btnAdd.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private boolean isTruePwd() {
		// The typed old password is compared untrimmed, so a trailing space makes it fail even
		// when the rest matches.
		if (!etOldpwd.getText().toString().equals(getPwd)) {
			Toast.makeText(this,
					getResources().getString(R.string.edit_userinfo_oldpwd_wrong),
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	private boolean checkSame() {
		// Both new-password fields are trimmed before comparing, so "abc123 " and "abc123" count
		// as equal.
		if (!etNewpwd.getText().toString().trim()
				.equals(etRepwd.getText().toString().trim())) {
			Toast.makeText(this,
					getResources().getString(R.string.wrong_twopwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}

	}

	private boolean checkPattern() {
		// Allows one or more ASCII letters and digits only; an empty value, an inner space, a
		// symbol or an accented letter fails.
		if (!etNewpwd.getText().toString().trim().matches("^[A-Za-z0-9]+$")) {
			Toast.makeText(this,
					getResources().getString(R.string.wrong_pattern),
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	private boolean checkLength() {
		// Five characters or fewer is rejected, so the minimum length is six: "abc12" fails,
		// "abc123" passes.
		if (etNewpwd.getText().toString().trim().length() <= 5) {
			Toast.makeText(this, getResources().getString(R.string.shortpwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	private void exitLogin() {
		// Every saved login value is reset before the login screen is started, so nothing from
		// this account remains in preferences when it opens.
		Intent it = new Intent(EditUserInfoActivity.this, LoginByVstarcam.class);
		clearLocationUserinfo();
		MySharedPreferenceUtil.putString(ctxt, "accountname", null);
		saveLoginType("");
		clearLoginInfo();
		startActivity(it);
		MyApplication.getInstance().exit();
		finish();
	}

	private void saveLoginType(String type) {
		// 自动登录方式
		SharedPreferences shared = getSharedPreferences("login_type",
				MODE_PRIVATE);
		// An empty type is written rather than the key being removed, so readers of login_type get
		// an empty string, not their default.
		shared.edit().putString("login_type", type).commit();
		Log.i("info", "自动登录保存" + type);

	}

	private void clearLoginInfo() {
		// The sina and qq files are emptied completely, while userinfo keeps its other keys and
		// only has userpwd blanked.
		SharedPreferences sharedsina = getSharedPreferences("sinaInfo",
				MODE_PRIVATE);
		sharedsina.edit().clear().commit();

		SharedPreferences sharedqq = getSharedPreferences("qq_username",
				MODE_PRIVATE);
		sharedqq.edit().clear().commit();

		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		sp.edit().putString("userpwd", "").commit();
	}
	public void clearLocationUserinfo() {
		MySharedPreferenceUtil.putString(ctxt, "linkname", null);
		MySharedPreferenceUtil.putString(ctxt, "account", null);
		// 第三方登录的需要清除
		MySharedPreferenceUtil.putString(ctxt, "phonebound", null);
		MySharedPreferenceUtil.putString(ctxt, "mailbound", null);
		MySharedPreferenceUtil.putBoolean(ctxt, "changeuser", false);
		MySharedPreferenceUtil.putBoolean(ctxt, "thridQQ", false);
		MySharedPreferenceUtil.putBoolean(ctxt, "thridSINA", false);
	}
	/**
	 * Runs on the main thread and maps the worker's result codes to toasts; any what value other
	 * than 0, 1 or 2 does nothing.
	 */
	private Handler MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 修改用户密码成功
				Toast.makeText(
						getApplicationContext(),
						getResources().getText(R.string.edit_userpwd_success),
						Toast.LENGTH_LONG).show();
				// Waits 1.5 seconds on a separate thread before exitLogin, so the main thread
				// stays free while the success toast shows.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						exitLogin();

					}
				}).start();

				break;
			case 1:// 用户原密码错误
				Toast.makeText(
						getApplicationContext(),
						getResources().getText(
								R.string.edit_userpwd_wrongpwd),
						Toast.LENGTH_LONG).show();
				break;
			case 2:// 修改用户密码失败
				Toast.makeText(
						getApplicationContext(),
						getResources().getText(R.string.edit_userpwd_fail),
						Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		// Read on every click but used only by the save branch, where checkSame has already made
		// it equal to the trimmed new password.
		String pwd = etRepwd.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.edit_user_btnAdd:
			// && stops at the first failing check, so one attempt shows at most one toast, checked
			// in this order: old password, match, characters, length.
			if (isTruePwd() && checkSame() && checkPattern() && checkLength()) {

				new Thread() {
					@Override
					public void run() {

						// Sends the stored old password rather than the typed one; isTruePwd has
						// already required them to be equal.
						String[] params = { "updatepwd", getPwd, pwd,
								LoginData.LOGIN_SUCESS_AUTHKEY_NEW };
						String result = WebData.sendHttpMessge("updatepwd",
								params);
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								int ret = obj.optInt("ret");
								int errcode = obj.optInt("errcode");
								// ret 0 with errcode 0 is success. ret 4 with errcode 10 is shown
								// as a wrong old password, and any other pair, a null result or
								// unparsable JSON as a generic failure.
								if (ret == 0 && errcode == 0) {

									MsgHandler.sendEmptyMessage(0);

								} else if (ret == 4 && errcode == 10) {
									MsgHandler.sendEmptyMessage(1);
								} else {
									MsgHandler.sendEmptyMessage(2);

								}

							} catch (JSONException e) {
								e.printStackTrace();
								MsgHandler.sendEmptyMessage(2);
							}
						} else {
							MsgHandler.sendEmptyMessage(2);
						}

					}
				}.start();
			}
			break;
		case R.id.edit_user_btnCancel:
			finish();
			break;

		}
	}

}
