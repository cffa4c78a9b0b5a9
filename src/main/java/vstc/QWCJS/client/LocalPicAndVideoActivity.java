/*
 * Lists the local cameras held in LocalCameraData.listItems and refreshes each camera's picture
 * and video counts from the database whenever the screen resumes. It repeats the lock-screen check
 * and TestinAgent reporting that GlobalActivity does, since it extends ActivityGroup instead.
 * Tapping a row opens that camera's local picture and video screen.
 */
package vstc.QWCJS.client;

import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.Map;

import object.p2pipcam.adapter.LocationPicAndVideoAdapter;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.HomeWatcher;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.vscam.catcherror.MyApplication;

public class LocalPicAndVideoActivity extends ActivityGroup implements AdapterView.OnItemClickListener {

	private ListView listviewCamera;
	private int wh;
	private ArrayList<Map<String, Object>> list;
	private LocationPicAndVideoAdapter listAdapter;
	private DatabaseUtil dbUtil = null;
	private Map<String, Object> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_pic_video);
		MyApplication.getInstance().addActivity(this);
		findview();
		dbUtil = new DatabaseUtil(this);
	}

	@Override
	protected void onResume() {
		Log.i("info", "LocalPicAndVideoActivity onResume");
		super.onResume();
		TestinAgent.onResume(this);
		if (MySharedPreferenceUtil.getBoolean(this, "start_home", false)
				&& MySharedPreferenceUtil.getString(this, "lock_pwd", null) != null) {
			HomeWatcher.startLockActivity(this);

		}
		// The count refresh is posted to run 100 ms later on this thread's handler rather than
		// inside onResume itself.
		getCountHandler.postDelayed(updateCounts, 100);
		Log.i("info", "LocalPicAndVideoActivity onResume  2");
	}
	
	  @Override  
	    protected void onStop(){  
	        super.onStop();  
			TestinAgent.onStop(this);
	    }  

	private void findview() {
		listviewCamera = (ListView) findViewById(R.id.listviewCamera);
		listviewCamera.setOnItemClickListener(this);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The smaller screen side is used, and the adapter gets a fifth of it: a 720 x 1280
		// display gives wh 720 and 144.
		wh = width > height ? height : width;

		// This holds the same list object as LocalCameraData.listItems, so clicked positions match
		// the rows counted in updateCounts.
		list = LocalCameraData.listItems;

		listAdapter = new LocationPicAndVideoAdapter(this, this, wh / 5);
		listviewCamera.setAdapter(listAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		Intent it = new Intent(LocalPicAndVideoActivity.this,
				CameraLocalPicVideoAndSDCardActivity.class);
		// Each row map must hold camera_name and cameraid, or toString on the missing value
		// throws.
		String name = list.get(position).get("camera_name")
				.toString();
		String did = list.get(position).get("cameraid").toString();

		it.putExtra("camera_name", name);
		it.putExtra("cameraid", did);
		// Every camera opened from this list is passed isSensorPic 0.
		it.putExtra("isSensorPic", 0);
		startActivity(it);
	}
	private Handler getCountHandler = new Handler();
	Runnable updateCounts = new Runnable() {
		
		@Override
		public void run() {
			// For each camera, both counts are looked up in the database and written back into
			// LocalCameraData, and the adapter is told to redraw after each camera rather than
			// once at the end.
			int size = LocalCameraData.listItems.size();
			for(int i=0; i<size; i++) {
				String strDID = (String) LocalCameraData.listItems.get(i).get("cameraid");
				LocalCameraData.upDateCameraPictureNumber(strDID, getPicNumber(strDID));
				LocalCameraData.upDateCameraVideoNumber(strDID, getVideoNumber(strDID));
				listAdapter.notifyDataSetChanged();
			}
		}
	};
	
	public int getPicNumber(String did){
		int picNumber = 0;
		// The database is opened and closed around this single query, so each camera costs two
		// open and close cycles per refresh; the count is the number of rows the cursor returns.
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllPicture(did);
		picNumber = cursor.getCount();
		cursor.close();
		dbUtil.close();
		
		return picNumber;
		
	}
	
	public int getVideoNumber(String did){
		int VideoNumber = 0;
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllVideo(did);
		VideoNumber = cursor.getCount();
		cursor.close();
		dbUtil.close();
		
		return VideoNumber;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only logs and returns false without reaching super, so the default back handling
		// never sees it; every other key goes to super.
		boolean rtn = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("info", "LocalPicAndVideoActivity keyback");
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

}
