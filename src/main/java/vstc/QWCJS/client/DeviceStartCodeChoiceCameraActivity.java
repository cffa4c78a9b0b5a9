/*
 * Lists the locally known cameras and, on a tap, opens the sensor list for the chosen camera,
 * passing its id and password. The tapped position indexes LocalCameraData.listItems directly, so
 * the code relies on the adapter's rows following that list's order. Two checks gate the step:
 * pppp_status must be 2 and camera_type_link must be "1"; otherwise a toast explains why and
 * nothing starts.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Map;

import object.p2pipcam.adapter.CameralistviewAdapter;
import object.p2pipcam.data.LocalCameraData;

public class DeviceStartCodeChoiceCameraActivity extends Activity {
	private LinearLayout back;
	private ListView listview;
	private CameralistviewAdapter adapter;
	private int wh;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_startcode_choicecamera);
		findview();
	}

	private void findview() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// wh is the shorter screen side; on a 720x1280 display it is 720, and the adapter receives
		// 144.
		wh = width > height ? height : width;
		listview = (ListView) findViewById(R.id.camera_list);
		adapter = new CameralistviewAdapter(this, wh / 5);
		listview.setAdapter(adapter);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// The casts assume a String for each text key and an Integer for pppp_status; a
				// missing pppp_status would throw when it is unboxed.
				Map<String, Object> map = LocalCameraData.listItems.get(pos);
				String camera_name = (String) map.get("camera_name");
				String camera_id = (String) map.get("cameraid");
				String camera_pwd = (String) map.get("camera_pwd");
				int camera_status = (Integer) map.get("pppp_status");
				String camera_type_link = (String) map.get("camera_type_link");
				if (camera_status != 2) {
					Toast.makeText(getApplicationContext(), "摄像机不在线不能添加传感器!", Toast.LENGTH_LONG).show();
					return;
				}
				if (!camera_type_link.equals("1")) {
					Toast.makeText(getApplicationContext(), "此摄像机不支持添加传感器!", Toast.LENGTH_LONG).show();
					return;
				}
				Intent it = new Intent();
				it.setClass(DeviceStartCodeChoiceCameraActivity.this, SensorListActivity.class);
				it.putExtra("did", camera_id);
				it.putExtra("pwd", camera_pwd);
				startActivity(it);
			}
		});
	}
}
