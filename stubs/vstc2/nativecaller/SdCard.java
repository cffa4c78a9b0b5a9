// The SD cards of the stand-in cameras (part of the P2P library stand-in, see NativeCaller): the recordings
// a camera keeps on its card are the "sdcard" list of its row in the camera table, each
//   {"name": "yyyyMMddHHmmss..." (the name begins with the time the recording starts, this machine's
//    time zone), "size" (bytes), "seconds" (its length)}.
// Both answer only while the camera's session is online.
// - PPPPGetSDCardRecordFileList(did, startTime, endTime): the recordings that start between the two times
//   (seconds since 1970), in the list's order, one CallBack_RecordFileSearchResult each, as one page
//   (recordcount and pagesize their number, pagecount 1, pageindex 0, bEnd 1 on the last); when none
//   does, one call with an empty name and recordcount 0.
// - PPPPStartPlayBack(did, name): the recording's frames through CallBack_PlaybackVideoData, one every
//   1/fram s of the camera until the recording's end, PPPPStopPlayBack or the session's end; one playback
//   a camera. No real recording or codec: the pictures are made as LiveCamera makes the live ones, JPEG
//   (h264Data 0) or decoded YUV (h264Data 1) as the camera's firmware says, originFrameLen the JPEG's
//   length; time is the frame's moment in the recording (seconds since 1970).
package vstc2.nativecaller;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import android.graphics.Bitmap;

class SdCard {

	/** The cameras' playback thread. */
	private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "p2p-playback");
			t.setDaemon(true);
			return t;
		}
	});

	/** The playback of each camera that plays a recording now, by did. */
	static final Map<String, Playback> playing = new HashMap<String, Playback>();

	/** One recording played: its frames go out one a period until the last. */
	static class Playback implements Runnable {
		final String did;
		final JSONObject c;
		final long start;
		final int period, frames;
		ScheduledFuture<?> future;
		int n;

		Playback(String did, JSONObject c, JSONObject file, int period) {
			this.did = did;
			this.c = c;
			this.period = period;
			start = start(file);
			frames = file.optInt("seconds") * 1000 / period;
		}

		public void run() {
			CameraTable table = CameraTable.get();
			synchronized (SdCard.class) {
				if (n >= frames || table.online(did) == null) {
					future.cancel(false);
					if (playing.get(did) == this) playing.remove(did);
					return;
				}
			}
			int w, h;
			int[] argb;
			boolean jpeg;
			synchronized (table) {
				jpeg = LiveCamera.jpeg(c);
				int[] size = LiveCamera.size(table, c);
				w = size[0];
				h = size[1];
				argb = LiveCamera.picture(table, c, n, w, h);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			byte[] coded = out.toByteArray();
			byte[] frame = jpeg ? coded : LiveCamera.yuv(argb, w, h);
			int time = (int) (start + (long) n++ * period / 1000);
			NativeCaller.callback("CallBack_PlaybackVideoData", did, frame, jpeg ? 0 : 1, frame.length, w, h, time, 0, 0,
					coded.length);
		}
	}

	/** Reports the recordings on the camera's card that start between the two times. */
	static void list(final String did, final int startTime, final int endTime) {
		NativeCaller.post(new Runnable() {
			public void run() {
				CameraTable table = CameraTable.get();
				List<JSONObject> found = new ArrayList<JSONObject>();
				synchronized (table) {
					JSONObject c = table.online(did);
					if (c == null) return;
					JSONArray files = c.optJSONArray("sdcard");
					for (int i = 0; files != null && i < files.length(); i++) {
						long start = start(files.optJSONObject(i));
						if (start >= startTime && start <= endTime) found.add(files.optJSONObject(i));
					}
				}
				int n = found.size();
				if (n == 0) NativeCaller.callback("CallBack_RecordFileSearchResult", did, "", 0, 0, 1, 0, 0, 1);
				for (int i = 0; i < n; i++) {
					NativeCaller.callback("CallBack_RecordFileSearchResult", did, found.get(i).optString("name"),
							found.get(i).optInt("size"), n, 1, 0, n, i == n - 1 ? 1 : 0);
				}
			}
		});
	}

	/** Plays the recording of that name from its start, in place of the camera's playback before. */
	static void play(String did, String name) {
		CameraTable table = CameraTable.get();
		Playback p;
		synchronized (table) {
			JSONObject c = table.online(did);
			JSONObject file = file(c, name);
			if (file == null) return;
			p = new Playback(did, c, file, 1000 / Math.max(1, Math.min(30, LiveCamera.param(table, c, "fram"))));
		}
		synchronized (SdCard.class) {
			stop(did);
			p.future = clock.scheduleAtFixedRate(p, 0, p.period, TimeUnit.MILLISECONDS);
			playing.put(did, p);
		}
	}

	static synchronized void stop(String did) {
		Playback p = playing.remove(did);
		if (p != null) p.future.cancel(false);
	}

	/** The recording of that name on the camera's card, or null. */
	private static JSONObject file(JSONObject c, String name) {
		JSONArray files = c == null ? null : c.optJSONArray("sdcard");
		for (int i = 0; files != null && i < files.length(); i++) {
			if (files.optJSONObject(i).optString("name").equals(name)) return files.optJSONObject(i);
		}
		return null;
	}

	/** When the recording starts, seconds since 1970, from its name; -1 when the name does not tell. */
	private static long start(JSONObject file) {
		String name = file.optString("name");
		try {
			return name.length() < 14 ? -1 : new SimpleDateFormat("yyyyMMddHHmmss").parse(name.substring(0, 14)).getTime() / 1000;
		} catch (ParseException e) {
			return -1;
		}
	}
}
