/*
 * Lists the cameras passed in the "listcamera" intent extra and opens their recordings. Two toggle
 * buttons set the adapter mode: in mode 1 a tap opens the local recording list for that camera,
 * and in mode 2 it opens TF card playback with the camera's user and password, but only when its
 * status is 2. A receiver registered in onCreate and unregistered in onDestroy listens for
 * "camera_status_change" broadcasts. It passes each camera id and status to the adapter and
 * refreshes the list.
 */
package vstc.QWCJS.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import object.p2pipcam.adapter.PictureActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;

import vstc.vscam.catcherror.MyApplication;

public class VideoActivity extends GlobalActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView listView;
	private ArrayList<CameraParamsBean> arrayList;
	private Button bntPhone,bntRemote;

	private PictureActivityAdapter mAdapter;
	private MyStatusBroadCast broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the adapter is created below, because the adapter is built from
		// arrayList.
		getDataFromOther();
		setContentView(R.layout.pictureactivity);
		MyApplication.getInstance().addActivity(this);
		findView();
		setListener();
		mAdapter = new PictureActivityAdapter(this,arrayList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		broadcast=new MyStatusBroadCast();
		// This action string must match the one checked in onReceive for status updates to arrive.
		IntentFilter intentFilter=new IntentFilter("camera_status_change");
		registerReceiver(broadcast, intentFilter);
	}

	private void setListener(){
		bntPhone.setOnClickListener(this);
		bntRemote.setOnClickListener(this);
	}

	private void getDataFromOther(){
		arrayList = (ArrayList<CameraParamsBean>) getIntent().getSerializableExtra("listcamera");
	}
	private void findView() {
		bntPhone= (Button) findViewById(R.id.picture_phone);
		bntRemote = (Button) findViewById(R.id.picture_remote);
		listView = ((ListView) findViewById(R.id.piclistview));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.picture_phone:
				bntPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
				bntRemote.setBackgroundResource(R.drawable.checkright_normal);
				// Only the mode and button backgrounds change here; the list is redrawn by
				// notifyDataSetChanged after the switch.
				mAdapter.setMode(1);
				break;
			case R.id.picture_remote:
				bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
				bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
				mAdapter.setMode(2);
				break;
		}
		mAdapter.notifyDataSetChanged();
	}



	//点击
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The camera's fields are read from entry i of arrayList, the list the adapter was built
		// from.
		CameraParamsBean cameraParamsBean = arrayList.get(i);
		String did=cameraParamsBean.getDid();
		String name =cameraParamsBean.getName();
		String pwd=cameraParamsBean.getPwd();
		String user=cameraParamsBean.getUser();
		int status= cameraParamsBean.getStatus();

		// The mode comes from the adapter, so a tap follows whichever toggle was pressed last; a
		// mode other than 1 or 2 ignores the tap.
		int mode = mAdapter.getMode();
		switch (mode){
			case 1:
				Intent intentpic= new Intent(this , LocalVideoListActivity.class);
				intentpic.putExtra("camera_name",name);
				intentpic.putExtra("cameraid", did);
				startActivity(intentpic);
				break;
			case 2:
				// Remote playback needs status 2 and also passes the user and password; any other
				// status shows the offline toast instead.
				if(status == 2){
					Intent intentVid= new Intent(this , PlayBackTFActivity.class);
					intentVid.putExtra("camera_name",name);
					intentVid.putExtra("cameraid", did);
					intentVid.putExtra("camera_pwd", pwd);
					intentVid.putExtra("camera_user", user);
					startActivity(intentVid);
				}else {
					showToast(R.string.remote_video_offline);
				}
				break;
		}

	}

	/**
	 * The string overload shows a short toast, while the resource-id overload looks up the text
	 * and shows a long one.
	 */
	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int rid) {
		Toast.makeText(this, getResources().getString(rid), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after this activity is gone.
		unregisterReceiver(broadcast);
		if(arrayList!=null) {
			arrayList.clear();
			arrayList=null;
		}

	}

	private class MyStatusBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("camera_status_change".equals(action)) {
				String did = intent.getStringExtra("cameraid");
				// Defaults to 0 when the broadcast omits pppp_status.
				int status = intent.getIntExtra("pppp_status", 0);
				mAdapter.changeCameraStatus(did,status);
				mAdapter.notifyDataSetChanged();
			}

		}
	}
	
	
}
