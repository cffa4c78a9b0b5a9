/*
 * Shows the media menu for one camera, the one named by the cameraid and camera_name extras. The
 * local entry opens LocalPictureAndVideoActivity only if the database holds a picture or video for
 * that camera. The SD card entry opens PlayBackTFActivity only while the camera's status is 2;
 * otherwise either entry shows a toast, and the back icon and text close the screen.
 */
package vstc.QWCJS.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.DatabaseUtil;

import vstc.vscam.catcherror.MyApplication;

public class CameraLocalPicVideoAndSDCardActivity extends GlobalActivity
		implements View.OnClickListener {
	private ImageView back;
	private String did;
	private String name;
	private DatabaseUtil dbUtil = null;
	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.localpic_video_sdcardvideo_layout);
		MyApplication.getInstance().addActivity(this);
		dbUtil = new DatabaseUtil(this);
		// Reads the extras before the views are wired, so did and name are set before any click
		// can happen.
		getData();
		findView();
	}

	private RelativeLayout localVideo;

	private RelativeLayout sdVideo;

	private void findView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_back=(TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		localVideo = (RelativeLayout) findViewById(R.id.local_pic_video);
		localVideo.setOnClickListener(this);

		sdVideo = (RelativeLayout) findViewById(R.id.sd_video);
		sdVideo.setOnClickListener(this);

	}

	private void getData() {
		Intent it = getIntent();
		did = it.getStringExtra("cameraid");
		name = it.getStringExtra("camera_name");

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
		case R.id.local_pic_video:
			Intent it = new Intent(this, LocalPictureAndVideoActivity.class);
			// The video count is queried only when the picture count is zero, and each count opens
			// and closes the database.
			if (getPicNumber(did) > 0 || getVideoNumber(did) > 0) {
				it.putExtra("camera_name", name);
				it.putExtra("cameraid", did);
				it.putExtra("isSensorPic", 0);
				startActivity(it);
			} else {
				Toast.makeText(this, R.string.no_pic_video, 3000).show();
			}

			break;
		case R.id.sd_video:
			// status 2 means the camera is online
			if (LocalCameraData.getCameraStatus(did) == 2) {
				Intent intentVid = new Intent(this, PlayBackTFActivity.class);
				intentVid.putExtra("camera_name", name);
				intentVid.putExtra("cameraid", did);
				startActivity(intentVid);
			} else {
				Toast.makeText(this, getText(R.string.camera_list_notonline), Toast.LENGTH_SHORT)
						.show();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Counts by the cursor's row total, opening the database before the query and closing it
	 * after, so callers need no open connection.
	 */
	public int getPicNumber(String did) {
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllPicture(did);
		int picNumber = cursor.getCount();
		cursor.close();
		dbUtil.close();
		return picNumber;
	}

	public int getVideoNumber(String did) {
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllVideo(did);
		int VideoNumber = cursor.getCount();
		cursor.close();
		dbUtil.close();
		return VideoNumber;
	}
}
