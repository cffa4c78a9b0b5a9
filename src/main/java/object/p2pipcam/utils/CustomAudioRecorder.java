package object.p2pipcam.utils;

import android.content.Context;

/**
 * Records the microphone and hands the chunks to an AudioRecordResult. Finished by the Live view
 * issue; records nothing yet.
 */
public class CustomAudioRecorder {

	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	public CustomAudioRecorder(Context context, AudioRecordResult result) {
	}

	public void StartRecord() {
	}

	public void StopRecord() {
	}

	public void releaseRecord() {
	}
}
