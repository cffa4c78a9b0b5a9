/*
 * First step of a password reset: the user types an account name and a contact value, and both are
 * required. On next, a new thread sends "existsUserAndEmail" through WebData with the name, the
 * contact value, "cn" when the device language is Chinese, and the guid. When ret and errcode in
 * the JSON reply are both 0, it opens RegisterByTelActivity with both values and closes; any other
 * pair shows a mismatch toast through noMatchHandler.
 */
package vstc.QWCJS.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;

public class SendTelActivity extends GlobalActivity implements View.OnClickListener {
	private EditText tel, getname;
	private ImageView back;
	private TextView next, tv_back, info;
	private static final String guid = "{YOUR-SERVICE-GUID}";
	private static final String Checkusername = "existsUserAndEmail";
	private static final String serviceNameSpace = "http://127.0.0.1/", existEmail = "existsEmail";
	private String type, name, pwd, telNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_sms);
		MyApplication.getInstance().addActivity(this);
		findview();
	}

	private void findview() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);

		tel = (EditText) findViewById(R.id.tel);
		getname = (EditText) findViewById(R.id.get_pwd_name);
		info = (TextView) findViewById(R.id.temp);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		info.setText(getResources().getString(R.string.send_sms_info));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.next:
			String telCode = tel.getText().toString().trim();
			String name = getname.getText().toString().trim();
			// The contact value is checked first, then the name; each empty case has its own
			// toast.
			if (telCode == null || telCode.equals("")) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.forget_pwd_nullmail),
						Toast.LENGTH_LONG).show();
			} else if (name == null || name.equals("")) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.forget_pwd_nulluser),
						Toast.LENGTH_LONG).show();
			} else {
				// The request blocks on the network, so telRunn runs it on a new thread.
				Thread t = new Thread(telRunn);
				t.start();

			}

			break;
		}
	}

	private Handler wrongTelHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.forget_pwd_nomail), Toast.LENGTH_LONG)
					.show();
		};
	};
	/**
	 * Created on the UI thread, so a message sent from the worker shows its toast on the main
	 * thread.
	 */
	private Handler noMatchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.forget_pwd_notmatch), Toast.LENGTH_LONG)
					.show();
		};
	};

	Runnable telRunn = new Runnable() {

		@Override
		public void run() {
			userMatchEmail();

		}
	};

	private void userMatchEmail() {
		// cn stays null for other languages and is sent that way as the third parameter.
		String cn = null;
		if (isZh()) {
			cn = "cn";
		}
		String parameter[] = { "existsUserAndEmail", getname.getText().toString().trim(),
				tel.getText().toString().trim(), cn, guid };
		String res = WebData.sendHttpMessge("existsUserAndEmail", parameter);
		// A null or empty reply, or JSON that fails to parse, leaves the screen as it is with no
		// message.
		if (res != null && !res.equals("")) {
			try {
				JSONObject obj = new JSONObject(res);
				// optInt gives 0 for a missing key, so a reply lacking both keys counts as a
				// match.
				int ret = obj.optInt("ret");
				int errcode = obj.optInt("errcode");
				if (ret == 0 && errcode == 0) {
					Intent it = new Intent(SendTelActivity.this,
							RegisterByTelActivity.class);
					// The contact value travels under the "email" key that RegisterByTelActivity
					// reads.
					it.putExtra("email", tel.getText().toString().trim());
					it.putExtra("name", getname.getText().toString().trim());
					startActivity(it);
					finish();
				} else {
					noMatchHandler.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the language code ends with "zh", as it does for Chinese locales such as zh-CN and
	 * zh-TW.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

}
