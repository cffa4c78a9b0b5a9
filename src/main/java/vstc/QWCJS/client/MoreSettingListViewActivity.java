/*
 * Lists the locally stored cameras so the user can pick one to configure, passing the chosen
 * camera's fields from LocalCameraData.listItems to SettingActivity. The adapter's row size comes
 * from the shorter screen side, and the rows are redrawn on resume and whenever a
 * "com.setting.del" broadcast arrives. That receiver is registered in onCreate and unregistered in
 * onDestroy. Every touch is also fed to a gesture detector, so a left-to-right fling closes the
 * screen, as do the two back controls.
 */
package vstc.QWCJS.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import object.p2pipcam.adapter.CameralistviewAdapter;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.DatabaseUtil;

import vstc.vscam.catcherror.MyApplication;

public class MoreSettingListViewActivity extends GlobalActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private String accname, accpwd;
	private String did, user, pwd, stauts, deviceType;
	private String name;
	private TextView tv_back;
	private ListView listview;
	private CameralistviewAdapter adapter;
	private Map<String, String> map;
	private Context cx;
	private int wh;

	private GestureDetector mGustureDetector;
	private MyGestureDetector mydetector;
	private boolean isFirst = false;
	private DatabaseUtil dbUtil = null;
	private static final String DEL_ACTION = "com.setting.del";
	private DelBroadReciver delreceiver = null;
	/**
	 * MINLEN is the horizontal distance in pixels a fling must exceed, and MAXLEN is the vertical
	 * drift it must stay under, for the fling to close the screen.
	 */
	private final int MINLEN = 250;
	private final int MAXLEN = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("info", "CamerListViewActivity oncrate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_listview);
		MyApplication.getInstance().addActivity(this);

		dbUtil = new DatabaseUtil(this);

		isFirst = true;

		// findView must run before the adapter is built because it sets wh; rows get a fifth of
		// the shorter side, e.g. a 720x1280 screen gives 720 / 5 = 144.
		findView();

		adapter = new CameralistviewAdapter(this, (wh / 5));
		listview.setAdapter(adapter);

		delreceiver = new DelBroadReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DEL_ACTION);
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerReceiver(delreceiver, filter);

		mydetector = new MyGestureDetector();
		mGustureDetector = new GestureDetector(this, mydetector);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before normal dispatch and its return value is ignored, so
		// list clicks and scrolling still reach their views.
		mGustureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("info", "onResume:");
		// Redraws the rows every time the screen comes back to the front, so changes made to
		// LocalCameraData while away are shown.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		Log.i("info", "MoreSettingListViewActivity ondestory");
		super.onDestroy();
		unregisterReceiver(delreceiver);
	}

	/**
	 * 初始化控件
	 */

	private void findView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.camera_title);
		tv.setText(getResources().getText(R.string.setcamera_choies));
		listview = (ListView) findViewById(R.id.camera_listview);
		listview.setOnItemClickListener(this);
		ImageView butback = (ImageView) findViewById(R.id.back);
		butback.setOnClickListener(this);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		// Keeping the shorter side makes the row size the same in portrait and landscape.
		wh = w > h ? h : w;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = getIntent();
		accname = it.getStringExtra("accname");
		accpwd = it.getStringExtra("accpwd");
		// The clicked position indexes LocalCameraData.listItems directly, so the rows are taken
		// to be in the same order as that list.
		Map<String, Object> mapItem = LocalCameraData.listItems.get(position);
		String name = (String) mapItem.get("camera_name");
		String did = (String) mapItem.get("cameraid");
		String user = (String) mapItem.get("camera_user");
		String pwd = (String) mapItem.get("camera_pwd");
		// Unboxing throws if "pppp_status" is absent, and parseInt below throws if
		// "camera_type_link" is not numeric text.
		int status = (Integer) mapItem.get("pppp_status");
		String typelink = (String) mapItem.get("camera_type_link");
		int type = Integer.parseInt(typelink);
		Log.d("new", position + "----name:" + name + "----did:" + did
				+ "---accname:" + accname);

		Intent intentVid = new Intent(MoreSettingListViewActivity.this,
				SettingActivity.class);
		intentVid.putExtra("accname", accname);
		intentVid.putExtra("accpwd", accpwd);
		intentVid.putExtra("camera_name", name);
		intentVid.putExtra("cameraid", did);
		intentVid.putExtra("camera_pwd", pwd);
		intentVid.putExtra("camera_user", user);
		// Status and type are sent as strings, so the receiving screen must read them with
		// getStringExtra.
		intentVid.putExtra("pppp_status", status + "");
		intentVid.putExtra("camera_type_link", type + "");
		intentVid.putExtra("selectPosition", position);
		int listSize = LocalCameraData.ThirdLoginMap.size();
		// Any entry in ThirdLoginMap counts as a third-party login: its OpenId is forwarded and
		// isThirdLogin is 1, otherwise isThirdLogin is 0.
		if (listSize > 0) {
			String openid = LocalCameraData.ThirdLoginMap.get("OpenId");
			intentVid.putExtra("OpenId", openid);
			intentVid.putExtra("isThirdLogin", 1);
		} else {
			intentVid.putExtra("isThirdLogin", 0);
		}

		startActivity(intentVid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_back:
			finish();
			break;
		}

	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x = 0, y = 0;
			float ex1 = e1.getX();
			float ex2 = e2.getX();
			float ey1 = e1.getY();
			float ey2 = e2.getY();
			x = ex1 - ex2 > 0 ? ex1 - ex2 : ex2 - ex1;

			// Only a left-to-right fling counts: for example, x from 100 to 400 gives 300 > 250,
			// and a vertical drift of 30 < 50 closes the screen.
			if (ex1 < ex2 && x > MINLEN) {
				y = ey1 - ey2 > 0 ? ey1 - ey2 : ey2 - ey1;
				if (y < MAXLEN) {
					MoreSettingListViewActivity.this.finish();
					// Called right after finish so the exit uses these slide animations instead of
					// the default.
					MoreSettingListViewActivity.this.overridePendingTransition(
							R.anim.out_to_right, R.anim.in_from_left);
				}

			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	class DelBroadReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int backPosition = intent.getIntExtra("backPosition", -1);
			// The filter registers only DEL_ACTION, so in practice every received broadcast
			// redraws the list.
			if (action.equals(DEL_ACTION)) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
