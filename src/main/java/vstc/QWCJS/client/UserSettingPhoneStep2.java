/*
 * Binds a phone number to the account in two rounds. The confirm dialog sends the typed number to
 * the "sms" web call on a worker thread, and the returned "random" value is kept as the expected
 * code while a 60-second countdown disables the resend link. The bind button checks the typed code
 * against that value locally, then posts the "bindtel" call with the session key, the code and the
 * number. Worker threads report back only through the two Handler fields: handler updates views
 * and state, and NetFaileHandler toasts a network failure and closes the screen. Binding can go
 * ahead only after a code request has set both getCode and phoneNumber.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import object.p2pipcam.data.LoginData;
import object.p2pipcam.dialog.CustomProgressDialog;
import object.p2pipcam.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.net.WebData;

public class UserSettingPhoneStep2 extends Activity implements
		android.view.View.OnClickListener {

	private TextView tvDone,tvGetCode;
	private ImageView back,ivClera;
	private Context ctxt = this;
	private EditText etPhone,etCode;
	/**
	 * Code string from the sms reply, stored by handler case 1 when accepted; it stays null until
	 * then, and the bind button treats null as no code requested yet.
	 */
	private String getCode = null;
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog.
	 */
	private CustomProgressDialog LoginProgressDialog;
	/**
	 * Number captured when the confirm dialog's OK is tapped, not the live field text, so editing
	 * the field afterwards does not change what the bind request sends.
	 */
	private String phoneNumber = null;
	private Button btnOAuth;
	private RelativeLayout back_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersetting_item_phone_bound2);
		init();
		getDataForm();
	}

	
	private void getDataForm(){
		UserInfo info = (UserInfo) getIntent().getSerializableExtra("userinfo");
	}
	
	
	/**
	 * 
	 * @Title: init()
	 * @Description: 获取控件的ID
	 * @return void
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back_phonebound2);
		ivClera = (ImageView) findViewById(R.id.iv_usersetphone_clear);
		tvDone = (TextView) findViewById(R.id.tv_userphonebound2_done);
		tvGetCode = (TextView) findViewById(R.id.tv_usersetphone_sendcode);
		etPhone = (EditText) findViewById(R.id.et_usersetphone);
		etCode = (EditText) findViewById(R.id.et_usersetphone_code);
		btnOAuth = (Button) findViewById(R.id.btn_userset_oauth);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		
		// All five views share this activity as listener, and onClick tells them apart by view id.
		back_layout.setOnClickListener(this);
		btnOAuth.setOnClickListener(this);
		ivClera.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.finish();
			break;
		case R.id.btn_userset_oauth:
			// Each failed guard below falls back to a toast; with no code requested yet, the same
			// prompt as for an empty entry is shown.
			if(getCode != null){
				
					// The entered code must be non-empty and numerically above 1000, the same
					// threshold handler case 1 uses to accept a server code.
					if(!etCode.getText().toString().equals("")&&Integer.parseInt(etCode.getText().toString())>1000 && phoneNumber != null){
					int sentCode = Integer.parseInt(getCode);
					int enteredCode = Integer.parseInt(etCode.getText().toString().trim());
					// The comparison is on parsed integers, so leading zeros are ignored: sent
					// "4821" and entered "04821" both give 4821 and match.
					if(enteredCode == sentCode){
						
						if(isNetworkAvailable()){
							// The web call blocks, so it runs off the main thread, and its result
							// returns as a Message.
							new Thread(new Runnable() {
						
								@Override
								public void run() {
										// The first element repeats the command name, followed by
										// the session auth key, the entered code and the number
										// saved from the dialog.
										String[] pairs = { "bindtel",
												LoginData.LOGIN_SUCESS_AUTHKEY_NEW,etCode.getText().toString().trim(),phoneNumber };
										String json = WebData.sendHttpMessge("bindtel", pairs);

										if (json == null) {
											NetFaileHandler.sendEmptyMessage(0);
										} else {

											try {
												JSONObject jSONObject = new JSONObject(json);
												int ret = jSONObject.optInt("ret");// 返回值
												int errcode = jSONObject.optInt("errcode");//错误码

												// Both fields must be zero; optInt returns 0 for an
												// absent key, so a reply lacking ret or errcode also
												// passes this test.
												if (ret == 0 && errcode == 0) {
													Message msg = handler.obtainMessage();
													msg.what = 2;
													// The reply's "code" is forwarded as a string, which
													// handler case 2 compares with "86".
													msg.obj = jSONObject.optInt("code") + "";
													msg.sendToTarget();
												} else {
													NetFaileHandler.sendEmptyMessage(0);
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									
								}
							}).start();
							
							
						}else{
							NetFaileHandler.sendEmptyMessage(0);
						}
					
					}else{
						ToastMake(R.string.userset_code_error);
					}
				}else{
					ToastMake(R.string.userset_code_farst);
				}
			}else{
				ToastMake(R.string.userset_code_farst);
			}

			break;	
		case R.id.back_phonebound2:
			this.finish();
			break;
		case R.id.iv_usersetphone_clear:
			etPhone.setText("");
			break;
		case R.id.tv_usersetphone_sendcode:
			// Only an empty field or a single space counts as blank; otherwise the confirm dialog
			// shows the number before any sms request is made.
			if(etPhone.getText().toString().equals("") ||etPhone.getText().toString().equals(" ")){
				ToastMake(R.string.userset_phone_farst);
			}else{
				OAuthPhoneDialog dia = new OAuthPhoneDialog(UserSettingPhoneStep2.this,R.style.MyDialog);
				dia.show();
				
			}
		
			break;
		}

	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
	 * network list gives false.
	 */
	public boolean isNetworkAvailable() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return flag;
		}

		NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
		if (networkinfo == null) {
			return flag;
		}

		for (int i = 0; i < networkinfo.length; i++) {
			if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return flag;
	}
	
	/**
	 * Every null reply, rejected reply or missing connection ends here, and the activity closes
	 * instead of staying open for a retry.
	 */
	Handler NetFaileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Toast.makeText(UserSettingPhoneStep2.this,
					getString(R.string.net_connection_faile), Toast.LENGTH_LONG)
					.show();
			UserSettingPhoneStep2.this.finish();
		}

	};
