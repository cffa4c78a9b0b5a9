package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import object.p2pipcam.bean.Sensor;
import vstc2.nativecaller.NativeCaller;

/**
 * The sensors of one camera (extras did, pwd), opened by DeviceStartCodeChoiceCameraActivity: the
 * camera lists them (get_sensorlist.cgi, through SensorListActivityAllDataInterface), each with the
 * description kept on the phone; they are renamed, described and deleted as in
 * DeviceControlSensorListActivity, and "add" pairs a new sensor of a chosen type
 * (SensorStartCodeActivity). The camera's list is read again on each return to this screen and after
 * each change the camera reports (SensorListActivityInterface).
 */
public class SensorListActivity extends DeviceControlSensorListActivity implements
		BridgeService.SensorListActivityAllDataInterface, BridgeService.SensorListActivityInterface {
	private static final int[] TYPES = { 7, 1, 2, 3, 4 };
	private String did;
	private String pwd;
	/** The rows of the camera's list while it arrives. */
	private ArrayList<Sensor> received = new ArrayList<Sensor>();
	private Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		did = getIntent().getStringExtra("did");
		pwd = getIntent().getStringExtra("pwd");
		getIntent().putExtra("list", new ArrayList<Sensor>());
		super.onCreate(savedInstanceState);
		Button add = (Button) findViewById(R.id.add_sensor);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseType();
			}
		});
		BridgeService.setSensornameInterface(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BridgeService.setSensorListInterface(this);
		getSensorList();
	}

	private void getSensorList() {
		NativeCaller.TransferMessage(did, "get_sensorlist.cgi?loginuse=admin&loginpas=" + encodeParam(pwd) + "&user=admin&pwd=" + encodeParam(pwd), 1);
	}

	private void chooseType() {
		String[] names = { getString(R.string.sensor_type_remote), getString(R.string.sensor_type_door),
				getString(R.string.sensor_type_infrared), getString(R.string.sensor_type_smoke),
				getString(R.string.sensor_type_gas) };
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(SensorListActivity.this, SensorStartCodeActivity.class);
				it.putExtra("type", String.valueOf(TYPES[which]));
				it.putExtra("did", did);
				it.putExtra("pwd", pwd);
				startActivityForResult(it, 2014);
			}
		}).show();
	}

	/** A row of the camera's list; the row with code 255,255,255 ends it. */
	@Override
	public void CallBackMessage(String did, String resultPbuf, int cmd, int s_id1, int s_id2, int s_id3,
			int sensortype, int sensortatus, int presetid, int index) {
		if (!this.did.equals(did) || (s_id1 == 0 && s_id2 == 0 && s_id3 == 0)) {
			return;
		}
		final Sensor sensor = new Sensor();
		sensor.setId(index);
		sensor.setType(sensortype);
		sensor.setName(resultPbuf);
		sensor.setBinddevice(did);
		final boolean end = s_id1 == 255 && s_id2 == 255 && s_id3 == 255;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (end) {
					showReceived();
				} else {
					received.add(sensor);
				}
			}
		});
	}

	/** The camera renamed (24755) or deleted (24756) a sensor, or paired one (24759). */
	@Override
	public void CallBackMessages(String did, String resultPbuf, int cmd) {
		if (this.did.equals(did)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					getSensorList();
				}
			});
		}
	}

	/** Keeps the camera's sensors on the phone and shows them with their descriptions. */
	private void showReceived() {
		dbUtil.open();
		for (Sensor sensor : received) {
			dbUtil.saveSensor(did, sensor.getId(), sensor.getType(), sensor.getName());
		}
		Cursor cursor = dbUtil.fetchAllSensors();
		while (cursor.moveToNext()) {
			for (Sensor sensor : received) {
				if (did.equals(cursor.getString(0)) && sensor.getId() == cursor.getInt(1)) {
					sensor.setDesc(cursor.getString(4));
				}
			}
		}
		cursor.close();
		dbUtil.close();
		list.clear();
		list.addAll(received);
		received.clear();
		adapter.notifyDataSetChanged();
		nosensor.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
	}

	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setSensornameInterface(null);
		BridgeService.setSensorListInterface(null);
	}
}
