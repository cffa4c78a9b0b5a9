/*
 * Collects a camera's name, ID and password, pre-filling the name and ID from the launching
 * Intent's "name" and "did" extras. On confirm it checks that the ID, name and password are each
 * non-empty and strips dashes and spaces from the ID. It then broadcasts everything to this app's
 * camerainforeceiver action with the user fixed to "admin", and closes. Cancel closes without
 * sending.
 */
package vstc.QWCJS.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import vstc.vscam.catcherror.MyApplication;

/**
 * 添加摄像机信息。摄像机的DID，名称，用户名，密码
 */
public class AddCameraInfoActivity extends GlobalActivity implements
		OnClickListener {
	private Button back;
	private Button ok;
	private Button cancel;
	private EditText et_name;
	private EditText et_pwd;
	private EditText et_did;
	private String name;
	private String did;
	private Intent data;
	/**
	 * 0xffff marks that no option was chosen; it becomes 1 the first time a camera is sent.
	 */
	private int option = 0xffff;
	private static final String TAG = "AddCameraInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera_info);
		MyApplication.getInstance().addActivity(this);
		getDataFrom();
		findview();
	}

	private void getDataFrom() {
		Intent it = getIntent();
		name = it.getStringExtra("name");
		did = it.getStringExtra("did");
		Log.i(TAG, "name:" + name + ",did" + did);
	}

	private void findview() {
		et_name = (EditText) findViewById(R.id.editDevName);
		et_pwd = (EditText) findViewById(R.id.editPwd);
		et_did = (EditText) findViewById(R.id.editDID);

		et_name.setText(name);
		et_did.setText(did);

		back = (Button) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.btnAdd);
		ok.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			startAddCamera();
			break;
		case R.id.btnCancel:
			this.finish();
			break;
		}
	}

	private void startAddCamera() {
		Intent in = new Intent();
		String strDevName = et_name.getText().toString().trim();
		String strPwd = et_pwd.getText().toString().trim();
		String typedDID = et_did.getText().toString().trim();
		// Checks the ID, then the name, then the password, and shows a toast for the first one
		// that is empty; only when all three are filled is anything sent.
		if (typedDID.length() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.input_camera_id), Toast.LENGTH_SHORT)
					.show();
		} else {
			String strDID = getUID(typedDID);
			if (strDevName.length() == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.input_camera_name), Toast.LENGTH_SHORT)
						.show();
			} else if (strPwd.length() == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.pwd_no_empty),
						Toast.LENGTH_SHORT).show();

			} else {
				in.setAction("object.ipcam.client.camerainforeceiver");
				// setPackage limits delivery of the broadcast to receivers inside this app.
				in.setPackage(getPackageName());
				if (option == 0xffff) {
					option = 1;
				}
				in.putExtra("camera_option", option);
				in.putExtra("camera_name", strDevName);
				in.putExtra("cameraid", strDID);
				in.putExtra("camera_user", "admin");
				in.putExtra("camera_pwd", strPwd);
				Log.i("info", "strDID" + strDID + "---srtDevName" + strDevName);
				sendBroadcast(in);
				this.finish();
			}
		}

	}

	/**
	 * Drops every '-' and space and keeps all other characters and their case, so "ABCD-123 456"
	 * becomes "ABCD123456".
	 */
	public String getUID(String did) {
		String newDID = new String();
		for (int i = 0; i < did.length(); i++) {
			if (did.charAt(i) != '-' && did.charAt(i) != ' ') {
				newDID = newDID + did.charAt(i);
			}
		}
		return newDID;
	}
}
