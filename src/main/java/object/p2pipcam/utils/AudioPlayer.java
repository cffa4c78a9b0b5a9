package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the camera's sound from a CustomBuffer on the phone's speaker: 8 kHz, 16-bit mono PCM, as the
 * camera library hands it to BridgeService.AudioData. A thread takes the chunks out as they come.
 */
public class AudioPlayer {

	private static final int RATE = 8000;

	private final CustomBuffer buffer;
	private volatile boolean playing;
	private Thread thread;

	public AudioPlayer(CustomBuffer buffer) {
		this.buffer = buffer;
	}

	public boolean isAudioPlaying() {
		return playing;
	}

	public synchronized boolean AudioPlayStart() {
		if (playing) {
			return true;
		}
		int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200) * 2, AudioTrack.MODE_STREAM);
		if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			track.release();
			return false;
		}
		track.play();
		playing = true;
		thread = new Thread("audio-player") {
			public void run() {
				while (playing) {
					CustomBufferData data = buffer.RemoveData(100);
					if (data != null && playing) {
						track.write(data.data, 0, data.head.length);
					}
				}
				track.stop();
				track.release();
			}
		};
		thread.start();
		return true;
	}

	public synchronized void AudioPlayStop() {
		if (!playing) {
			return;
		}
		playing = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
