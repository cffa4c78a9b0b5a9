package vstc.QWCJS.client;

import android.app.Activity;

/**
 * Plays one recording from a camera's SD card (BridgeService.getPlayBackVideo). Skeleton until
 * the Local media issue.
 */
public class PlayBackActivity extends Activity {

	public void CallBack_PlaybackVideoData(String did, byte[] videobuf,
			int h264Data, int len, int width, int height, int time, int Streamid,
			int FrameType, int originFrameLen) {
	}
}
