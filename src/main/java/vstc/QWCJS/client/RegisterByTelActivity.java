/*
 * Sets a new password for an account using a verification code: the account name comes from the
 * starting intent, and the new password and code are typed here. After local checks, a worker
 * thread sends a "forgotPwd" request through WebData and reads ret and errcode from the JSON
 * reply. Outcomes reach the UI as numbered messages to messageHandler, and an empty reply reaches
 * NetFaileHandler. The back view closes the screen and the next view runs the check.
 */
package vstc.QWCJS.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;

public class RegisterByTelActivity extends GlobalActivity implements
		View.OnTouchListener, View.OnClickListener {
	private EditText userPwd, extelMessage, ensurePwd;// 密码框 验证码
	// 确认密码
	private TextView descriptionadd, next;
	private ImageView back;
	private String pwd, RePwd, code, email, name;
	private ProgressDialog pg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_sms);
		MyApplication.getInstance().addActivity(this);
		getData();
		findView();
		pg = new ProgressDialog(this);
		pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pg.setMessage(getText(R.string.forget_pwd_startgot));
	}

	/**
	 * Extras come from SendTelActivity: "email" is the value typed in its tel box and "name" is
	 * the account name.
	 */
	private void getData() {
		Intent it = getIntent();
		email = it.getStringExtra("email");
		name = it.getStringExtra("name");
	}

	private void findView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);

		userPwd = (EditText) findViewById(R.id.registerpwd);
		ensurePwd = (EditText) findViewById(R.id.registersurepwd);
		extelMessage = (EditText) findViewById(R.id.registeremail);
	}

	/**
	 * First failing check shows its dialog; here the password and confirmation are compared after
	 * trimming, and the code only has to be non-empty.
	 */
	void checkAndResetPwd() {
		readInput();
		if ((pwd.equals("")) || (pwd == null)) {
			showdialog(R.string.pwdempty);
		} else if (!pwd.matches("^[A-Za-z0-9]+$")) {
			showdialog(R.string.pwdwrong);
		} else if ((RePwd.equals("")) || (RePwd == null)) {
			showdialog(R.string.pwdempty);
		} else if (!pwd.equals(RePwd)) {
			showdialog(R.string.ensuerpwdempty);
		} else if ((code.equals("")) || (code == null)) {
			showdialog(R.string.register_tel_code_wrong);
		} else {
			pg.show();
			new Thread() {

				public void run() {
					// Order is action name, account name, new password, code, guid; RePwd equals
					// pwd once the checks pass.
					String parameter[] = { "forgotPwd", name, RePwd, code,
							"{YOUR-SERVICE-GUID}" };
					String res = WebData.sendHttpMessge("forgotPwd", parameter);
					if (pg.isShowing()) {
						pg.dismiss();
					}
					if (res != null && !res.equals("")) {
						try {
							JSONObject obj = new JSONObject(res);
							// optInt gives 0 for a missing key, so a reply without ret and errcode
							// is treated as success.
							int ret = obj.optInt("ret");
							int errcode = obj.optInt("errcode");
							if (ret == 0 && errcode == 0) {
								messageHandler.sendEmptyMessage(0);
								// The success toast uses the application context, so it does not
								// depend on this activity staying open.
								finish();
							} else if (ret == 4 && errcode == 46) {
								messageHandler.sendEmptyMessage(1);
							} else {
								messageHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							messageHandler.sendEmptyMessage(2);
							e.printStackTrace();
						}
					} else {
						// A null or empty reply is reported as a connection failure.
						NetFaileHandler.sendEmptyMessage(0);
					}
				};
			}.start();
			;
		}
	}

	void readInput() {
		pwd = userPwd.getText().toString().trim();
		RePwd = ensurePwd.getText().toString().trim();
		code = extelMessage.getText().toString().trim();
	}

	/**
	 * Created on the UI thread, so its toast runs there; the message contents are ignored.
	 */
	Handler NetFaileHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(RegisterByTelActivity.this,
					getString(R.string.net_connection_faile), Toast.LENGTH_LONG).show();
		};
	};

	public void showdialog(int id) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(id).setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).create().show();
	}

	/**
	 * Same ACTION_DOWN routing as the registration screen, keyed on the submit and Cancel ids.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.submit:

				checkAndResetPwd();
				break;
			case R.id.Cancel:
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
				break;
			default:
				break;
			}
		}
		return false;
	}

	// 0表示重置主密码成功 1表示重置主密码失败 2表示重置主密码失败
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.forget_pwd_getsuccess),
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.forget_pwd_getfaile),
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.forget_pwd_getwrong),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Both branches dismiss a visible spinner first; next runs the full check, which shows it
	 * again if the checks pass.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (pg.isShowing()) {
				pg.dismiss();
			}
			finish();
			break;

		case R.id.next:
			if (pg.isShowing()) {
				pg.dismiss();
			}
			checkAndResetPwd();
			break;

		default:
			break;
		}
	}

}
