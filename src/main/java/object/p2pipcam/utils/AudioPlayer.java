package object.p2pipcam.utils;

/** Plays the camera's audio from a CustomBuffer. Finished by the Live view issue; plays nothing yet. */
public class AudioPlayer {

	public AudioPlayer(CustomBuffer buffer) {
	}

	public boolean isAudioPlaying() {
		return false;
	}

	public boolean AudioPlayStart() {
		return false;
	}

	public void AudioPlayStop() {
	}
}
