/*
 * Reads the camera's alarm rows from the database once in onCreate, copies each row's first two
 * columns into maps and binds them to a two-line list. The cursor and the database are both closed
 * before the list is shown. Any click reaching the listener (only the back button registers)
 * closes the screen.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.utils.DatabaseUtil;

/**
 * Alarm log of one plain camera (extras cameraid, camera_name), opened by the alarm notification and
 * by CamerListViewActivity: the alarms BridgeService logged for it, the newest first.
 */
public class AlarmLogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_log);
		// The camera ID that the query filters on; a missing extra gives null.
		String did = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.camera_title)).setText(getIntent().getStringExtra("camera_name"));
		findViewById(R.id.back).setOnClickListener(this);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		Cursor cursor = dbUtil.queryAlarmLog(did);
		while (cursor.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			// Columns are read by position, column 0 as the alarm text and column 1 as its time,
			// so the query must keep this column order.
			row.put("content", cursor.getString(0));
			row.put("time", cursor.getString(1));
			rows.add(row);
		}
		// Safe to close before the adapter is set, because every row has already been copied into
		// a map.
		cursor.close();
		dbUtil.close();
		((ListView) findViewById(R.id.alarm_list)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[] { "content", "time" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		// The empty-state view shows only when the query returned no rows.
		findViewById(R.id.no_alarm).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
