/*
 * Collects a username, password, confirmation and email, checks them in a fixed order, then
 * registers the account through a SOAP "add" call made on a background thread. onCreate builds the
 * views, a spinner dialog and the listeners. onTouch sends a press on submit to checkAndRegister,
 * or closes the screen on cancel. The fields user, pwd, RePwd and Email are filled by readInput,
 * which both the check and the worker thread call before use. The server's string reply is handled
 * back on the UI thread, where it becomes a toast or a dialog.
 */
package vstc.QWCJS.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import vstc.vscam.catcherror.MyApplication;

public class RegisterActivity extends GlobalActivity implements View.OnTouchListener {
	private Button btnSubmit, btnCancel;
	private EditText userName, userPwd, ensurePwd, userEmail;

	private String user, pwd, RePwd, Email;
	private ProgressDialog pg = null;
	/**
	 * Sent unchanged as the guid property of every register request.
	 */
	private static final String guid = "{YOUR-SERVICE-GUID}";
	/**
	 * Filler value sent for realname, tel and addr, which this form does not ask for.
	 */
	private static final String defaultValue = "未填写";
	/**
	 * SOAP method name; the SOAP action passed to the transport is serviceNameSpace followed by
	 * this name.
	 */
	private static final String getSupporRegister = "add";
	private static final String serviceNameSpace = "http://127.0.0.1/";
	/**
	 * Endpoint formed by appending the service path to the shared base URL in ContentCommon.
	 */
	private static final String ConnectionURL = object.p2pipcam.content.ContentCommon.ConnectionURLNew + "2.0/services/Service?wsdl";
	private TextView descriptionadd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainregister);
		MyApplication.getInstance().addActivity(this);
		findView();
		// Shown in checkAndRegister and dismissed only from the UI-thread runnables posted by
		// register.
		pg = new ProgressDialog(this);
		pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pg.setMessage(getString(R.string.register_ok));
		setListener();
	}

	void findView() {
		btnSubmit = (Button) findViewById(R.id.submit);
		btnCancel = (Button) findViewById(R.id.Cancel);
		userName = (EditText) findViewById(R.id.registeruser);
		userPwd = (EditText) findViewById(R.id.registerpwd);
		ensurePwd = (EditText) findViewById(R.id.registersurepwd);
		userEmail = (EditText) findViewById(R.id.registeremail);
		descriptionadd = (TextView) findViewById(R.id.decriptionadd);
		// The description is two resource notes, each indented by eight spaces, on separate lines.
		String message = (String) getResources().getText(R.string.note1);
		String me = (String) getResources().getText(R.string.note3);
		descriptionadd.setText("        " + message + "\n" + "        " + me
				+ "");

	}

	/**
	 * Trims all four inputs into the shared fields, so leading and trailing spaces never reach
	 * validation or the request.
	 */
	void readInput() {
		user = userName.getText().toString().trim();
		pwd = userPwd.getText().toString().trim();
		RePwd = ensurePwd.getText().toString().trim();
		Email = userEmail.getText().toString().trim();
	}

	void setListener() {
		btnSubmit.setOnTouchListener(this);
		btnCancel.setOnTouchListener(this);
		// Leaving the password box with fewer than 6 trimmed characters empties it: "abc12" is
		// cleared, "abc123" is kept.
		userPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && userPwd.getText().toString().trim().length() < 6)
					userPwd.setText("");
			}
		});
		// Leaving the confirm box with trimmed text that differs from the password clears both
		// boxes and shows the mismatch dialog.
		ensurePwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!ensurePwd.getText().toString().trim()
							.equals(userPwd.getText().toString().trim())) {

						userPwd.setText("");
						ensurePwd.setText("");
						showdialog(R.string.ensuerpwdempty);

					}
				}
			}
		});

	}

	/**
	 * Checks run in order and the first failure shows its dialog and stops; only when all pass is
	 * the spinner shown and register started on a new thread. Name and password must be ASCII
	 * letters and digits only, so "cam_01" fails.
	 */
	void checkAndRegister() {
		readInput();
		if ((user.equals("") || (user == null))) {
			showdialog(R.string.nameempty);
		} else if (!user.matches("^[A-Za-z0-9]+$")) {
			showdialog(R.string.userwrong);
		} else if ((pwd.equals("")) || (pwd == null)) {
			showdialog(R.string.pwdempty);
		} else if (!pwd.matches("^[A-Za-z0-9]+$")) {
			showdialog(R.string.pwdwrong);
		} else if ((RePwd.equals("")) || (RePwd == null)) {
			showdialog(R.string.pwdempty);
		} else if (!ensurePwd.getText().toString()
				.equals(userPwd.getText().toString())) {
			showdialog(R.string.ensuerpwdempty);
		} else if ((Email.equals("")) || (Email == null)) {
			showdialog(R.string.emailempty);
		} else if (!Email
				.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
			showdialog(R.string.emailwrong);
		} else {
			pg.show();
			new Thread() { public void run() { register(); } }.start();
		}
	}

	/**
	 * Runs on the worker thread: builds a SOAP 1.1 request with seven properties, makes a blocking
	 * call, then posts all UI work back to the main thread.
	 */
	private void register() {

		readInput();

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(serviceNameSpace,
				getSupporRegister);
		request.addProperty("name", user);
		request.addProperty("pwd", pwd);
		request.addProperty("realname", defaultValue);
		request.addProperty("email", Email);
		request.addProperty("tel", defaultValue);
		request.addProperty("addr", defaultValue);
		request.addProperty("guid", guid);
		envelope.bodyOut = request;
		// Has ksoap2 encode the body in the form .NET web services expect.
		envelope.dotNet = true;
		MarshalBase64 marshal = new MarshalBase64();// 专门为了传入图片等base64编码而做的
		marshal.register(envelope);
		HttpTransportSE ht = new HttpTransportSE(ConnectionURL);
		// Makes the transport keep dumps of the request and response.
		ht.debug = true;
		try {
			// Blocks until the server replies; afterwards the envelope holds the response.
			ht.call(serviceNameSpace + getSupporRegister, envelope); // 联网
			// Dialogs and toasts touch views, so the result is handled on the UI thread.
			runOnUiThread(new Runnable() { public void run() {
			Log.i("info", "!!!" + envelope.getResponse());
			if (envelope.getResponse() != null) {
				String webResult = envelope.getResult().toString();
				Log.i("info", "注册：" + webResult);
				pg.dismiss();
				// "5" shows the success toast and closes the screen, "6" shows register_wrong, "4"
				// shows register_repeat; any other value only dismisses the spinner.
				if (webResult.equals("5")) {
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.register_success),
							3 * 1000).show();
					finish();
				} else if (webResult.equals("6")) {
					showdialog(R.string.register_wrong);
				} else if (webResult.equals("4")) {
					showdialog(R.string.register_repeat);
				}

			} else {
				Log.i("info", "????null-------------");
				pg.dismiss();
				showdialog(R.string.register_wrong);
			}
			}});

		} catch (IOException e) {
			Log.i("info", "null-------------");
			// Network errors dismiss the spinner and show the failure dialog, same as a parse
			// error below.
			runOnUiThread(new Runnable() { public void run() { pg.dismiss(); showdialog(R.string.register_wrong); } });
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			runOnUiThread(new Runnable() { public void run() { pg.dismiss(); showdialog(R.string.register_wrong); } });
			e.printStackTrace();
		}

	}

	/**
	 * OK only closes the dialog; Cancel closes the screen with the slide-out animation.
	 */
	void showSureDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getResources().getText(R.string.register_notice))
				.setMessage("")
				.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								RegisterActivity.this.finish();
								RegisterActivity.this
										.overridePendingTransition(
												R.anim.out_to_right,
												R.anim.in_from_left);
							}
						}).create().show();
	}

	/**
	 * One-button message dialog used by both validation and the registration result.
	 */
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
	 * Acts on ACTION_DOWN only, so the action fires as the finger lands; returning false lets the
	 * button still handle the rest of the touch.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.submit:

				checkAndRegister();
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
}
