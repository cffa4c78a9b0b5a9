/*
 * Shows the sensors passed in by the launching intent and lets the user rename, re-describe or
 * delete each one. The adapter binds each row and gives it click listeners that carry the row
 * position. Name and description taps start editor activities for result with request codes 500
 * and 501. onActivityResult reads result codes 502 and 503, updates the shared list in place,
 * refreshes the adapter and writes the change to the local database. Deleting sends a CGI command
 * to the sensor's camera through NativeCaller, removes the database record, then drops the row.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import object.p2pipcam.bean.Sensor;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;
import vstc2.nativecaller.NativeCaller;

public class DeviceControlSensorListActivity extends Activity implements OnClickListener {
	public LinearLayout back;
	/**
	 * The adapter holds this same instance, so edits and removals made here show up after
	 * notifyDataSetChanged.
	 */
	public ArrayList<Sensor> list;
	public ListView listview;
	public sensorAdapter adapter;
	public TextView nosensor;
	/**
	 * Category index from the intent, -1 if absent; only 0 to 4 pick an empty-list message.
	 */
	public int pos;
	/**
	 * Opened and closed around each write rather than kept open.
	 */
	public DatabaseUtil dbUtil;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_control_sensorlist);
		Intent it = getIntent();
		// The caller must supply this extra, because the log call below and findview both
		// dereference the list.
		list = (ArrayList<Sensor>) it.getSerializableExtra("list");
		pos = it.getIntExtra("pos", -1);
		dbUtil = new DatabaseUtil(this);
		LogTools.LogWe("list:" + list.toString());
		findview();

	}

	private void findview() {
		listview = (ListView) findViewById(R.id.sensor_list);
		adapter = new sensorAdapter(list, DeviceControlSensorListActivity.this);
		listview.setAdapter(adapter);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		nosensor = (TextView) findViewById(R.id.no_sensor);
		// The message depends on pos; for any other pos the view is still made visible with the
		// text from the layout.
		if (list.size() == 0) {
			if (pos == 0) {
				nosensor.setText("还没有添加遥控器哦");
			} else if (pos == 1) {
				nosensor.setText("还没有添加门磁哦");
			} else if (pos == 2) {
				nosensor.setText("还没有添加红外哦");
			} else if (pos == 3) {
				nosensor.setText("还没有添加烟感哦");
			} else if (pos == 4) {
				nosensor.setText("还没有添加气感哦");
			}
			nosensor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps the activity's list by reference, not a copy; getItem and getItemId return
	 * placeholders, so rows are addressed only by position.
	 */
	class sensorAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		public ArrayList<Sensor> list = new ArrayList<Sensor>();

		public sensorAdapter(ArrayList<Sensor> sensorList, Context context) {
			list = sensorList;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			SensorView viewHolder = null;
			// A recycled row reuses the holder stored in its tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (view == null) {
				viewHolder = new SensorView();
				view = inflater.inflate(R.layout.device_sensorlist_item, null);
				viewHolder.sensorName = (TextView) view.findViewById(R.id.sensor_name);
				viewHolder.sensorImage = (ImageView) view.findViewById(R.id.sensor_picture);
				viewHolder.sensorSource = (TextView) view.findViewById(R.id.sensor_desc);
				viewHolder.deleteSensor = (ImageView) view.findViewById(R.id.delete_sensor);
				view.setTag(viewHolder);
			} else {
				viewHolder = (SensorView) view.getTag();
			}
			Sensor sensor = list.get(position);
			String name = sensor.getName();
			int type = sensor.getType();
			// A name counts as missing when it is null, empty, whitespace only or the literal text
			// "null"; then a default label is chosen by type, so type 1 with name "null" shows the
			// door sensor label.
			if (name != null && !name.equals("") && name.trim().length() != 0 && !name.equals("null")) {
				viewHolder.sensorName.setText(name);
			} else {
				if (type == 7) {
					viewHolder.sensorName.setText("遥控");
				} else if (type == 1) {
					viewHolder.sensorName.setText("门磁");
				} else if (type == 2) {
					viewHolder.sensorName.setText("红外");
				} else if (type == 3) {
					viewHolder.sensorName.setText("烟感");
				} else if (type == 4) {
					viewHolder.sensorName.setText("气感");
				}
			}
			// Listeners are replaced on every bind so that each one carries the position of the
			// row as it is now bound.
			viewHolder.sensorName.setOnClickListener(new editSensorNameClick(position));
			if (type == 7) {
				viewHolder.sensorImage.setBackgroundResource(R.drawable.sensor_controler_icon);
			} else if (type == 1) {
				viewHolder.sensorImage.setBackgroundResource(R.drawable.sensor_door_icon);
			} else if (type == 2) {

				viewHolder.sensorImage.setBackgroundResource(R.drawable.sensor_pir_icon);
			} else if (type == 3) {

				viewHolder.sensorImage.setBackgroundResource(R.drawable.sensor_smoke_icon);

			} else if (type == 4) {
				viewHolder.sensorImage.setBackgroundResource(R.drawable.sensor_gas_icon);
			}
			String descripition = sensor.getDesc();
			// getDesc must return non-null here; an empty description shows a placeholder line
			// instead.
			if (descripition.equals("")) {
				descripition = "这家伙很懒，什么都没有留下";
			}
			viewHolder.sensorSource.setText(descripition);
			viewHolder.deleteSensor.setOnClickListener(new deleteOnclick(position));
			viewHolder.sensorSource.setOnClickListener(new editDesClick(position));
			return view;
		}

		public void removeView(int position) {
			list.remove(position);
		}

		class SensorView {
			public TextView sensorName;
			public ImageView sensorImage;
			public TextView sensorSource;
			public ImageView deleteSensor;
		}
	}

	/**
	 * Sends the current description and the row position; the editor echoes pos back with result
	 * 503, so onActivityResult knows which entry to update.
	 */
	class editDesClick implements OnClickListener {
		public int position;

		public editDesClick(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View view) {
			Intent it = new Intent(DeviceControlSensorListActivity.this, DeviceEditSensorDesActivity.class);
			Sensor sensor = list.get(position);
			String desc = sensor.getDesc();
			it.putExtra("desc", desc);
			it.putExtra("pos", position);
			startActivityForResult(it, 501);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	/**
	 * Replaces the exit animation, so the screen leaves with out_from_top whichever path closes
	 * it.
	 */
	public void finish() {
		super.finish();
		LogTools.logW("---finish--");
		overridePendingTransition(0, R.anim.out_from_top);
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes, not request codes, select the branch; the editors in this document set 502
		// and 503 only together with an intent that carries pos.
		if (resultCode == 502) {
			int pos = data.getIntExtra("pos", -1);
			String name = data.getStringExtra("name");
			LogTools.LogWe("返回编辑：" + pos + ",name:" + name);
			list.get(pos).setName(name);
			adapter.notifyDataSetChanged();
			final Sensor sensor = list.get(pos);
			// The name save runs on a new thread; sensor is final so that the thread writes the
			// entry updated just above.
			new Thread() {
				public void run() {
					dbUtil.open();
					dbUtil.saveSensor(sensor.getBinddevice(), sensor.getId(), sensor.getType(), sensor.getName());
					dbUtil.close();
				}
			}.start();
		}
		if (resultCode == 503) {
			int pos = data.getIntExtra("pos", -1);
			String name = data.getStringExtra("desc");
			LogTools.LogWe("返回编辑：" + pos + ",desc:" + name);
			list.get(pos).setDesc(name);
			adapter.notifyDataSetChanged();
			// Unlike the name save, the description update runs on the calling thread.
			dbUtil.open();
			dbUtil.updateSensorDesc(list.get(pos).getBinddevice(), list.get(pos).getId(), name);
			dbUtil.close();
		}
	}

	/**
	 * Passes sensorid and did as well as the name, because the name editor sends the new name to
	 * the camera itself; this activity only updates the list and the database.
	 */
	class editSensorNameClick implements OnClickListener {
		public int position;

		public editSensorNameClick(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View view) {
			Intent it = new Intent(DeviceControlSensorListActivity.this, DeviceEditSensorNameActivity.class);
			Sensor sensor = list.get(position);
			String name = sensor.getName();
			int sensorid = sensor.getId();
			String did = sensor.getBinddevice();
			it.putExtra("name", name);
			it.putExtra("pos", position);
			it.putExtra("sensorid", sensorid);
			it.putExtra("did", did);
			startActivityForResult(it, 500);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

	}

	/**
	 * Deletes the sensor on its camera and on the phone, then removes the row. notifyDataSetChanged
	 * rebinds the rows, so the remaining listeners get shifted positions.
	 */
	class deleteOnclick implements OnClickListener {
		public int position;

		public deleteOnclick(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View view) {
			LogTools.logW("----delete--" + position);
			Sensor sensor = list.get(position);
			// The camera password comes from local camera data, keyed by the bound device id, and
			// is URL-encoded; the command goes out before the local record is removed.
			NativeCaller.TransferMessage(sensor.getBinddevice(), "del_sensor.cgi?sensorid=" + sensor.getId()
					+ "&loginuse=admin&loginpas=" + encodeParam(LocalCameraData.getCameraPwd(sensor.getBinddevice())), 1);
			dbUtil.open();
			dbUtil.deleteSensor(sensor.getBinddevice(), sensor.getId());
			dbUtil.close();
			// The int argument selects remove by index, so the entry at this position is dropped.
			list.remove(position);
			adapter.notifyDataSetChanged();

		}

	}

	protected void onDestroy() {
		super.onDestroy();
		LogTools.logW("---onDestroy--");

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