public void ToastMake(int tipId) {
		
		Toast.makeText(this, getResources().getString(tipId), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Seconds left before the resend link is enabled again; the countdown thread writes it and
	 * handler case 3 reads it.
	 */
	private int time = 60;
	/** The countdown thread that counts time; one that another replaced stops. */
	private volatile Thread countdown;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there: what 1 handles
	 * the sms reply, 2 the bind reply and 3 a countdown tick.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				stopProgressDialog();
				
				String code = (String) msg.obj;
				// Values above 1000 are taken as the verification code; smaller values are treated
				// as status codes, and only 35 and 33 show a message.
				if(Integer.parseInt(code)>1000){
					
					// Resetting time before starting the new thread makes a repeated request count
					// from 60 again.
					time = 60;
					getCode = code;
					tvGetCode.setEnabled(false);
					tvGetCode.setTextColor(Color.parseColor("#8e8e8e"));
					
					// 倒计时，每秒刷新一次按钮文字
					countdown = new Thread(new Runnable(){

						@Override
						public void run() {
							// Each pass posts one tick, decrements time and sleeps one second, so
							// the loop ends after about 60 passes, when time reaches 0.
							while(time != 0 && countdown == Thread.currentThread()){
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.sendToTarget();
								time--;
								
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}
			
					});
					countdown.start();
					
					
				}else {
					if(code.equals("35")){
						ToastMake(R.string.userset_phone_format);
					}else{
						if(code.equals("33")){
							ToastMake(R.string.userset_message_not);
						}
					}
					
				}
				break;
			case 2:

				String oauth = (String) msg.obj;
				// Only the exact string "86" counts as a completed binding and closes the screen;
				// any other value shows a failure toast and leaves the screen open.
				if(oauth.equals("86")){
					ToastMake(R.string.userset_binding_suecss);
					UserSettingPhoneStep2.this.finish();
				}else{
					ToastMake(R.string.userset_binding_fail);
				}
				break;
			case 3:
				
				// The label uses the time field as read now rather than a value carried in the
				// message, because the thread may already have decremented it.
				tvGetCode.setText(getResources().getString(R.string.userset_try_send_phone)+time);
					// When a tick reads 0, the link is re-enabled and its original label restored.
					if(time == 0){
						tvGetCode.setEnabled(true);
						tvGetCode.setTextColor(Color.BLUE);
						tvGetCode.setText(getResources().getString(R.string.userset_getcode));
					}
				
				break;
				
			}
		}
	};
	/**
	 * Confirmation dialog that shows the typed number; its OK button checks the field again, saves
	 * phoneNumber and starts the sms request.
	 */
	public class OAuthPhoneDialog extends Dialog implements
			android.view.View.OnClickListener {

		private TextView tvUserPhonenumber;
		private TextView tvOK;
		private TextView tvCancel;

		public OAuthPhoneDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.oauth_user_dialog_phone);

			tvUserPhonenumber = (TextView) findViewById(R.id.tv_oatuh_dialog_phone);
			// Reads the outer activity's field once, when the dialog is first created.
			tvUserPhonenumber.setText(etPhone.getText().toString());
			tvOK = (TextView) findViewById(R.id.tv_userdialog_ok);
			tvCancel = (TextView) findViewById(R.id.tv_userdialog_cancel);
			
			tvOK.setOnClickListener(this);
			tvCancel.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_userdialog_ok:

				dismiss();
				if(etPhone.getText().toString().equals("") ||etPhone.getText().toString().equals(" ")){
					ToastMake(R.string.userset_phone_farst);
				}else{
					// phoneNumber is set only here, so the later bind call uses the number
					// confirmed in this dialog.
					phoneNumber = etPhone.getText().toString();
					if (isNetworkAvailable()) {
						
						if(phoneNumber != null){
						// The progress dialog stays up until handler case 1 calls
						// stopProgressDialog.
						startProgressDialog();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								String[] pairs = { "sms",
										phoneNumber,"YOUR_SMS_APP_KEY" };
								String json = WebData.sendHttpMessge("sms", pairs);

								if (json == null) {
									NetFaileHandler.sendEmptyMessage(0);
								} else {

									try {
										JSONObject jSONObject = new JSONObject(json);
										int ret = jSONObject.optInt("ret");// 返回值
										int errcode = jSONObject.optInt("errcode");//错误码
										String getcode = jSONObject.optString("random");
										
										// A reply without a random value is handled as a network
										// failure. When one is present, every branch below
										// forwards it as message 1 whatever ret and errcode hold,
										// and handler case 1 decides how to read it.
										if(!getcode.equals("") && getcode.length() != 0){
										if (ret == 0 && errcode ==0) {
											Message msg = handler.obtainMessage();
											msg.what = 1;
											msg.obj = getcode;
											msg.sendToTarget();
										} else {
											if(ret == 4){
												Message msg = handler.obtainMessage();
												msg.what = 1;
												msg.obj = getcode;
												msg.sendToTarget();
												
												
											}else{
												Message msg = handler.obtainMessage();
												msg.what = 1;
												msg.obj = getcode;
												msg.sendToTarget();
											}
										}
										  }else{
											NetFaileHandler.sendEmptyMessage(0);
										  }

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								}
						}).start();
						
						
					}
					}
					
				}
				break;
			case R.id.tv_userdialog_cancel:
				dismiss();

				break;
			}
		
		}
		
	}
	
	/**
	 * Reuses an existing dialog and creates one only after stopProgressDialog has cleared the
	 * field.
	 */
	private void startProgressDialog() {
		if (LoginProgressDialog == null) {
			LoginProgressDialog = CustomProgressDialog.createDialog(this);
		}

		LoginProgressDialog.show();
	}

	/**
	 * Clearing the reference lets the next start create a fresh dialog; calling this with no
	 * dialog open does nothing.
	 */
	private void stopProgressDialog() {
		if (LoginProgressDialog != null) {
			LoginProgressDialog.dismiss();
			LoginProgressDialog = null;
		}
	}
	
	
	
}
