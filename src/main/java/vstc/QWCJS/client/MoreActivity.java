package vstc.QWCJS.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Map;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.data.LANCamera;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.HomeWatcher;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.vscam.catcherror.MyApplication;

/**
 * The fourth tab of MainActivity (extras accname, accpwd, isThirdLogin, OpenId, login_isauto): a
 * plain list that opens the screens no other screen starts, each with the extras it reads.
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	private static final int[] ITEMS = { R.id.more_user, R.id.more_camera_setting, R.id.more_card,
			R.id.more_sensor, R.id.more_video, R.id.more_flow, R.id.more_lock_set, R.id.more_lock_change };
	private String accname;
	private String accpwd;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		MyApplication.getInstance().addActivity(this);
		accname = getIntent().getStringExtra("accname");
		accpwd = getIntent().getStringExtra("accpwd");
		for (int id : ITEMS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// set a pattern while none is stored, change it once one is
		boolean locked = MySharedPreferenceUtil.getString(this, "lock_pwd", null) != null;
		// back from Home: the lock opens, as on the other tabs
		if (locked && MySharedPreferenceUtil.getBoolean(this, "start_home", false)) HomeWatcher.startLockActivity(this);
		findViewById(R.id.more_lock_set).setVisibility(locked ? View.GONE : View.VISIBLE);
		findViewById(R.id.more_lock_change).setVisibility(locked ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_user:
			startActivity(new Intent(this, UserSettingActivity.class).putExtra("accuser", accname)
					.putExtra("accpwd", accpwd));
			break;
		case R.id.more_camera_setting:
			startActivity(new Intent(this, MoreSettingListViewActivity.class).putExtra("accname", accname)
					.putExtra("accpwd", accpwd));
			break;
		case R.id.more_card:
			searchForCard();
			break;
		case R.id.more_sensor:
			startActivity(new Intent(this, CameraAndNVSControlActivity.class));
			break;
		case R.id.more_video:
			startActivity(new Intent(this, VideoActivity.class).putExtra("listcamera", cameras()));
			break;
		case R.id.more_flow:
			startActivity(new Intent(this, CameraFlowCount.class));
			break;
		case R.id.more_lock_set:
			startActivity(new Intent(this, LockDrawActivity.class).putExtra("lock", 1));
			break;
		case R.id.more_lock_change:
			startActivity(new Intent(this, LockDrawActivity.class).putExtra("lock", 3));
			break;
		}
	}

	/** Searches the LAN, then hands the cameras found that are not listed yet to CardActivity to bind. */
	private void searchForCard() {
		LANCamera.cleanIp();
		LANCamera.startSearchLANCamera();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MoreActivity.this, CardActivity.class);
				intent.putExtra("listobj", LANCamera.stopSearchUnlisted());
				intent.putExtra("background", 0);
				startActivity(intent);
			}
		}, LANCamera.SEARCH_TIME);
	}

	/** The listed cameras with their status, for VideoActivity. */
	private ArrayList<CameraParamsBean> cameras() {
		ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
		for (Map<String, Object> map : LocalCameraData.listItems) {
			CameraParamsBean bean = new CameraParamsBean();
			bean.setDid((String) map.get("cameraid"));
			bean.setName((String) map.get("camera_name"));
			bean.setUser((String) map.get("camera_user"));
			bean.setPwd((String) map.get("camera_pwd"));
			bean.setStatus((Integer) map.get("pppp_status"));
			list.add(bean);
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// like the other tabs, back goes on to MainActivity (press twice to exit)
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
