/*
 * Shows a three-page swipeable control screen: cameras split into online and offline lists, sensor
 * categories from the local database, and NVS devices. onCreate shows a spinner and builds the
 * pager and camera lists. A thread then posts InitData back to the UI thread, which splits
 * LocalCameraData.listItems by pppp_status, registers two broadcast receivers and schedules
 * initDataHandler to hide the spinner and refresh both lists. The sensor and NVS pages are rebuilt
 * each time they are selected. Delete and rename broadcasts edit the two camera lists in place;
 * onDestroy unregisters both receivers.
 */
package vstc.QWCJS.client;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import object.p2pipcam.bean.NVSdevice;
import object.p2pipcam.bean.Sensor;
import object.p2pipcam.bean.SensorListBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.data.LocalNVSData;
import object.p2pipcam.utils.AsyncImageLoader;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;

public class CameraAndNVSControlActivity extends GlobalActivity implements View.OnClickListener{
	/**
	 * Action MyDelBroadReciver is registered for; a broadcast with this action and a "DID" extra
	 * removes that camera from whichever list holds it.
	 */
	private static final String DEL_ACTION = "com.setting.del";
	private ListView offlineCameraList;
	/**
	 * Rows from LocalCameraData.listItems whose pppp_status was not 2 at load time; the lists hold
	 * the same map objects, so puts made here are seen through LocalCameraData.listItems too.
	 */
	public ArrayList<Map<String,Object>> offlineCameraListData;
	private offLineCameraListAdapter offlineCameraListAdapter;
	private ListView onlineCameraList;
	/**
	 * Rows whose pppp_status was 2 at load time; rows stay in this list even if the camera's
	 * status changes later.
	 */
	public ArrayList<Map<String,Object>> onlineCameraListData;
	private onLineCameraListAdapter onlineCameraListAdapter;
	private ListView nvslistview;
	private View view1;
	private View view2;
	private View view3;
	public AsyncImageLoader imageLode;
	private ViewPager mainViewpager;
	private TextView text_camera;
	private TextView text_sensor;
	private TextView text_nvs;
	/**
	 * Screen width in pixels, read in findview; each list adapter derives its thumbnail size from
	 * it when constructed.
	 */
	private int wh;
	private List<View> listviews;
	private LinearLayout back;
	private ImageView buttom1;
	private ImageView buttom2;
	private ImageView buttom3;
	private ProgressDialog progressDialog; 
	private RelativeLayout r1,r2,r3;
	private LinearLayout onlineLayout,offlineLayout;
	private DatabaseUtil dbUtil = null;
	DisplayImageOptions options;
	/**
	 * Shared by both camera adapters, so a snapshot fades in only the first time its path is
	 * displayed, not every time a row is recycled.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is when the window features are fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_nvs_control_mainview);
		dbUtil = new DatabaseUtil(this);
		progressDialog = new ProgressDialog(this);  
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		// Both lists exist before the adapters are built and before InitData fills them, so
		// getCount on an early layout pass sees an empty list rather than null.
		onlineCameraListData = new ArrayList<Map<String,Object>>();
		offlineCameraListData = new ArrayList<Map<String,Object>>();
		// Order matters: intChildView1 looks up views inside view1 and builds adapters whose sizes
		// come from wh, and findview sets both.
		findview();
		intChildView1();
		// The thread only posts InitData to the UI thread, so the list fill and receiver
		// registration run after onCreate returns.
		new InitDataThread().start();
	}
	
	/**
	 * Splits every camera row into the online or offline list, registers the two receivers once,
	 * then queues message 0 for initDataHandler to finish the load on screen.
	 */
	private void InitData() {
		int size = LocalCameraData.listItems.size();
		for(int i=0;i<size;i++){
			Map<String,Object> mapItem = LocalCameraData.listItems.get(i);
			// Each row is expected to hold an Integer under pppp_status; the cast unboxes it
			// directly.
			int status = (Integer)mapItem.get("pppp_status");
			mapItem.put("camerasort", 0);
			// pppp_status 2 means the camera is online
			if(status == 2){
				onlineCameraListData.add(mapItem);
			}else{
				offlineCameraListData.add(mapItem);
			}
		}
		
		// The null checks keep each receiver registered at most once per activity instance,
		// matching the single unregister in onDestroy.
		if(receiver == null){
			receiver = new CameraInfoReceiver();
			registerReceiver(receiver, new IntentFilter("object.ipcam.client.camerainforeceiver"));
		}
		
		if(delreceiver == null){
			delreceiver = new MyDelBroadReciver();
			//注册广播接收
			IntentFilter filterDel = new IntentFilter();
			filterDel.addAction(DEL_ACTION);
			registerReceiver(delreceiver, filterDel);
		}
		initDataHandler.sendEmptyMessageAtTime(0, 3000);
	}

