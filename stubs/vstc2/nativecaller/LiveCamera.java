// The live side of the camera stand-in (see NativeCaller): what a camera whose session is online sends
// and does. No real video or audio codec: a picture is the camera's colour (made from its id) with a
// white mark that shifts as the camera turns and grows as it zooms, and a dark bar that crosses the
// picture frame by frame, under the camera's brightness, contrast and flip settings.
// - Live stream (StartPPPPLivestream): a frame every 1/fram s through VideoData until the stream or the
//   session stops. The firmware a.b.c.d says the kind, as the app reads it (CamerGridActivity.getIsH264):
//   b 1-9 with c 0-40 or 128 is a JPEG camera, VideoData gets the JPEG (h264Data 0); any other is an
//   H.264 camera, VideoData gets the decoded frame, planar YUV 4:2:0 (h264Data 1). What crosses the
//   network (originFrameLen) is a JPEG of the picture for both kinds: the stand-in has no H.264 encoder,
//   so the coded frames that an H.264 camera hands CallBack_H264Data while RecordLocal is on, before
//   VideoData, are JPEG pictures, of type 2 (the type the play screen gives JPEG frames).
// - camera_params (PPPPCameraControl, answered and reported by CallBack_CameraParams, PPPPGetSystemParams
//   type 2): resolution (param 16, H.264: 0 max, 1 high, 2 middle, 3 720p, 4 vga, 5 qvga; param 0,
//   JPEG: 0 qvga, 1 vga; frames are half the sizes those name), brightness (1), contrast (2) 0-255 with
//   128 leaving the picture as it is, flip (5: bit 1 upside down, bit 2 mirrored), ir (14: 1 on),
//   zoom 1-5 (18 in, 17 out, on the value 1), hue, saturation, fram (frames a second), mode.
// - ptz (PPPPPTZControl): pan and tilt 0-100; 0/2/4/6 turn up/down/left/right until the stop code
//   1/3/5/7 or the end; 28/29 and 26/27 start and stop sweeping left-right (hpatrol) and up-down
//   (vpatrol); 30+2(n-1) keeps the position as preset n ("pan,tilt"), 31+2(n-1) turns there.
// - Sound (PPPPStartAudio): 8 kHz 16-bit mono PCM through AudioData with each frame, a tone whose pitch
//   comes from the id. Talk (PPPPStartTalk): the camera plays what PPPPTalkAudioData brings and counts
//   its bytes (heard).
package vstc2.nativecaller;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Bitmap;

class LiveCamera {

	/** Frame sizes by resolution of H.264 and of JPEG cameras. */
	private static final int[][] H264_SIZES = { { 960, 540 }, { 640, 480 }, { 640, 360 }, { 640, 360 }, { 320, 240 }, { 160, 120 } };
	private static final int[][] JPEG_SIZES = { { 160, 120 }, { 320, 240 } };
	private static final String[] PARAMS = { "resolution", "brightness", "contrast", "hue", "saturation", "flip", "fram", "mode" };
	private static final String[] DIRECTIONS = { "up", "down", "left", "right" };
	private static final int STEP = 2;
	private static final int RATE = 8000;

