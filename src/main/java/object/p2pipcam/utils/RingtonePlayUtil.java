package object.p2pipcam.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

/**
 * Plays the alarm ringtone (SettingData.ringtonePath) for BridgeService, one at a time, until
 * releasePlayRingtone (the notification's stop button, StopPlayBroadcast) or its end. Modes are the
 * alert ways of SettingData: 0 rings and vibrates, 1 rings, 3 (any other way) rings once.
 */
public class RingtonePlayUtil {
	private static RingtonePlayUtil instance;
	private final Context context;
	private final Vibrator vibrator;
	private MediaPlayer player;
	private boolean loop;

	private RingtonePlayUtil(Context context) {
		this.context = context.getApplicationContext();
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static synchronized RingtonePlayUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RingtonePlayUtil(context);
		}
		return instance;
	}

	/** Whether the next ringtone repeats until released. */
	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/** Stops the ringtone playing, then plays the one at path (a URI). */
	public synchronized void playRingtone(String path, int mode) {
		releasePlayRingtone();
		if (mode == 0) {
			vibrator.vibrate(new long[] { 0, 800, 800 }, 0);
		}
		if (path == null) {
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(context, Uri.parse(path));
			player.setAudioStreamType(AudioManager.STREAM_RING);
			player.setLooping(loop);
			player.prepare();
			player.start();
		} catch (Exception e) {
			LogTools.LogWe("ringtone " + path + ": " + e);
			player.release();
			player = null;
		}
	}

	public synchronized void releasePlayRingtone() {
		vibrator.cancel();
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
