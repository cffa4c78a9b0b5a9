package object.p2pipcam.utils;

import vstc.QWCJS.client.CameraPlayActivity;

/**
 * Records the live stream of one camera to a file (mode 1 H.264, 2 JPEG frames). Finished by
 * the Live view issue; records nothing yet.
 */
public class CustomVideoRecord {

	public CustomVideoRecord(CameraPlayActivity activity, String did) {
	}

	public void startRecordVideo(int mode) {
	}

	public void stopRecordVideo() {
	}
}
