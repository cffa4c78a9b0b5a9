/*
 * Creates a new account from a user name and password: checkAndRegister validates the trimmed
 * fields with dialogs, then shows a spinner and runs register on a worker thread. register posts
 * the details to the web service and sends a result code to msgHandler, which closes the spinner
 * and shows the matching toast. On success the activity finishes with result code 201 and the
 * account name attached.
 */
package vstc.QWCJS.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;

public class FastRegisterAccount extends GlobalActivity implements View.OnClickListener {

	private ImageView back;
	private Button ok;
	private EditText et_account;
	private EditText et_pwd;
	private CheckBox cb_show;
	private String account;
	private String pwd;
	/**
	 * Sent in six parameter slots of the register request.
	 */
	private static final String defaultValue = "-1";
	private static final String guid = "{YOUR_SERVICE_GUID}";
	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String ConnectionURL = "http://api.service.example/2.0/services/Service?wsdl";
	private static final String getSupporRegister = "add";

	/**
	 * Created once in onCreate, shown only while a register request is running, and dismissed by
	 * msgHandler.
	 */
	private ProgressDialog pg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regisiter_fast);
		MyApplication.getInstance().addActivity(this);
		findview();

		pg = new ProgressDialog(this);
		pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pg.setMessage(getString(R.string.register_ok));

	}

	private void findview() {
		et_account = (EditText) findViewById(R.id.account);
		et_pwd = (EditText) findViewById(R.id.password);
		cb_show = (CheckBox) findViewById(R.id.showpwd);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		ok = (Button) findViewById(R.id.login_button);
		ok.setOnClickListener(this);
		cb_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (isChecked) {
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					et_pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});
	}

	private void checkAndRegister() {
		account = et_account.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();

		// Checks run in order and stop at the first failure: empty name, name under six
		// characters, empty password, password under six; e.g. name "abcde" shows the
		// user_name_toolong dialog even if the password is also empty.
		if (account.equals("")) {
			showdialog(R.string.nameempty);
		} else if (account.length() < 6) {
			showdialog(R.string.user_name_toolong);
		} else if (pwd.equals("")) {
			showdialog(R.string.pwdempty);
		} else if (pwd.length() < 6) {
			showdialog(R.string.shortpwd);
		} else {
			// The spinner is shown on the main thread before the network call moves to the worker
			// thread.
			pg.show();
			new Thread() {

				@Override
				public void run() {
					register();
				}
			}.start();
		}
	}

	private void register() {
		// Runs on the worker thread; every path below ends by sending exactly one message to
		// msgHandler.
		String[] params = { "add", account, pwd, defaultValue, defaultValue,
				defaultValue, defaultValue, defaultValue, defaultValue,
				"android", guid };
		String result = WebData.sendHttpMessge(getSupporRegister, params);
		// A missing or empty response is reported as a failure, which closes the progress dialog.
		if (result == null || result.equals("")) {
			msgHandler.sendEmptyMessage(1);
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			int ret = obj.optInt("ret");
			int errcode = obj.optInt("errcode");
			// ret 0 with errcode 0 is success; ret 4 with errcode 4 is shown with register_repeat;
			// every other pair, and unparsable JSON, is the generic register_wrong failure.
			if (ret == 0 && errcode == 0) {
				msgHandler.sendEmptyMessage(0);
				// Finishes right after queuing the success message, so the toast appears as the
				// screen closes.
				goBackActivity();
			} else if (ret == 4) {
				if (errcode == 4) {
					msgHandler.sendEmptyMessage(2);
				} else {
					msgHandler.sendEmptyMessage(1);
				}
			} else {
				msgHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			msgHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}

	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message first closes the spinner, then picks a toast by code; codes other than
			// 0 to 3 show nothing.
			if (pg != null || pg.isShowing()) {
				pg.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowToastInfo(getResources().getString(R.string.register_success));
				break;
			case 1:
				ShowToastInfo(getResources().getString(R.string.register_wrong));
				break;
			case 2:
				ShowToastInfo(getResources().getString(
						R.string.register_repeat));
				break;
			case 3:
				ShowToastInfo(getResources().getString(
						R.string.register_result_username_notmatch));
				break;
			}
		};
	};

	private void ShowToastInfo(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private void goBackActivity() {
		Intent it = new Intent();
		it.putExtra("account", account);
		// The caller receives result code 201 with the trimmed account name in the account extra.
		setResult(201, it);
		finish();
	}

	public void showdialog(int id) {
		// A plain message dialog whose one OK button only dismisses it; every validation error
		// uses it.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(id)
				.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.login_button:
			checkAndRegister();
			break;
		default:
			break;
		}
	}
}
