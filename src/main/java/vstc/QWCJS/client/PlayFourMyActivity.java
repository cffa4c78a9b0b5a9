package vstc.QWCJS.client;

import android.app.Activity;

/**
 * Four-way live view that CamerGridActivity opens (enteractivity="maintofour"); BridgeService
 * sends it frames and status. Skeleton until the Live view issue.
 */
public class PlayFourMyActivity extends Activity {

	public void setVideoData(String did, byte[] videobuf, int h264Data, int len,
			int width, int height, int timestamp) {
	}

	public void setPPPPMsgNotifyData(String did, int type, int param) {
	}
}