	/** The cameras' stream thread. */
	private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "p2p-stream");
			t.setDaemon(true);
			return t;
		}
	});

	/** What each camera with a live stream sends now, by did. */
	static final Map<String, Session> sessions = new HashMap<String, Session>();

	static class Session {
		ScheduledFuture<?> stream;
		int period;
		boolean listen, talk, record;
		long heard, samples;
		int hdir = 1, vdir = 1, frames;
	}

	/** Starts the camera's stream: 0, or -1 when its session is not online. */
	static int start(final String did) {
		CameraTable table = CameraTable.get();
		JSONObject c = table.online(did);
		if (c == null) return -1;
		synchronized (LiveCamera.class) {
			if (!sessions.containsKey(did)) {
				Session s = new Session();
				s.period = 1000 / Math.max(1, Math.min(30, param(table, c, "fram")));
				sessions.put(did, s);
				s.stream = clock.scheduleAtFixedRate(new Runnable() {
					public void run() {
						tick(did);
					}
				}, 0, s.period, TimeUnit.MILLISECONDS);
			}
		}
		return 0;
	}

	static synchronized void stop(String did) {
		Session s = sessions.remove(did);
		if (s != null) s.stream.cancel(false);
	}

	/** The camera's live session, or null. */
	static synchronized Session session(String did) {
		return CameraTable.get().online(did) == null ? null : sessions.get(did);
	}

	static synchronized void listen(String did, boolean on) {
		Session s = session(did);
		if (s != null) s.listen = on;
	}

	static synchronized void talk(String did, boolean on) {
		Session s = session(did);
		if (s != null) s.talk = on;
	}

	static synchronized void heard(String did, int len) {
		Session s = session(did);
		if (s != null && s.talk && len > 0) s.heard += len;
	}

	static synchronized void record(String did, boolean on) {
		Session s = session(did);
		if (s != null) s.record = on;
	}

	/** Answers the system parameter requests of the play screen (type 2); false for other types. */
	static boolean systemParams(final String did, int type) {
		if (type != 2) return false;
		NativeCaller.post(new Runnable() {
			public void run() {
				cameraParams(did);
			}
		});
		return true;
	}

	/** Sets one of the camera's image parameters; the camera reports them all. */
	static void control(final String did, int param, int value) {
		CameraTable table = CameraTable.get();
		synchronized (table) {
			JSONObject c = table.online(did);
			if (c == null) return;
			JSONObject p = table.params(c, "camera_params");
			boolean jpeg = jpeg(c);
			if ((param == 0 && jpeg && value >= 0 && value < JPEG_SIZES.length)
					|| (param == 16 && !jpeg && value >= 0 && value < H264_SIZES.length)) {
				set(p, "resolution", value);
			} else if (param == 1 || param == 2 || param == 5 || param == 14) {
				set(p, param == 1 ? "brightness" : param == 2 ? "contrast" : param == 5 ? "flip" : "ir", value);
			} else if ((param == 17 || param == 18) && value == 1) {
				set(p, "zoom", Math.max(1, Math.min(5, param(table, c, "zoom") + (param == 18 ? 1 : -1))));
			} else if (param != 17 && param != 18) {
				return;
			}
		}
		NativeCaller.post(new Runnable() {
			public void run() {
				cameraParams(did);
			}
		});
	}

	/** Turns the camera, sweeps it, keeps or goes to a preset. */
	static void ptz(String did, int cmd) {
		CameraTable table = CameraTable.get();
		synchronized (table) {
			JSONObject c = table.online(did);
			if (c == null) return;
			JSONObject ptz = table.params(c, "ptz");
			if (cmd >= 0 && cmd <= 7) {
				String direction = DIRECTIONS[cmd / 2];
				if (cmd % 2 == 0) {
					set(ptz, "move", direction);
					set(ptz, "hpatrol", 0);
					set(ptz, "vpatrol", 0);
				} else if (direction.equals(ptz.optString("move"))) {
					set(ptz, "move", "");
				}
			} else if (cmd >= 26 && cmd <= 29) {
				set(ptz, cmd < 28 ? "vpatrol" : "hpatrol", cmd % 2 == 0 ? 1 : 0);
				set(ptz, "move", "");
			} else if (cmd >= 30 && cmd <= 39) {
				String preset = "preset" + ((cmd - 30) / 2 + 1);
				if (cmd % 2 == 0) {
					set(ptz, preset, ptz.optInt("pan", 50) + "," + ptz.optInt("tilt", 50));
				} else if (ptz.has(preset)) {
					String[] at = ptz.optString(preset).split(",");
					set(ptz, "pan", Integer.parseInt(at[0]));
					set(ptz, "tilt", Integer.parseInt(at[1]));
					set(ptz, "move", "");
					set(ptz, "hpatrol", 0);
					set(ptz, "vpatrol", 0);
				}
			}
		}
	}

	private static void cameraParams(String did) {
		CameraTable table = CameraTable.get();
		Object[] args = new Object[PARAMS.length + 1];
		synchronized (table) {
			JSONObject c = table.online(did);
			if (c == null) return;
			args[0] = did;
			for (int i = 0; i < PARAMS.length; i++) {
				args[i + 1] = param(table, c, PARAMS[i]);
			}
		}
		NativeCaller.callback("CallBack_CameraParams", args);
	}

	/** One frame of the stream, with the sound and the recording data that go with it. */
	private static void tick(String did) {
		try {
			CameraTable table = CameraTable.get();
			JSONObject c = table.online(did);
			Session s;
			synchronized (LiveCamera.class) {
				s = sessions.get(did);
			}
			if (c == null || s == null) {
				stop(did);
				return;
			}
			int w, h;
			int[] argb;
			boolean jpeg;
			synchronized (table) {
				turn(table, c, s);
				jpeg = jpeg(c);
				int[] size = size(table, c);
				w = size[0];
				h = size[1];
				argb = picture(table, c, s.frames++, w, h);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			byte[] coded = out.toByteArray();
			long now = System.currentTimeMillis();
			int seconds = (int) (now / 1000);
			short millis = (short) (now % 1000);
			if (s.record && !jpeg) {
				NativeCaller.callback("CallBack_H264Data", did, coded, 2, coded.length, seconds, millis, 0, 0);
			}
			byte[] frame = jpeg ? coded : yuv(argb, w, h);
			NativeCaller.callback("VideoData", did, frame, jpeg ? 0 : 1, frame.length, w, h, seconds, millis, 0, 0, coded.length);
			if (s.listen) {
				byte[] pcm = tone(did, s);
				NativeCaller.callback("AudioData", pcm, pcm.length);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** The size of the camera's frames at its resolution. */
	static int[] size(CameraTable table, JSONObject c) {
		int[][] sizes = jpeg(c) ? JPEG_SIZES : H264_SIZES;
		return sizes[Math.max(0, Math.min(sizes.length - 1, param(table, c, "resolution")))];
	}

	/** Moves the camera one step in its direction, or along its sweeps. */
	private static void turn(CameraTable table, JSONObject c, Session s) {
		JSONObject ptz = table.params(c, "ptz");
		int pan = ptz.optInt("pan", 50), tilt = ptz.optInt("tilt", 50);
		String move = ptz.optString("move");
		if (!move.isEmpty()) {
			pan += move.equals("right") ? STEP : move.equals("left") ? -STEP : 0;
			tilt += move.equals("up") ? STEP : move.equals("down") ? -STEP : 0;
		}
		if (ptz.optInt("hpatrol") == 1) {
			if (pan + s.hdir * STEP < 0 || pan + s.hdir * STEP > 100) s.hdir = -s.hdir;
			pan += s.hdir * STEP;
		}
		if (ptz.optInt("vpatrol") == 1) {
			if (tilt + s.vdir * STEP < 0 || tilt + s.vdir * STEP > 100) s.vdir = -s.vdir;
			tilt += s.vdir * STEP;
		}
		set(ptz, "pan", Math.max(0, Math.min(100, pan)));
		set(ptz, "tilt", Math.max(0, Math.min(100, tilt)));
	}

	/** The camera's picture now, ARGB. */
	static int[] picture(CameraTable table, JSONObject c, int frame, int w, int h) {
		JSONObject ptz = table.params(c, "ptz");
		int id = c.optString("id").hashCode();
		int colour = 0xff000000 | (64 + (id & 0x7f)) << 16 | (64 + (id >> 8 & 0x7f)) << 8 | (64 + (id >> 16 & 0x7f));
		int side = h * param(table, c, "zoom") / 6;
		int mx = w / 2 - (ptz.optInt("pan", 50) - 50) * w / 50, my = h / 2 + (ptz.optInt("tilt", 50) - 50) * h / 50;
		int bar = frame * Math.max(1, w / 40) % w;
		int flip = param(table, c, "flip");
		int brightness = param(table, c, "brightness"), contrast = param(table, c, "contrast");
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int sx = (flip & 2) != 0 ? w - 1 - x : x, sy = (flip & 1) != 0 ? h - 1 - y : y;
				int p = Math.abs(sx - mx) <= side / 2 && Math.abs(sy - my) <= side / 2 ? 0xffffffff
						: sx >= bar && sx < bar + Math.max(1, w / 40) ? 0xff202020 : colour;
				int r = level(p >> 16 & 0xff, brightness, contrast), g = level(p >> 8 & 0xff, brightness, contrast);
				argb[y * w + x] = 0xff000000 | r << 16 | g << 8 | level(p & 0xff, brightness, contrast);
			}
		}
		return argb;
	}

	private static int level(int v, int brightness, int contrast) {
		return Math.max(0, Math.min(255, (v - 128) * contrast / 128 + brightness));
	}

	/** Planar YUV 4:2:0 (BT.601): the Y plane, then U and V at a quarter of the size each. */
	static byte[] yuv(int[] argb, int w, int h) {
		int cw = (w + 1) / 2, ch = (h + 1) / 2;
		byte[] out = new byte[w * h + 2 * cw * ch];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x], r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
				out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if (x % 2 == 0 && y % 2 == 0) {
					int i = (y / 2) * cw + x / 2;
					out[w * h + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					out[w * h + cw * ch + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return out;
	}

	/** One frame's time of the camera's sound: 16-bit little-endian samples at 8 kHz. */
	private static byte[] tone(String did, Session s) {
		double pitch = 300 + (did.hashCode() & 7) * 50;
		byte[] pcm = new byte[RATE * s.period / 1000 * 2];
		for (int i = 0; i < pcm.length / 2; i++, s.samples++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * pitch * s.samples / RATE));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	static boolean jpeg(JSONObject c) {
		String[] v = c.optString("firmware").split("\\.");
		try {
			int b = Integer.parseInt(v[1]), m = Integer.parseInt(v[2]);
			return v.length == 4 && b >= 1 && b <= 9 && (m >= 0 && m <= 40 || m == 128);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** One of the camera's image parameters, with the value a camera starts with. */
	static int param(CameraTable table, JSONObject c, String key) {
		int start = key.equals("resolution") ? (jpeg(c) ? 1 : 4)
				: key.equals("fram") ? 10 : key.equals("ir") || key.equals("zoom") ? 1
				: key.equals("flip") || key.equals("mode") ? 0 : 128;
		return table.params(c, "camera_params").optInt(key, start);
	}

	private static void set(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
