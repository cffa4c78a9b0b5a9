package object.p2pipcam.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the phone's microphone (8 kHz, 16-bit mono PCM, the camera's own sound format) and hands
 * each chunk of 40 ms to its AudioRecordResult, from a thread of its own, while recording.
 */
public class CustomAudioRecorder {

	private static final int RATE = 8000;
	private static final int CHUNK = 640;

	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	private final AudioRecordResult result;
	private volatile boolean recording;
	private Thread thread;

	public CustomAudioRecorder(Context context, AudioRecordResult result) {
		this.result = result;
	}

	public synchronized void StartRecord() {
		if (recording) {
			return;
		}
		int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, CHUNK) * 2);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			return;
		}
		record.startRecording();
		recording = true;
		thread = new Thread("audio-recorder") {
			public void run() {
				while (recording) {
					byte[] chunk = new byte[CHUNK];
					int len = record.read(chunk, 0, CHUNK);
					if (len > 0 && recording) {
						result.AudioRecordData(chunk, len);
					}
				}
				record.stop();
				record.release();
			}
		};
		thread.start();
	}

	public synchronized void StopRecord() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the microphone go (the play screen calls it when it closes). */
	public void releaseRecord() {
		StopRecord();
	}
}
