/*
 * Lets the user edit a sensor description and hands the trimmed text back to the caller with
 * result code 503 and the original pos. The counter label follows the current text length through
 * a text watcher. OK returns a result only when the trimmed text differs from the original.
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

import object.p2pipcam.utils.LogTools;

public class DeviceEditSensorDesActivity extends Activity implements OnClickListener {
	public LinearLayout back;
	public TextView textsize;
	public EditText et_name;
	public String desc;
	public Button btn_ok;
	public int pos;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_edit_sensordesc);
		Intent it = getIntent();
		desc = it.getStringExtra("desc");
		pos = it.getIntExtra("pos", -1);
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
		// The watcher is already registered, so this call fires afterTextChanged and the counter
		// shows the starting length at once.
		et_name.setText(desc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			String names = et_name.getText().toString().trim();
			// desc must be non-null here; an unchanged value leaves the activity open and sets no
			// result.
			if (!desc.equals(names)) {
				Intent data = new Intent();
				data.putExtra("pos", pos);
				data.putExtra("desc", names);
				setResult(503, data);
				finish();
			}
			break;
		}
	}
}
