/*
 * Finds cameras on the local network and lists them. onCreate binds BridgeService, and only once
 * the binding connects does a search start: the service begins searching, a spinner shows, and
 * updateThread is posted to run SEARCH_TIME ms later. That runnable stops the native search, hides
 * the spinner and asks the adapter to redraw. setSearchResultData adds each reported camera to the
 * adapter. Tapping an entry opens AddCameraInfoActivity for that camera, and refresh (menu or
 * image) clears the list and searches again.
 */
package vstc.QWCJS.client;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import object.p2pipcam.adapter.SearchListAdapter;

import vstc.vscam.catcherror.MyApplication;

import vstc2.nativecaller.NativeCaller;

public class SearchActivity extends GlobalActivity {

	private static final String LOG_TAG = "SearchActivity";
	private static final int MENU_ID_REFRESH = Menu.FIRST;
	/**
	 * Milliseconds a search runs before it is stopped and the list redrawn.
	 */
	private static final int SEARCH_TIME = 3000;
	private ListView searchList = null;
	private SearchListAdapter listAdapter = null;
	private ImageView imgRefresh = null;
	private ProgressDialog progressdlg = null;
	private BridgeService mServiceBridge;
	/**
	 * mServiceBridge stays null until onServiceConnected, which is why the first search is started
	 * from there.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceBridge = ((BridgeService.ControllerBinder) service)
					.getBridgeService();
			startSearch();
		}
	};

	Handler handler = new Handler();

	/**
	 * Posted through handler, so it runs on the main thread after the search window ends.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			NativeCaller.StopSearch();
			progressdlg.dismiss();
			// The redraw goes through a second handler as message 1, so it runs on a later pass of
			// the main loop.
			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);
		}
	};

	Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "SearchActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		MyApplication.getInstance().addActivity(this);
		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(getString(R.string.searching_tip));
		findView();
		setControlListener();

		listAdapter = new SearchListAdapter(this);
		searchList.setAdapter(listAdapter);

		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connection callback then begins the
		// first search.
		bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Only the MAC, name and device id are kept; type, IP address and port are not used.
	 */
	public void setSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		listAdapter.AddCamera(strMac, strName, strDeviceID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_REFRESH, 0, R.string.refresh).setIcon(
				R.drawable.refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case MENU_ID_REFRESH:
			RefreshSearchList();
			break;
		default:
			bRet = super.onMenuItemSelected(featureId, item);
			break;
		}
		return bRet;
	}

	/**
	 * Shows the spinner and schedules updateThread, so a search started by a tap is stopped 3 s
	 * later.
	 */
	private void startSearch() {
		mServiceBridge.startSearch(this);
		progressdlg.show();
		handler.postDelayed(updateThread, SEARCH_TIME);
	}

	@Override
	protected void onStop() {

		// Stops the native search whenever the screen leaves view.
		NativeCaller.StopSearch();

		super.onStop();
	}

	private void setControlListener() {

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, Object> mapItem = listAdapter
						.getItemContent(position);

				// Taps on a position with no item content do nothing.
				if (mapItem != null) {
					String strName = (String) mapItem.get("camera_name");
					String strDID = (String) mapItem.get("cameraid");
					// The add-camera screen receives option 1, user "admin" and an empty password
					// for the chosen camera.
					String strUser = "admin";
					String strPwd = "";
					Intent in = new Intent(SearchActivity.this,
							AddCameraInfoActivity.class);
					in.putExtra("camera_option", 1);
					in.putExtra("name", strName);
					in.putExtra("camera_user", strUser);
					in.putExtra("camera_pwd", strPwd);
					in.putExtra("did", strDID);
					startActivity(in);
				}
			}
		});

		imgRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RefreshSearchList();
			}

		});
		// The back key is consumed so it cannot cancel the spinner while a search runs; other keys
		// pass through.
		progressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// the back key must not close the search dialog
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				} else
					return false;
			}
		});
	}

	/**
	 * Stops the search and redraws an empty list first, so old results do not mix with the new
	 * search.
	 */
	private void RefreshSearchList() {
		NativeCaller.StopSearch();
		listAdapter.ClearAll();
		listAdapter.notifyDataSetChanged();
		startSearch();
	}

	private void findView() {
		searchList = (ListView) findViewById(R.id.cameralist);
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
	}

	/**
	 * Removes a pending updateThread so it cannot run after teardown, then releases the service
	 * binding.
	 */
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(updateThread);
		unbindService(mConn);
	}

}
