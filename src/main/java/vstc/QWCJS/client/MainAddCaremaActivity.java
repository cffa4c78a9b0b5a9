package vstc.QWCJS.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import object.p2pipcam.data.LANCamera;

import vstc.vscam.catcherror.MyApplication;

/**
 * The add-camera menu that CamerGridActivity opens (request 201; the grid does nothing with the
 * result: every way ends in the add broadcast it receives). It offers the QR code scan
 * (CaptureActivityPortrait), the camera ID (AddCameraByHand), the LAN search (AddCameraByLocalNet)
 * and the cameras nearby (a LAN search, then CardActivity). The first three lead back to this menu
 * or to the scan screen themselves, so the menu gives way to them; CardActivity returns here, and
 * its result 20 (a camera was added) closes the menu.
 */
public class MainAddCaremaActivity extends GlobalActivity implements View.OnClickListener {
	private static final int CARD = 100;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_add_carema);
		MyApplication.getInstance().addActivity(this);
		int[] items = { R.id.back, R.id.add_scan, R.id.add_hand, R.id.add_lan, R.id.add_card };
		for (int id : items) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_scan:
			giveWay(CaptureActivityPortrait.class);
			break;
		case R.id.add_hand:
			giveWay(AddCameraByHand.class);
			break;
		case R.id.add_lan:
			giveWay(AddCameraByLocalNet.class);
			break;
		case R.id.add_card:
			searchForCard();
			break;
		}
	}

	private void giveWay(Class<?> screen) {
		startActivity(new Intent(this, screen));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}

	/** Searches the LAN, then hands the cameras found that are not listed yet to CardActivity. */
	private void searchForCard() {
		LANCamera.cleanIp();
		LANCamera.startSearchLANCamera();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MainAddCaremaActivity.this, CardActivity.class);
				intent.putExtra("listobj", LANCamera.stopSearchUnlisted());
				intent.putExtra("background", 0);
				startActivityForResult(intent, CARD);
			}
		}, LANCamera.SEARCH_TIME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CARD && resultCode == 20) {
			finish();
		}
	}
}
