/*
 * Lets the user edit either their nickname or their account name, depending on the "type" extra,
 * and saves the change with a background web request. InitData fills the EditText from the passed
 * UserInfo. A TextWatcher holds the text to 24 GBK bytes and shows the running count. The Done
 * button starts one of two runnables. Each runnable parses the JSON reply and posts a code to
 * handler on the UI thread, which shows a toast and usually finishes the screen. A null reply from
 * the nickname request goes to NetFaileHandler instead.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.net.WebData;

public class UserSettingItemActivity extends Activity implements
		View.OnClickListener {

	// UI 资源文件
	private ImageView back, ivClear;
	private RelativeLayout back_layout; // 返回键
	private TextView tvUserTitle;
	private TextView tvDone;
	// 用户信息
	private UserInfo userInfo;
	private String type;
	private EditText etUserName, etUserOAuth;
	private String oauthmail, oauthsms, mymail, mytel;
	private boolean isOAuthDone = false;

	private TextView tvCount;// 字数计算

	// 网络错误提示
		Handler NetFaileHandler = new Handler() {
			// The Handler is built while the activity is constructed on the main thread, so
			// messages sent from worker threads run here on the UI thread. A network failure
			// closes the screen without setting a result.
			public void handleMessage(android.os.Message msg) {
				Toast.makeText(UserSettingItemActivity.this,
						getString(R.string.net_connection_faile),
						Toast.LENGTH_LONG).show();
				finish();
			};
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersetting_item);
		etUserName = (EditText) findViewById(R.id.et_userset_item);
		back = (ImageView) findViewById(R.id.back_item);
		ivClear = (ImageView) findViewById(R.id.iv_userset_item_clear);
		tvUserTitle = (TextView) findViewById(R.id.tv_user_setting_item);
		tvDone = (TextView) findViewById(R.id.tv_user_setting_item_done);
		tvCount = (TextView) findViewById(R.id.tv_userset_item_count);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
		InitData();
		etUserName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = MAXNUM - s.length();

				try {
					// GBK encodes ASCII as one byte and common Chinese characters as two, so the
					// counter measures bytes rather than characters: 12 Chinese characters show
					// "24/24", and "ab" plus 3 Chinese characters shows "8/24".
					tvCount.setText(s.toString().getBytes("GBK").length
							+ "/24");
					selectionStart = etUserName.getSelectionStart();
					selectionEnd = etUserName.getSelectionEnd();
					/* Editter的同步，把之前的编辑情况作为输出源，再加过滤后，作为输出 */
					if (s.toString().getBytes("GBK").length > MAXNUM) {
						// If the text goes past MAXNUM bytes, the character just before the cursor
						// is removed. For example, typing a 13th Chinese character gives 26 bytes,
						// so that character is deleted.
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						// setText fires this watcher again, which recounts the shorter text. The
						// cursor is then set back to the start offset captured before the
						// deletion.
						etUserName.setText(s);
						etUserName.setSelection(tempSelection);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		});
		ivClear.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/*
	 * 初始化数据
	 */
	public void InitData() {
		Intent bundle = getIntent();
		// The intent must carry both "userinfo" and "type"; InitData dereferences both without a
		// check.
		userInfo = (UserInfo) bundle.getSerializableExtra("userinfo");
		type = bundle.getStringExtra("type");
		if (type.equals("nikename")) {// 修改昵称
			// "null", "" and "-1" are treated as no stored name, so the field and the title stay
			// at their layout defaults.
			if (userInfo.getName() != null && !userInfo.getName().equals("null")
					&& !userInfo.getName().equals("")
					&& !userInfo.getName().equals("-1")) {
				etUserName.setText(userInfo.getName());
				tvUserTitle.setText(R.string.userset_edit_name);
				try {
					tvCount.setText(userInfo.getName().getBytes("GBK").length
							+ "/24");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (type.equals("accountname")) {
			// This branch calls equals on getAccountName directly, so it expects a non-null
			// account name.
			if (!userInfo.getAccountName().equals("null")
					&& !userInfo.getAccountName().equals("")
					&& !userInfo.getAccountName().equals("-1")) {
				etUserName.setText(userInfo.getAccountName());
				tvUserTitle.setText(R.string.userset_edit_accountname);
				try {
					tvCount.setText(userInfo.getAccountName().getBytes("GBK").length
							+ "/24");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.back_item:
			finish();
			break;
		// Both branches send their request on a new thread. The outcome reaches the user only
		// through handler or NetFaileHandler.
		case R.id.tv_user_setting_item_done:
			if (type.equals("nikename")) {// 修改昵称
				if (etUserName.getText().toString() == null
						|| etUserName.getText().toString().equals("")) {
					ToastMake(R.string.user_name_no_empty);
				} else {

					// The local userInfo is updated before the server confirms. The request sends
					// the edited name, fixed literal phone and email strings, and the existing
					// address.
					userInfo.setName(etUserName.getText().toString());
					new Thread(new UpdateDataRunnable(userInfo.getName(),
							"10000000000", "user@mail.example", userInfo
									.getAddress())).start();
				}
			} else if (type.equals("accountname")) {// 修改账户名
				// 调用修改用户账户名的接口

				new Thread(new oAuthUpdateUserRunnable()).start();

			}

			break;
		case R.id.iv_userset_item_clear:
			etUserName.setText("");
			break;
		}
	}

	public void ToastMake(int r) {
		Toast.makeText(this,
				UserSettingItemActivity.this.getResources().getString(r),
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
			// The first entry repeats the method name. The second is the session authkey currently
			// held in LoginData.
			String[] Parameters = { "updateUserinfo",
					LoginData.LOGIN_SUCESS_AUTHKEY_NEW, realname, tel, email,
					addr };
			String result = WebData.sendHttpMessge("updateUserinfo",
					Parameters);
			if(result == null){
				LogTools.LogWe("修改nickname返回:null");
				NetFaileHandler.sendEmptyMessage(0);
			}else{
				LogTools.LogWe("修改nickname返回:" + result);
				try {
					JSONObject obj = null;
					obj = new JSONObject(result);

					// optInt returns 0 when a key is missing, so a reply that has neither key
					// counts as success.
					int ret = obj.optInt("ret");
					int errcode = obj.optInt("errcode");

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
					// A reply that is not valid JSON posts no message, so the screen stays open
					// with no feedback.
					e.printStackTrace();
				}
			}
		}
	}

	class oAuthUpdateUserRunnable implements Runnable {
		public void run() {
			// The new account name is read from the EditText on this worker thread. The last
			// parameter is a fixed literal.
			String[] Parameters = { "oAuthUpdateUser",
					LoginData.LOGIN_SUCESS_AUTHKEY_NEW,
					etUserName.getText().toString(), "123456" };
			String result = WebData.sendHttpMessge("oAuthUpdateUser",
					Parameters);
			// If the reply is null, nothing is posted and the screen does not react.
			if(result != null){
				LogTools.LogWe("修改账户名返回：" + result);
				try {
					JSONObject obj = null;
					obj = new JSONObject(result);

					int ret = obj.optInt("ret");
					int errcode = obj.optInt("errcode");

					// Replies map to codes: 0/0 posts 1, 3/83 posts 4, and any other pair posts 2.
					if (ret == 0 && errcode == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					} else if (ret == 3 && errcode == 83) {
						Message msg = handler.obtainMessage();
						msg.what = 4;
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
	 * This is a byte limit that matches the literal "/24" in the counter text. Field initializers
	 * run before onCreate, so it is set before the watcher is attached.
	 */
	private int MAXNUM = 24;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success, the edited text is returned to the caller as the "name" extra with
			// RESULT_OK.
			case 1:
				ToastMake(R.string.userset_edit_success);
				Intent it = new Intent();
				it.putExtra("name", etUserName.getText().toString());
				UserSettingItemActivity.this.setResult(RESULT_OK, it);
				finish();
				break;
			case 2:
				ToastMake(R.string.userset_edit_fail);
				finish();
				break;
			// Unlike codes 1 and 2, this code leaves the screen open so the user can enter a
			// different account name.
			case 4:
				ToastMake(R.string.userset_accountname_in);
				break;
			}
		};
	};
}