	/**
	 * Finishes loading: dismisses the spinner, hides each section whose list is empty and redraws
	 * both lists.
	 */
	Handler initDataHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			// Nothing in this class adds rows after load or makes these layouts visible again, so
			// an empty section stays hidden.
			if(onlineCameraListData.size() == 0){
				onlineLayout.setVisibility(View.GONE);
			}
			if(offlineCameraListData.size() == 0){
				offlineLayout.setVisibility(View.GONE);
			}
			onlineCameraListAdapter.notifyDataSetChanged();
			offlineCameraListAdapter.notifyDataSetChanged();
		};
	};
	
	/**
	 * Exists only to defer InitData; all of its work runs back on the UI thread.
	 */
	class InitDataThread extends Thread{

		@Override
		public void run() {
			// the lists are the list views' data: fill them on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InitData();
				}
			});
		}
		
	}
	
	
	/**
	 * Builds the three pager pages and the tab headers; the pages stay in the listviews order
	 * camera, sensor, NVS, which the page and tab listeners address as positions 0, 1 and 2.
	 */
	private void findview() {
		LogTools.LogWe("findview 1");
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		mainViewpager = (ViewPager)findViewById(R.id.vPager);
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.nvscontrol_view1, null);
		view2 = inflater.inflate(R.layout.nvscontrol_view2, null);
		view3 = inflater.inflate(R.layout.nvscontrol_view3, null);
		listviews = new ArrayList<View>();
		listviews.add(view1);
		listviews.add(view2);
		listviews.add(view3);
		mainViewpager.setAdapter(new MyViewPagerAdapter(listviews));
		mainViewpager.setCurrentItem(0);
		mainViewpager.setOnPageChangeListener(new MyOnPageChangeListener()); 
		text_camera = (TextView)findViewById(R.id.text_camera);
		text_sensor = (TextView)findViewById(R.id.text_sensor);
		text_nvs = (TextView)findViewById(R.id.text_nvs);
		
		buttom1 = (ImageView)findViewById(R.id.buttom1);
		buttom2 = (ImageView)findViewById(R.id.buttom2);
		buttom3 = (ImageView)findViewById(R.id.buttom3);
		
		r1 = (RelativeLayout)findViewById(R.id.r1);
		r2 = (RelativeLayout)findViewById(R.id.r2);
		r3 = (RelativeLayout)findViewById(R.id.r3);
		// Each tab header carries its page index, so a tap switches pages and fires
		// MyOnPageChangeListener like a swipe.
		r1.setOnClickListener(new MyOnClickListener(0));
		r2.setOnClickListener(new MyOnClickListener(1));
		r3.setOnClickListener(new MyOnClickListener(2));
		imageLode = new AsyncImageLoader();
		// For example a width of 720 gives adapter thumbnails of 216 by 144 pixels.
		wh = getWindowManager().getDefaultDisplay().getWidth();
		LogTools.LogWe("findview 2");
	}
	
	
	
	/**
	 * Sets the image options shared by both camera adapters and wires the online and offline lists
	 * on the first page; it needs findview to have run.
	 */
	private void intChildView1() {
		LogTools.LogWe("intChildView 1");
		// The same default snapshot is shown while loading, for an empty path and on failure;
		// RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.snapshot_default)
		.showImageForEmptyUri(R.drawable.snapshot_default)
		.showImageOnFail(R.drawable.snapshot_default)
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		onlineCameraListAdapter = new onLineCameraListAdapter(this);
		offlineCameraListAdapter = new offLineCameraListAdapter(this);
		onlineLayout = (LinearLayout)view1.findViewById(R.id.layout1);
		offlineLayout = (LinearLayout)view1.findViewById(R.id.layout2);
		onlineCameraList = (ListView)view1.findViewById(R.id.camera_online_list);
		onlineCameraList.setCacheColorHint(0);
		onlineCameraList.setAdapter(onlineCameraListAdapter);
		offlineCameraList = (ListView)view1.findViewById(R.id.camera_offline_list);
		offlineCameraList.setCacheColorHint(0);
		offlineCameraList.setAdapter(offlineCameraListAdapter);
		// The position indexes onlineCameraListData directly, so it is valid only while the list
		// matches what the adapter last drew.
		onlineCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Map<String,Object> mapItem = onlineCameraListData.get(position);
				String did = (String)mapItem.get("cameraid");
				String name = (String)mapItem.get("camera_name");
				String deviceType = (String)mapItem.get("camera_type_link");
				String pwd = (String)mapItem.get("camera_pwd");
				int status = (Integer)mapItem.get("pppp_status");
				// The status is sent as text, for example 2 becomes "2".
				String StringStatus = status+"";
				String source = (String)mapItem.get("camera_source");
				Intent it = new Intent(CameraAndNVSControlActivity.this,SettingActivity.class);
				it.putExtra("cameraid", did);
				it.putExtra("camera_name", name);
				it.putExtra("camera_type_link", deviceType);
				it.putExtra("camera_pwd", pwd);
				it.putExtra("pppp_status", StringStatus);
				it.putExtra("camera_source", source);
				startActivity(it);
			}
		});
		// Same hand-off to SettingActivity as the online list, reading from offlineCameraListData.
		offlineCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Map<String,Object> mapItem = offlineCameraListData.get(position);
				String did = (String)mapItem.get("cameraid");
				String name = (String)mapItem.get("camera_name");
				String deviceType = (String)mapItem.get("camera_type_link");
				String pwd = (String)mapItem.get("camera_pwd");
				int status = (Integer)mapItem.get("pppp_status");
				String StringStatus = status+"";
				String source = (String)mapItem.get("camera_source");
				Intent it = new Intent(CameraAndNVSControlActivity.this,SettingActivity.class);
				it.putExtra("cameraid", did);
				it.putExtra("camera_name", name);
				it.putExtra("camera_type_link", deviceType);
				it.putExtra("camera_pwd", pwd);
				it.putExtra("pppp_status", StringStatus);
				it.putExtra("camera_source", source);
				startActivity(it);
			}
		});
		LogTools.LogWe("intChildView 2");
		
	}

	
	/**
	 * Rebuilds the sensor page from the database on each call, with five categories in fixed
	 * order: remote (type 7), door (1), infrared (2), smoke (3) and gas (4). goNextPageChoice maps
	 * list positions back to types in this same order, so both must change together.
	 */
	public void initViewPager2(){
		ArrayList<Sensor> sensorDBlist = getDBSensorList();
		final ArrayList<SensorListBean> sensorList = new ArrayList<SensorListBean>();
		ArrayList<SensorListBean> NvssensorList = new ArrayList<SensorListBean>();
		SensorListBean sensor = new SensorListBean();
		sensor.setSensorname(getResources().getString(R.string.sensor_type_remote));
		sensor.setSensortype(7);
		// Keeps only the database sensors of type 7; its size feeds the count shown on the row.
		ArrayList<Sensor> list = getDBSensorListBysort(7,sensorDBlist);
		sensor.setList(list);
		sensor.setDecription(getResources().getString(R.string.add_sensor_control_desc));
		sensor.setSensorImageResource(R.drawable.sensor_controler_icon);
		sensor.setSensorsize(list.size());
		sensorList.add(sensor);
		
		SensorListBean sensor1 = new SensorListBean();
		sensor1.setSensorname(getResources().getString(R.string.sensor_type_door));
		sensor1.setSensortype(1);
		list = getDBSensorListBysort(1,sensorDBlist);
		sensor1.setList(list);
		sensor1.setDecription(getResources().getString(R.string.add_sensor_door_desc));
		sensor1.setSensorImageResource(R.drawable.sensor_door_icon);
		sensor1.setSensorsize(list.size());
		sensorList.add(sensor1);
		
		SensorListBean sensor2 = new SensorListBean();
		sensor2.setSensorname(getResources().getString(R.string.sensor_type_infrared));
		sensor2.setSensortype(2);
		list = getDBSensorListBysort(2,sensorDBlist);
		sensor2.setList(list);
		sensor2.setDecription(getResources().getString(R.string.add_sensor_infrerad_desc));
		sensor2.setSensorImageResource(R.drawable.sensor_pir_icon);
		sensor2.setSensorsize(list.size());
		sensorList.add(sensor2);
		
		SensorListBean sensor3 = new SensorListBean();
		sensor3.setSensorname(getResources().getString(R.string.sensor_type_smoke));
		sensor3.setSensortype(3);
		list = getDBSensorListBysort(3,sensorDBlist);
		sensor3.setList(list);
		sensor3.setDecription(getResources().getString(R.string.add_sensor_smoke_desc));
		sensor3.setSensorImageResource(R.drawable.sensor_smoke_icon);
		sensor3.setSensorsize(list.size());
		sensorList.add(sensor3);
		
		SensorListBean sensor4 = new SensorListBean();
		sensor4.setSensorname(getResources().getString(R.string.sensor_type_gas));
		sensor4.setSensortype(4);
		list = getDBSensorListBysort(4,sensorDBlist);
		sensor4.setList(list);
		sensor4.setDecription(getResources().getString(R.string.add_sensor_gas_desc));
		sensor4.setSensorImageResource(R.drawable.sensor_gas_icon);
		sensor4.setSensorsize(list.size());
		sensorList.add(sensor4);
		
		
		// A new adapter and click listener replace the previous ones each time the page is
		// selected.
		ListView listview = (ListView)view2.findViewById(R.id.sensor_list);
		SensorListAdapter adapter = new SensorListAdapter(sensorList,this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LogTools.LogWe(".....:"+position);
				// Sends the tapped category's sensor list and its position, which is its index in
				// the fixed category order.
				ArrayList<Sensor> list = sensorList.get(position).getList();
				Intent it = new Intent(CameraAndNVSControlActivity.this,DeviceControlSensorListActivity.class);
				it.putExtra("list", list);
				it.putExtra("pos",position);
				startActivity(it);
				overridePendingTransition(R.anim.in_from_buttom,R.anim.out_from_top);
			}
		});
	}
	
	/**
	 * Reads every sensor row with columns in the order bound device, id, type, name, description,
	 * and skips rows whose bound device makes LocalCameraData.CheckCameraInfo return true. The
	 * database is opened and closed within each call.
	 */
	public ArrayList<Sensor> getDBSensorList(){
		ArrayList<Sensor> list = new ArrayList<Sensor>();
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllSensors();
		while (cursor.moveToNext()) {
			// the sensors of the cameras listed
			if (LocalCameraData.CheckCameraInfo(cursor.getString(0))) {
				continue;
			}
			Sensor sensor = new Sensor();
			sensor.setBinddevice(cursor.getString(0));
			sensor.setId(cursor.getInt(1));
			sensor.setType(cursor.getInt(2));
			sensor.setName(cursor.getString(3));
			sensor.setDesc(cursor.getString(4));
			list.add(sensor);
		}
		cursor.close();
		dbUtil.close();
		return list;
	}
	
	/**
	 * Linear filter that keeps matching sensors in their original order; for types [1, 7, 1] and
	 * type 1 it returns the first and third. It returns an empty list when nothing matches.
	 */
	public ArrayList<Sensor> getDBSensorListBysort(int type,ArrayList<Sensor> list){
		ArrayList<Sensor> sortlist = new ArrayList<Sensor>();
		int size = list.size();
		for(int i =0;i<size;i++){
			Sensor sensor = list.get(i);
			int types =sensor.getType();
			if(types == type){
				sortlist.add(sensor);
			}
		}
		return sortlist;
	}
	

	
	/**
	 * Binds the NVS page to LocalNVSData.dbnvslist, showing the nonvs text when that list is
	 * empty; the page is rebuilt on each selection.
	 */
	public void initViewPager3(){
		nvslistview = (ListView)view3.findViewById(R.id.nvs_list);
		TextView tv = (TextView)view3.findViewById(R.id.nonvs);
		if(LocalNVSData.dbnvslist.size() == 0){
			tv.setVisibility(View.VISIBLE);
		}
		NVSListAdapter adapter = new NVSListAdapter(this);
		nvslistview.setAdapter(adapter);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onlineCameraListData.clear();
		offlineCameraListData.clear();
		if(delreceiver != null){
			unregisterReceiver(delreceiver);
		}
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Both stay null until InitData registers them, which is what the checks there and in
	 * onDestroy rely on.
	 */
	private CameraInfoReceiver receiver = null;
	private MyDelBroadReciver delreceiver= null;
	
		//删除设备广播Receiver
		public class MyDelBroadReciver extends BroadcastReceiver {
			public MyDelBroadReciver(){
				
			}
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(DEL_ACTION)){
					String backDid = intent.getStringExtra("DID");
					// Each call removes at most the first row with that id and redraws only its
					// own list.
					delonLineCamera(backDid);
					deloffLineCamera(backDid);
				}
			}
		}
		
		//删除在线摄像机
		public  boolean delonLineCamera(String did){
			synchronized(this){
				for(int i=0;i<onlineCameraListData.size();i++){
					Map<String,Object> mapItem = onlineCameraListData.get(i);
					String strDID = (String)mapItem.get("cameraid");
					if(did.equals(strDID)){
						onlineCameraListData.remove(i);
						onlineCameraListAdapter.notifyDataSetChanged();
						return true;
					}
				}
				return false;
			}
		}
		
		   //删除离线摄像机
		public boolean deloffLineCamera(String did){
			synchronized (this) {
				for(int i=0;i<offlineCameraListData.size();i++){
					Map<String,Object> mapItem = offlineCameraListData.get(i);
					String strDID = (String)mapItem.get("cameraid");
					if(did.equals(strDID)){
						offlineCameraListData.remove(i);
						offlineCameraListAdapter.notifyDataSetChanged();
						return true;
					}
				}
				return false;
			}
		}
		
		/**
		 * Fades a snapshot in the first time its path finishes loading. The list is static, so it
		 * is shared by every instance and keeps one entry per distinct path for the life of the
		 * process.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap, as after a failed load, skips both the fade and the record, so
				// the next successful load of that path still fades in.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
		
		//更新设备信息
		public boolean updateCameraInfo(String did,String name,String pwd){
			for(int i=0;i<onlineCameraListData.size();i++){
				Map<String,Object> mapItem = onlineCameraListData.get(i);
				String strDID = (String)mapItem.get("cameraid");
				if(did.equals(strDID)){
					mapItem.put("camera_name", name);
					mapItem.put("camera_pwd", pwd);
					onlineCameraListAdapter.notifyDataSetChanged();
					return true;
				}
			}
			
			for(int i=0;i<offlineCameraListData.size();i++){
				Map<String,Object> mapItem = offlineCameraListData.get(i);
				String strDID = (String)mapItem.get("cameraid");
				if(did.equals(strDID)){
					mapItem.put("camera_name", name);
					mapItem.put("camera_pwd", pwd);
					offlineCameraListAdapter.notifyDataSetChanged();
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Forwards camera edits to updateCameraInfo. 0xffff is the default when the intent has no
		 * camera_option extra; any other value triggers the update, whatever it is.
		 */
		class CameraInfoReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				int option = intent.getIntExtra("camera_option", 0xffff);
				LogTools.logW("--------option:"+option);
				if(option!=0xffff){
					String name = intent.getStringExtra("camera_name");
					String did = intent.getStringExtra("cameraid");
					String pwd =  intent.getStringExtra("camera_pwd");
					LogTools.logW("-------- CameraInfoReceiver option"+option+",camer_name:"
							+name+"did:"+did+" user:admin");
					updateCameraInfo(did, name, pwd);
				}

			}
			
		}
		
		
	/**
	 * View去Adapter
	 *
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)   {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)  {
			// Inserting at index 0 is enough because pages are matched by identity, not by child
			// order.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return  mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}

	/**
	 * Highlights the selected tab's text and underline marker and builds the selected page's
	 * content.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// The camera page is filled once at load, so selecting it only changes the highlight.
			if(arg0 == 0){
				text_camera.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
				text_sensor.setTextColor(getResources().getColor(R.color.color_black));
				text_nvs.setTextColor(getResources().getColor(R.color.color_black));
				buttom1.setVisibility(View.VISIBLE);
				buttom2.setVisibility(View.INVISIBLE);
				buttom3.setVisibility(View.INVISIBLE);
			}else if(arg0 == 1){
				text_camera.setTextColor(getResources().getColor(R.color.color_black));
				text_sensor.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
				text_nvs.setTextColor(getResources().getColor(R.color.color_black));
				buttom1.setVisibility(View.INVISIBLE);
				buttom2.setVisibility(View.VISIBLE);
				buttom3.setVisibility(View.INVISIBLE);
				// Rebuilding on every selection rereads the database, so counts reflect sensors
				// paired since the last visit.
				initViewPager2();
			}else if(arg0 == 2){
				// The NVS list is rebound before the highlight changes.
				initViewPager3();
				text_camera.setTextColor(getResources().getColor(R.color.color_black));
				text_sensor.setTextColor(getResources().getColor(R.color.color_black));
				text_nvs.setTextColor(getResources().getColor(R.color.color_main_buttom_yellow));
				buttom1.setVisibility(View.INVISIBLE);
				buttom2.setVisibility(View.INVISIBLE);
				buttom3.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Moves the pager to a fixed page index; the index is set once per tab when findview creates
	 * it.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		private int index=0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mainViewpager.setCurrentItem(index);
		}
	};
		
	
	/**
	 * Reads LocalNVSData.dbnvslist live on each call. Rows are named by position, so row 0 reads
	 * "NVS  0".
	 */
	class NVSListAdapter  extends BaseAdapter{
		private LayoutInflater inflater=null;
		private int Width;
		private int Height;
		
		public NVSListAdapter(Context con){
			inflater = LayoutInflater.from(con);
			// Integer arithmetic: a width of 720 gives Width 144 and Height 144*3/2 = 216, which
			// is a 3:2 landscape box once passed below.
			Width = wh/5;
			Height = wh/5*3/2;
		}

		@Override
		public int getCount() {
			LogTools.logW("online :"+LocalNVSData.dbnvslist.size());
			return LocalNVSData.dbnvslist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			OnLineView holder;
			if(contentView == null){
				holder = new OnLineView();
				contentView = inflater.inflate(R.layout.device_nvslist_item, null);
				holder.iv_snapshot = (ImageView)contentView.findViewById(R.id.nvs_snapshot);
				holder.tv_name = (TextView)contentView.findViewById(R.id.nvs_name);
				holder.tv_uid = (TextView)contentView.findViewById(R.id.nvs_uid);
				contentView.setTag(holder);
			}else {
				holder = (OnLineView)contentView.getTag();
			}
			NVSdevice nvs = LocalNVSData.dbnvslist.get(position);
			String name = "NVS  "+position;
			String did = nvs.getUid();
			holder.tv_name.setText(name);
			holder.tv_uid.setText("序列号:"+did);
			// LayoutParams takes width then height, so Height becomes the box width and Width its
			// height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Height,Width);
			holder.iv_snapshot.setLayoutParams(lp);
			return contentView;
		}
		
		class OnLineView{
			private ImageView iv_snapshot;
			private TextView tv_name;
			private TextView tv_uid;
		}
	}
	
	/**
	 * Draws onlineCameraListData rows with a name, id, source label and cached snapshot, recycling
	 * row views through the OnLineView holder.
	 */
	class onLineCameraListAdapter extends BaseAdapter{

		private LayoutInflater inflater=null;
		private int Width;
		private int Height;
		
		public onLineCameraListAdapter(Context con){
			inflater = LayoutInflater.from(con);
			Width = wh/5;
			Height = wh/5*3/2;
		}
		
		@Override
		public int getCount() {
			LogTools.logW("online :"+onlineCameraListData.size());
			return onlineCameraListData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			OnLineView holder;
			if(contentView == null){
				holder = new OnLineView();
				contentView = inflater.inflate(R.layout.device_cameralist_item, null);
				holder.iv_snapshot = (ImageView)contentView.findViewById(R.id.camera_snapshot);
				holder.tv_name = (TextView)contentView.findViewById(R.id.camera_name);
				holder.tv_uid = (TextView)contentView.findViewById(R.id.camera_uid);
				holder.tv_source = (TextView)contentView.findViewById(R.id.camera_source);
				contentView.setTag(holder);
			}else {
				holder = (OnLineView)contentView.getTag();
			}
			Map<String,Object> mapItem = onlineCameraListData.get(position);
			String name = (String)mapItem.get("camera_name");
			String did = (String)mapItem.get("cameraid");
			String source = (String)mapItem.get("camera_source");
			// A camera_source of "0" shows no label and any other value shows the NVS label; the
			// source must not be null.
			if(!source.equals("0")){
				holder.tv_source.setText("来自:NVS");
			}else{
				holder.tv_source.setText("");
			}
			holder.tv_name.setText(name);
			holder.tv_uid.setText(did);
			
			// The snapshot is looked up by camera id, so a camera with no saved file shows the
			// default image.
			String imagefilepath = ContentCommon.BASE_SDCARD_IMAGES+did+".jpg";
			ImageLoader.getInstance().displayImage(imagefilepath,
					holder.iv_snapshot,options,animateFirstListener);
			
			// Same 3:2 box as the NVS rows, for example 216 by 144 on a 720-pixel-wide screen.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Height,Width);
			holder.iv_snapshot.setLayoutParams(lp);
			return contentView;
		}
		
		class OnLineView{
			private ImageView iv_snapshot;
			private TextView tv_name;
			private TextView tv_uid;
			private TextView tv_source;
		}
		
	}
	
	/**
	 * Same row layout and binding as onLineCameraListAdapter, reading from offlineCameraListData
	 * instead.
	 */
	class offLineCameraListAdapter  extends BaseAdapter{

		private LayoutInflater inflater=null;
		private int Width;
		private int Height;
		
		public offLineCameraListAdapter(Context con){
			inflater = LayoutInflater.from(con);
			Width = wh/5;
			Height = wh/5*3/2;
		}
		
		@Override
		public int getCount() {
			return offlineCameraListData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			OnLineView holder;
			if(contentView == null){
				holder = new OnLineView();
				contentView = inflater.inflate(R.layout.device_cameralist_item, null);
				holder.iv_snapshot = (ImageView)contentView.findViewById(R.id.camera_snapshot);
				holder.tv_name = (TextView)contentView.findViewById(R.id.camera_name);
				holder.tv_uid = (TextView)contentView.findViewById(R.id.camera_uid);
				holder.tv_source = (TextView)contentView.findViewById(R.id.camera_source);
				contentView.setTag(holder);
			}else {
				holder = (OnLineView)contentView.getTag();
			}
			Map<String,Object> mapItem = offlineCameraListData.get(position);
			String name = (String)mapItem.get("camera_name");
			String did = (String)mapItem.get("cameraid");
			String source = (String)mapItem.get("camera_source");
			if(!source.equals("0")){
				holder.tv_source.setText("来自:NVS");
			}else{
				holder.tv_source.setText("");
			}
			holder.tv_name.setText(name);
			holder.tv_uid.setText(did);
			
			String imagefilepath = ContentCommon.BASE_SDCARD_IMAGES+did+".jpg";
			ImageLoader.getInstance().displayImage(imagefilepath,
					holder.iv_snapshot,options,animateFirstListener);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Height,Width);
			holder.iv_snapshot.setLayoutParams(lp);
			return contentView;
		}
		
		class OnLineView{
			private ImageView iv_snapshot;
			private TextView tv_name;
			private TextView tv_uid;
			private TextView tv_source;
		}
		
	}
	
	/**
	 * Draws one row per sensor category with its icon, description and count.
	 */
	class SensorListAdapter extends BaseAdapter{
		public ArrayList<SensorListBean> list = new ArrayList<SensorListBean>();
		private LayoutInflater inflater=null;
		
		public SensorListAdapter(ArrayList<SensorListBean> sensorList,Context con){
			this.list = sensorList;
			inflater = LayoutInflater.from(con);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			 SensorView viewHolder = null;
			    if (view == null) {
			     viewHolder = new SensorView();
			     view = inflater.inflate(R.layout.nvs_remotcontrol_sensoritem, null);
			     viewHolder.sensorName = (TextView)view.findViewById(R.id.sensor_name);
			     viewHolder.sensorImage = (ImageView)view.findViewById(R.id.sensor_picture);
			     viewHolder.sensorDescription = (TextView)view.findViewById(R.id.sensor_desc);
			     viewHolder.addSensor = (Button)view.findViewById(R.id.add_sensor);
			     viewHolder.sensorSize = (TextView)view.findViewById(R.id.sensor_number);
			     view.setTag(viewHolder);
			    } else {
			     viewHolder = (SensorView) view.getTag();
			    }
			   SensorListBean sensor = list.get(position);
			   
			   String sensorname = sensor.getSensorname();
			   int imgRes = sensor.getSensorImageResource();
			   String sensordec = sensor.getDecription();
			   int size = sensor.getSensorsize();
			   viewHolder.sensorName.setText(sensorname);
			   viewHolder.sensorDescription.setText(sensordec);
			   viewHolder.sensorImage.setBackgroundResource(imgRes);
			   // Zero sensors shows one message; any other count shows that number, for example 3.
			   if(size == 0){
				   viewHolder.sensorSize.setText("还没有添加哦");
			   }else{
				   viewHolder.sensorSize.setText("已经添加了: "+size+" 个");
			   }
			   // A new listener is set on every bind so a recycled row's add button always uses
			   // that row's current position.
			   viewHolder.addSensor.setOnClickListener(new addSensorOnclickListener(position));
			    return view;
		}
		
		class SensorView {
		      public TextView sensorName;
		      public Button addSensor;
		      public ImageView sensorImage;
		      public TextView sensorDescription;
		      public TextView sensorSize;
		}
	}
	
	/**
	 * Captures a category position and passes it to goNextPageChoice when the add button is
	 * tapped.
	 */
	class addSensorOnclickListener implements View.OnClickListener{
		
		 private int pos;
		 public addSensorOnclickListener(int position){
			 pos = position;
		 }

		@Override
		public void onClick(View v) {
			goNextPageChoice(pos);
	
		}
	 }
	
	/**
	 * Chooses how to start adding a sensor from LocalCameraData.getCameraSensorType. For 2 it
	 * opens SensorStartCodeActivity for the linked camera with the category's type, for 1 it opens
	 * the camera chooser, for 0 it shows a message, and for any other value it does nothing.
	 */
	public void goNextPageChoice(int position){
		String sensortype =null;
				
		int type = LocalCameraData.getCameraSensorType();
		LogTools.LogWe("对码数量："+type);
		if(type == 2){
			Map<String,Object> mapItem = LocalCameraData.getLinkCameraInfo();
			LogTools.LogWe(String.valueOf(mapItem.get("cameraid")));
			String did = (String)mapItem.get("cameraid");
			String pwd = (String)mapItem.get("camera_pwd");
			// Positions follow the category order of initViewPager2, so position 1 sends type "1"
			// (door) and position 0 sends "7" (remote); a position outside 0 to 4 leaves the type
			// null.
			if(position == 0){
				sensortype = "7";
			}else if(position == 1){
				sensortype = "1";
			}else if(position == 2){
				sensortype = "2";
			}else if(position == 3){
				sensortype = "3";
			}else if(position == 4){
				sensortype = "4";
			}
			Intent it = new Intent(CameraAndNVSControlActivity.this,SensorStartCodeActivity.class);
			it.putExtra("type", sensortype);
			it.putExtra("did", did);
			it.putExtra("pwd", pwd);
			// Started for a result with request code 2014.
			startActivityForResult(it, 2014);
		}else if(type ==0){
			Toast.makeText(CameraAndNVSControlActivity.this, "没有支持联动的设备!",3000).show();
		}else if(type ==1){
			Intent it = new Intent(CameraAndNVSControlActivity.this,DeviceStartCodeChoiceCameraActivity.class);
			startActivity(it);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
