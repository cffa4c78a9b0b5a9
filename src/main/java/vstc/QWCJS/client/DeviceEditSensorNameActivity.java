/*
 * Edits a sensor's name. On OK the trimmed new name is sent to the camera identified by did as a
 * set_sensorname CGI command, then returned to the caller with result code 502 and the row pos.
 * The counter label follows the text length through a watcher that is registered before the
 * initial text is set. It also provides encodeParam, which the sensor list uses to encode the
 * password in its delete command.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.LogTools;

import vstc2.nativecaller.NativeCaller;

public class DeviceEditSensorNameActivity extends Activity implements OnClickListener {
	public LinearLayout back;
	public TextView textsize;
	public EditText et_name;
	public String name;
	public Button btn_ok;
	public int pos;
	/**
	 * -1 when the extra is missing; the value goes into the command unchanged.
	 */
	public int sensorid;
	public String did;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_edit_sensorname);
		Intent it = getIntent();
		name = it.getStringExtra("name");
		pos = it.getIntExtra("pos", -1);
		sensorid = it.getIntExtra("sensorid", -1);
		did = it.getStringExtra("did");
		findview();

	}

	private void findview() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		textsize = (TextView) findViewById(R.id.text_size);
		et_name = (EditText) findViewById(R.id.et_sensor);
		btn_ok = (Button) findViewById(R.id.ok);
		btn_ok.setOnClickListener(this);
		et_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				LogTools.logW("onTextChanged");

			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				LogTools.logW("beforeTextChanged");

			}

			public void afterTextChanged(Editable arg0) {
				LogTools.logW("----size:" + et_name.getText().length());
				textsize.setText(et_name.getText().length() + "");
			}
		});
		// Setting the text after the watcher is added fires afterTextChanged, so the counter
		// starts at the original name's length.
		et_name.setText(name);
	}

	/**
	 * The password is looked up by did in the local camera data. The name and the password are
	 * URL-encoded; for example, "前门 1" becomes "%E5%89%8D%E9%97%A8+1".
	 */
	private void setSensorName(String name) {
		String pass = LocalCameraData.getCameraPwd(did);
		LogTools.LogWe("获取密码");

		String cmd = "set_sensorname.cgi?&sensorid=" + sensorid + "&sensorname=" + encodeParam(name)
				+ "&loginuse=admin&loginpas=" + encodeParam(pass);
		NativeCaller.TransferMessage(did, cmd, 1);

	}

	/**
	 * A value, such as a camera password, as it goes in a CGI request's parameters.
	 * null becomes "". UTF-8 is always supported by the JVM, so the catch branch does not run in
	 * practice.
	 */
	public static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			// For example, "a b&c" encodes to "a+b%26c", so an ampersand in a password cannot
			// split the query into extra parameters.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			String names = et_name.getText().toString().trim();
			// Nothing is sent or returned when the trimmed text equals the original name, and name
			// must be non-null here. The camera command goes out before the result is set, so the
			// list's database save follows the device update.
			if (!name.equals(names)) {
				// 修改同步到设备
				setSensorName(names);

				Intent data = new Intent();
				data.putExtra("pos", pos);
				data.putExtra("name", names);
				setResult(502, data);
				finish();
			}
			break;
		}
	}
}
