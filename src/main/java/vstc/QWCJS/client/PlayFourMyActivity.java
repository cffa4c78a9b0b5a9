/*
 * Shows the first four listed cameras live, one per quarter, with every per-camera array indexed
 * by the same quarter number 0 to 3. onCreate fills dids before binding, so the service connection
 * can pick the online cameras from them. setVideoData and setPPPPMsgNotifyData are called by
 * BridgeService off the main thread and map each camera id to its quarter through quarter().
 * Decoded H.264 frames go straight to the renderer. JPEG frames are handed to videoHandler one at
 * a time per quarter.
 */
package vstc.QWCJS.client;

import android.app.Activity;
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
import android.os.Message;
import android.widget.TextView;

import com.opgl.decode.GLFrameRenderer;
import com.opgl.decode.GLFrameSurface;

import java.util.ArrayList;
import java.util.Map;

import object.p2pipcam.data.LocalCameraData;

import vstc.QWCJS.client.BridgeService.ControllerBinder;
import vstc2.nativecaller.NativeCaller;

/**
 * Four-way live view that CamerGridActivity opens (enteractivity="maintofour"): the first four
 * cameras of the list, each in its quarter under its name. BridgeService sends it frames and status
 * (setPlayFourMyActivity); the cameras online when it opens start streaming through startLivestream1,
 * one that comes online later starts then. H.264 frames go to the quarter's renderer, JPEG frames
 * become its background, as on the play screen. Closing stops the streams.
 */
public class PlayFourMyActivity extends Activity {

	private static final int[] VIDEOS = { R.id.four_video1, R.id.four_video2, R.id.four_video3, R.id.four_video4 };
	private static final int[] NAMES = { R.id.four_name1, R.id.four_name2, R.id.four_name3, R.id.four_name4 };

	/**
	 * The camera id of each quarter, or null when the list has fewer cameras than that quarter's
	 * number plus one.
	 */
	private final String[] dids = new String[4];
	private final GLFrameSurface[] surfaces = new GLFrameSurface[4];
	private final GLFrameRenderer[] renderers = new GLFrameRenderer[4];
	/**
	 * The last width and height given to each renderer; starting at 0,0 makes the first H.264
	 * frame always set the size.
	 */
	private final int[][] sizes = new int[4][2];
	/**
	 * True while no JPEG of that quarter waits on videoHandler; setVideoData clears it when
	 * posting and handleMessage sets it back, so JPEG frames arriving meanwhile are dropped rather
	 * than queued.
	 */
	private final boolean[] displayFinished = { true, true, true, true };
	private BridgeService mBridgeService;

	private ServiceConnection mConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mBridgeService = ((ControllerBinder) service).getBridgeService();
			mBridgeService.setPlayFourMyActivity(PlayFourMyActivity.this);
			ArrayList<String> online = new ArrayList<String>();
			for (String did : dids) {
				// Status 2 counts as online here, the same value setPPPPMsgNotifyData waits for to
				// start a late stream.
				if (did != null && LocalCameraData.getCameraStatus(did) == 2) {
					online.add(did);
				}
			}
			mBridgeService.startLivestream1(PlayFourMyActivity.this, online, 10);
		}
	};

	/** JPEG frames, decoded on this thread; arg1 is the quarter. */
	private Handler videoHandler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] jpeg = (byte[]) msg.obj;
			// arg2 carries the frame length, so only that many bytes are decoded; a frame that
			// fails to decode keeps the old background but still frees the quarter.
			Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, msg.arg2);
			if (bmp != null) {
				surfaces[msg.arg1].setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
			}
			displayFinished[msg.arg1] = true;
		}
	};

	/** A camera of the view that came online: its stream starts. */
	private Handler statusHandler = new Handler() {
		public void handleMessage(Message msg) {
			NativeCaller.StartPPPPLivestream((String) msg.obj, 10, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_four);
		for (int i = 0; i < 4; i++) {
			surfaces[i] = (GLFrameSurface) findViewById(VIDEOS[i]);
			renderers[i] = new GLFrameRenderer(surfaces[i]);
			surfaces[i].setRenderer(renderers[i]);
			// With fewer than four cameras, the remaining quarters keep a renderer but get no id
			// and no name.
			if (i < LocalCameraData.listItems.size()) {
				Map<String, Object> camera = LocalCameraData.listItems.get(i);
				dids[i] = (String) camera.get("cameraid");
				((TextView) findViewById(NAMES[i])).setText((String) camera.get("camera_name"));
			}
		}
		bindService(new Intent(this, BridgeService.class), mConn, Context.BIND_AUTO_CREATE);
	}

	public void setVideoData(String did, byte[] videobuf, int h264Data, int len,
			int width, int height, int timestamp) {
		// Frames from cameras outside the four return -1 and are ignored.
		int i = quarter(did);
		if (i < 0) {
			return;
		}
		if (h264Data == 1) {
			// The renderer is resized only when the stream's dimensions change, not on every
			// frame.
			if (sizes[i][0] != width || sizes[i][1] != height) {
				renderers[i].update(width, height);
				sizes[i][0] = width;
				sizes[i][1] = height;
			}
			renderers[i].update(videobuf, width * height);
		} else if (displayFinished[i]) {
			displayFinished[i] = false;
			videoHandler.obtainMessage(0, i, len, videobuf).sendToTarget();
		}
	}

	public void setPPPPMsgNotifyData(String did, int type, int param) {
		// Only a switch to online (type 0, param 2) of one of the four cameras starts its stream,
		// on the main thread.
		if (type == 0 && param == 2 && quarter(did) >= 0) {
			statusHandler.obtainMessage(0, did).sendToTarget();
		}
	}

	private int quarter(String did) {
		for (int i = 0; i < 4; i++) {
			if (did.equals(dids[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		// Stops each quarter's camera, whether or not its stream was started.
		for (String did : dids) {
			if (did != null) {
				NativeCaller.StopPPPPLivestream(did);
			}
		}
		if (mBridgeService != null) {
			mBridgeService.unbindSetNull("PlayFourMyActivity");
		}
		unbindService(mConn);
		super.onDestroy();
	}
}
