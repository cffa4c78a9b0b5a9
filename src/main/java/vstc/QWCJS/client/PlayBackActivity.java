package vstc.QWCJS.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.opgl.decode.GLFrameRenderer;
import com.opgl.decode.GLFrameSurface;

import java.text.SimpleDateFormat;
import java.util.Date;

import vstc.vscam.catcherror.MyApplication;
import vstc2.nativecaller.NativeCaller;

/**
 * Plays one recording from a camera's SD card (extras camera_name, cameraid, filename): registered
 * with BridgeService.getPlayBackVideo, it asks the camera to play the file and shows each frame that
 * CallBack_PlaybackVideoData brings, as the live view does (a JPEG picture, h264Data 0, as the video's
 * background; a decoded frame, h264Data 1, through the renderer), with the moment it was recorded.
 * Leaving stops the playback.
 */
public class PlayBackActivity extends GlobalActivity {
	private String did;
	private String filename;
	private GLFrameSurface videoView;
	private GLFrameRenderer renderer;
	private TextView tvTime;
	/** The frames come on the P2P library's thread; they are shown on this one. */
	private Handler handler = new Handler();
	private SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback);
		MyApplication.getInstance().addActivity(this);
		did = getIntent().getStringExtra("cameraid");
		filename = getIntent().getStringExtra("filename");
		((TextView) findViewById(R.id.playback_title)).setText(filename);
		tvTime = (TextView) findViewById(R.id.playback_time);
		videoView = (GLFrameSurface) findViewById(R.id.playback_video);
		renderer = new GLFrameRenderer(videoView);
		videoView.setRenderer(renderer);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindService(new Intent(this, BridgeService.class), conn, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((BridgeService.ControllerBinder) service).getBridgeService().getPlayBackVideo(PlayBackActivity.this);
			NativeCaller.PPPPStartPlayBack(did, filename);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NativeCaller.PPPPStopPlayBack(did);
		unbindService(conn);
	}

	public void CallBack_PlaybackVideoData(String did, byte[] videobuf,
			int h264Data, int len, int width, int height, final int time, int Streamid,
			int FrameType, int originFrameLen) {
		if (!this.did.equals(did)) {
			return;
		}
		final Bitmap picture;
		if (h264Data == 1) {
			renderer.update(width, height);
			renderer.update(videobuf, width * height);
			picture = null;
		} else {
			picture = BitmapFactory.decodeByteArray(videobuf, 0, len);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (picture != null) {
					videoView.setBackgroundDrawable(new BitmapDrawable(getResources(), picture));
				}
				tvTime.setText(clock.format(new Date(time * 1000L)));
			}
		});
	}
}
