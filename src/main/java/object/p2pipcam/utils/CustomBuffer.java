package object.p2pipcam.utils;

/**
 * Queue of audio chunks between BridgeService and the AudioPlayer. Finished by the Live view
 * issue; nothing is queued yet.
 */
public class CustomBuffer {

	public boolean addData(CustomBufferData data) {
		return false;
	}

	public void ClearAll() {
	}
}
