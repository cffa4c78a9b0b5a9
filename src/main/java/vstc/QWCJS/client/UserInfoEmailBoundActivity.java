/*
 * Binds an email address to the logged-in account in two steps: one request asks the server to
 * mail a verification code, and a second request submits that code. Each request runs on its own
 * worker thread, which calls WebData.sendHttpMessge with the session auth key from LoginData,
 * parses the JSON reply and posts a what code to one of the Handlers. Those Handlers then update
 * the views on the UI thread. The mail field links the two steps: it is captured when a code is
 * requested and reused by the bind request, which will not run until it is set. After a code is
 * sent, a one-second countdown in times keeps the resend link disabled for 60 ticks.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import object.p2pipcam.data.LoginData;
import object.p2pipcam.dialog.CustomProgressDialog;
import object.p2pipcam.utils.LogTools;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.net.WebData;

public class UserInfoEmailBoundActivity extends Activity implements
		OnClickListener {

	private TextView tv_back;
	private ImageView back_phonemail2;
	private TextView tvTip;
	private Button btnOAuth;
	private EditText etEmail, etCode;
	private ImageView ivClear;
	private RelativeLayout rlEdit, rlTryAgin, rlsendCode;
	private TextView tvTimeTip;
	/**
	 * Seconds left before another code may be requested. The countdown thread writes it, and the
	 * UI thread reads it when each tick message arrives.
	 */
	private int times = 60;
	/** The countdown thread that counts times; one that another replaced stops. */
	private volatile Thread countdown;
	/**
	 * Set once a countdown reaches its last tick. From then on, a resend reuses the stored mail
	 * instead of rereading the email field.
	 */
	private boolean isTryTo = false;
	private TextView tvGetCode;
	private CustomProgressDialog LoginProgressDialog;
	StringBuffer sb;
	/**
	 * The address the code was requested for. It stays null until the first send-code tap, and the
	 * bind request refuses to run while it is null.
	 */
	String mail;
	/**
	 * Created during construction on the main thread, so its messages run there. A null reply from
	 * the send-code request closes the screen instead of leaving it waiting.
	 */
	Handler NetFaileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			Toast.makeText(UserInfoEmailBoundActivity.this,
					getString(R.string.net_connection_faile), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersetting_item_mail_bound);
		tvTip = (TextView) findViewById(R.id.tv_mail_tip);
		btnOAuth = (Button) findViewById(R.id.btn_userset_oauth);
		etEmail = (EditText) findViewById(R.id.et_usersetmail);
		ivClear = (ImageView) findViewById(R.id.iv_usersetmail_clear);
		rlEdit = (RelativeLayout) findViewById(R.id.rl_userset_mail);
		tvTimeTip = (TextView) findViewById(R.id.tv_user_oauth_time);
		rlTryAgin = (RelativeLayout) findViewById(R.id.rl_agintime);
		tvGetCode = (TextView) findViewById(R.id.tv_usersetmail_sendcode);
		etCode = (EditText) findViewById(R.id.et_usersetmail_code);
		rlsendCode = (RelativeLayout) findViewById(R.id.relativeLayout7);
		tv_back = (TextView) findViewById(R.id.tv_back);
		back_phonemail2=(ImageView) findViewById(R.id.back_phonemail2);
		tv_back.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		btnOAuth.setOnClickListener(this);
		ivClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
			case R.id.back_phonemail2:
			finish();
			break;
		case R.id.iv_usersetmail_clear:
			etEmail.setText("");
			break;
		case R.id.tv_usersetmail_sendcode:
			// The address captured on the first request is kept, so a resend goes to the same
			// address even if the field has changed.
			if (!isTryTo) {
				mail = etEmail.getText().toString();
			}
			// An empty field does nothing and shows no message. The check reads the field, not
			// mail.
			if (!etEmail.getText().toString().equals("")) {
				startProgressDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String API = "userBingEmail";
						// The last parameter picks the language of the mailed text, from isZh.
						String[] Params = new String[] { "userBingEmail",
								LoginData.LOGIN_SUCESS_AUTHKEY_NEW, mail,
								isZh() };
						String result = WebData.sendHttpMessge(API, Params);
						if (result == null) {
							NetFaileHandler.sendEmptyMessage(0);
						} else {
							LogTools.LogWe("获取绑定邮箱验证码返回:"+result);
							try {
								JSONObject mJSONObject = new JSONObject(result);
								// optInt returns 0 for a missing key, so a reply that holds
								// neither ret nor errcode counts as success.
								int ret = mJSONObject.optInt("ret");
								int errcode = mJSONObject.optInt("errcode");
								if (ret == 0 && errcode == 0) {
									getCodeHandler.sendEmptyMessage(1);// 获取验证码成功
								} else if (ret == 3 && errcode == 52) {
									getCodeHandler.sendEmptyMessage(3);// 邮箱已被占用
								} else if (ret == 3 && errcode == 61) {
									getCodeHandler.sendEmptyMessage(2);// 邮箱格式错误
								} else {
									getCodeHandler.sendEmptyMessage(4);// 发生未知错误
								}
							} catch (JSONException e) {
								e.printStackTrace();
								getCodeHandler.sendEmptyMessage(4);
							}
						}
					}
				}).start();
			}
			break;
		case R.id.btn_userset_oauth:
			// This needs both a typed code and an earlier send-code request. No progress dialog is
			// shown here, and a null reply or unparsable JSON ends the thread with no feedback to
			// the user.
			if (!etCode.getText().toString().trim().equals("")&&mail!=null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String API = "bindemail";
						String[] Params = new String[] { "bindemail",
								LoginData.LOGIN_SUCESS_AUTHKEY_NEW,
								etCode.getText().toString().trim(), mail };
						String result = WebData.sendHttpMessge(API, Params);
						if (result != null) {
							try {
								JSONObject mJSONObject = new JSONObject(result);
								int ret = mJSONObject.optInt("ret");
								int errcode = mJSONObject.optInt("errcode");
								int code = mJSONObject.optInt("code");
								if (ret == 0 && errcode == 0) {
									Message msg = handler.obtainMessage();
									msg.what = 2;
									// The server's code value travels as a string, and handler
									// case 2 accepts only "86" as success.
									msg.obj = code + "";
									msg.sendToTarget();
								} else {
									// Any non-success reply to bindemail is a failed binding: the
									// screen stays for another code.
									Message msg = handler.obtainMessage();
									msg.what = 2;
									msg.obj = code + "";
									msg.sendToTarget();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			} else if (etCode.getText().toString().trim().equals("")) {
				// The empty-code check comes first, so a user missing both a code and a prior
				// request sees only this message.
				Toast.makeText(this,
						getResources().getString(R.string.userset_code_edit),
						Toast.LENGTH_SHORT).show();
			}else if(mail==null){
				Toast.makeText(this,
						getResources().getString(R.string.userset_code_frist),
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Receives bind results as what 2 and countdown ticks as what 3, each with its own layout
	 * changes on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if (result.equals("62")) {
					tvGetCode.setEnabled(false);
					tvGetCode.setTextColor(Color.parseColor("#8e8e8e"));
					times = 60;
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (times != 0) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.sendToTarget();
								times--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					tvTip.setVisibility(View.VISIBLE);
					rlEdit.setVisibility(View.GONE);
					rlTryAgin.setVisibility(View.VISIBLE);
					sb = new StringBuffer();
					sb.append(getResources().getString(
							R.string.userset_phonemail_mailsended_1));
					sb.append(mail.substring(0, 1) + "****"
							+ mail.substring(mail.indexOf("@"), mail.length()));
					sb.append(getResources().getString(
							R.string.userset_phonemail_mailsended_2));
					tvTip.setText(sb.toString().trim());
					btnOAuth.setText(R.string.done);
					stopProgressDialog();
				}else if(result.equals("61")){
					Toast.makeText(UserInfoEmailBoundActivity.this, getResources()
							.getString(R.string.userset_mail_geshi), 0).show();
					stopProgressDialog();
				}else if(result.equals("50")){
					Toast.makeText(UserInfoEmailBoundActivity.this, getResources()
							.getString(R.string.userset_mail_did), 0).show();
					stopProgressDialog();
				}
				break;
			case 2:
				result = (String) msg.obj;
				// A success closes the screen. Any other code keeps it open for another try,
				// including "0", which a reply without a code key produces.
				if (result.equals("86")) {
					Toast.makeText(
							UserInfoEmailBoundActivity.this,
							getResources().getString(
									R.string.userset_binding_suecss), 0).show();
					finish();
				} else {
					Toast.makeText(
							UserInfoEmailBoundActivity.this,
							getResources().getString(
									R.string.userset_binding_fail), 0).show();
				}
				break;
			// Each tick shows the current times. At 1, the last tick of a countdown that starts at
			// 60, the retry row hides and the send-code link is re-enabled in blue.
			case 3:
				tvTimeTip.setText(times + "");
				if (times == 1) {
					isTryTo = true;
					rlTryAgin.setVisibility(View.GONE);
					tvGetCode.setEnabled(true);
					tvGetCode.setTextColor(Color.BLUE);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Receives send-code outcomes from the worker thread: 1 for success, 2 for a bad format, 3 for
	 * an address already bound, and 4 for any other reply or unparsable JSON. Every case dismisses
	 * the progress dialog.
	 */
	Handler getCodeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://获取验证码成功
				stopProgressDialog();
				tvGetCode.setEnabled(false);
				tvGetCode.setTextColor(Color.parseColor("#8e8e8e"));
				times = 60;
				countdown = new Thread(new Runnable() {
					@Override
					public void run() {
						// This loop posts a tick before decrementing, so the label shows 60 down
						// to 1, one second apart. The worker thread and the UI thread share times,
						// and resetting it to 60 above restarts the countdown in a new thread,
						// which ends the one before.
						while (times != 0 && countdown == Thread.currentThread()) {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.sendToTarget();
							times--;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				countdown.start();
				tvTip.setVisibility(View.VISIBLE);
				rlEdit.setVisibility(View.GONE);
				rlTryAgin.setVisibility(View.VISIBLE);
				sb = new StringBuffer();
				sb.append(getResources().getString(
						R.string.userset_phonemail_mailsended_1));
				sb.append(mail.substring(0, 1) + "****"
						+ mail.substring(mail.indexOf("@"), mail.length()));
				sb.append(getResources().getString(
						R.string.userset_phonemail_mailsended_2));
				tvTip.setText(sb.toString().trim());
				// The button text changes once a code is on its way, while the same button still
				// runs the bind request.
				btnOAuth.setText(R.string.done);
				break;
			case 2://邮箱格式错误
				stopProgressDialog();
				Toast.makeText(UserInfoEmailBoundActivity.this,getResources().getString(
						R.string.userset_mail_geshi), Toast.LENGTH_LONG).show();
				break;
			case 3://邮箱已绑定
				stopProgressDialog();
				Toast.makeText(UserInfoEmailBoundActivity.this, getResources().getString(
						R.string.userset_mail_did), Toast.LENGTH_LONG).show();
				break;
			case 4://未知错误
				stopProgressDialog();
				Toast.makeText(UserInfoEmailBoundActivity.this, getResources().getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Picks the mail language from the device locale. A language ending in zh, such as zh for
	 * Chinese, gives cn; any other language, such as fr, gives en.
	 */
	private String isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {
			return "cn";
		} else {
			return "en";
		}
	}

	/** 启动进度框 **/
	private void startProgressDialog() {
		// A dialog is created only when none is held. Because stopProgressDialog clears the field,
		// each show that follows a stop builds a new dialog.
		if (LoginProgressDialog == null) {
			LoginProgressDialog = CustomProgressDialog
					.createDialog(UserInfoEmailBoundActivity.this);
		}
		LoginProgressDialog.show();
	}

	/** 关闭进度框 **/
	private void stopProgressDialog() {
		if (LoginProgressDialog != null) {
			LoginProgressDialog.dismiss();
			// Clearing the reference means a repeated stop does nothing, so each getCodeHandler
			// case can call stop even when the dialog is already gone.
			LoginProgressDialog = null;
		}
	}
}
