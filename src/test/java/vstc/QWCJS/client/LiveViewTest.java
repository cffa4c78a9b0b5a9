/*
 * Drives the app end to end through AppDriver against the LocalServer rule, then checks what the
 * live view did through the screen text, the views' pixels, files under external storage, the
 * media database and CameraState. Most tests start with play(), which signs in with camera rows,
 * taps start_play and waits in frames() until "Connecting..." is gone and CameraPlayActivity is on
 * top. The After method stops the app, so no test sees another's screens. The helpers below the
 * tests read back what the app wrote: only() finds the single database row, frames(File,...) walks
 * a recording's records, and decode, centre and draw reduce pictures to pixels. ptz() and params()
 * read the state the camera reports.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;

import object.p2pipcam.data.SharedFlowData;
import object.p2pipcam.utils.DatabaseUtil;
import vstc2.nativecaller.CameraState;

/** The live view from the grid: both kinds of camera, snapshot, recording, PTZ, image controls, sound, four-way view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	/**
	 * Camera ids as they appear in the rows below; CameraState and the database are looked up by
	 * these.
	 */
	private static final String HALL = "CAMA100001QWERT", PORCH = "CAMA100004PORCH";
	/** Firmware x.1.64.x: an H.264 camera. */
	private static final String HALL_ROW = "{'id':'CAMA100001QWERT','name':'Hall','user':'admin','password':'888888',"
			+ "'firmware':'48.1.64.70','params':{'status':{'upnp_status':'0'}}}";
	/** Firmware x.1.30.x: a JPEG camera. */
	private static final String PORCH_ROW = "{'id':'CAMA100004PORCH','name':'Porch','user':'admin','password':'porch1',"
			+ "'firmware':'48.1.30.59','params':{'status':{'upnp_status':'0'}}}";
	/**
	 * The row sets 'online' to false, so the four-way test expects this camera's quarter to stay
	 * transparent and unstreamed.
	 */
	private static final String GARAGE_ROW = "{'id':'CAMA100003ZXCVB','name':'Garage','user':'admin','password':'888888',"
			+ "'firmware':'48.1.64.70','online':false,'params':{'status':{'upnp_status':'0'}}}";

	/**
	 * The server is fed rows through signInWith, cameras and account before the app signs in.
	 */
	@Rule
	public LocalServer local = new LocalServer();

	/**
	 * exec returns the screen as text, which the tests search with contains or matches; until
	 * repeats a command until the given texts appear.
	 */
	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void anH264CamerasFramesShowAndMoveTheSpeedShowsAndLeavingStopsTheStreamAndAddsTheTraffic() throws Exception {
		// Wi-Fi is set before playing so the traffic lands in the Wi-Fi counters; the mobile
		// counter at the end must stay 0.
		network(ConnectivityManager.TYPE_WIFI);
		play(HALL_ROW);
		View video = app.top().findViewById(R.id.videoSurface);
		Bitmap first = draw(video);
		// An opaque pixel at (1,1) shows the surface drew a frame, unlike the transparent quarter
		// of the offline camera in the four-way test.
		assertEquals(255, Color.alpha(first.getPixel(1, 1)));
		String screen = app.exec("wait 2500");
		// After 2.5 seconds the speed label must carry a KB/s figure other than 0; the pattern
		// allows decimals such as 12.5KB/s.
		assertTrue(screen, screen.matches("(?s).*camera_speed: [\\d.]+KB/s.*") && !screen.contains("camera_speed: 0KB/s"));
		// A second drawing that differs from the first shows the frames keep changing.
		assertFalse(first.sameAs(draw(video)));
		app.exec("back");
		assertEquals(MainActivity.class, app.top().getClass());
		assertFalse(CameraState.streaming(HALL));
		assertTrue(SharedFlowData.getSharedPreferencewifiFlowData(ctx) > 0);
		assertTrue(SharedFlowData.getSharedPreferencewifiMonthFlowData(ctx) > 0);
		assertEquals(0, SharedFlowData.getSharedPreference3gFlowData(ctx), 0);
	}

	@Test
	public void aJpegCamerasFramesAreDecodedIntoThePictureOnScreen() throws Exception {
		play(PORCH_ROW);
		View video = app.top().findViewById(R.id.videoSurface);
		// The JPEG camera's frames are painted as the view's background bitmap, scaled to the full
		// screen width.
		Bitmap first = ((BitmapDrawable) video.getBackground()).getBitmap();
		assertEquals(video.getResources().getDisplayMetrics().widthPixels, first.getWidth());
		app.exec("wait 500");
		Bitmap next = ((BitmapDrawable) video.getBackground()).getBitmap();
		assertFalse(first.sameAs(next));
	}

	@Test
	public void aSnapshotIsSavedAsJpegWithItsRowAndCountsInTheMediaTab() throws Exception {
		play(HALL_ROW);
		app.exec("tap r2");
		String shot = app.exec("tap layout_takepicture");
		assertTrue(shot, shot.contains("Snapshot saved"));
		// only() fails unless exactly one picture row exists and returns its file path.
		File file = new File(only(HALL, DatabaseUtil.TYPE_PICTURE));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "eye4/picture"), file.getParentFile());
		// The name is the date and time to the minute, then _1, then the id, for example
		// 2026-08-01_09_30_1CAMA100001QWERT.jpg.
		assertTrue(file.getName(), file.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_1" + HALL + "\\.jpg"));
		Bitmap picture = decode(file);
		assertEquals(320, picture.getWidth());
		assertEquals(240, picture.getHeight());
		app.exec("back");
		// Taps the media tab repeatedly until the picture count reads 1.
		String media = app.until("tap main_layout_pic", "pic_sum: ( 1 )");
		assertTrue(media, media.contains("vid_sum: ( 0 )"));
	}

	@Test
	public void aRecordingWritesTheFramesToItsFileAndItsRow() throws Exception {
		play(HALL_ROW);
		app.exec("tap r2");
		assertTrue(app.exec("tap layout_takevideo").contains("Recording started"));
		app.exec("wait 1500");
		assertTrue(app.exec("tap layout_takevideo").contains("Recording stopped"));
		File file = new File(only(HALL, DatabaseUtil.TYPE_VIDEO));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "eye4/video"), file.getParentFile());
		assertTrue(file.getName(), file.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_1" + HALL + "\\.rec"));
		// Over the 1.5 seconds of recording, at least 5 frames of 320x240 must have been written,
		// and their time fields must add up to at least 1000.
		int[] read = frames(file, 320, 240);
		assertTrue(read[0] + " frames", read[0] >= 5);
		assertTrue(read[1] + " ms", read[1] >= 1000);
		app.exec("back");
		app.until("tap main_layout_pic", "vid_sum: ( 1 )");
	}

	@Test
	public void swipesPatrolsAndPresetsTurnTheCamera() throws Exception {
		play(HALL_ROW);
		app.exec("swipe videoSurface 0.8,0.5 0.2,0.5"); // the picture dragged left: the camera turns right
		assertEquals("right", ptz().getString("move"));
		app.exec("wait 500");
		// Half a second of turning right moves the pan past 50.
		assertTrue(ptz().getInt("pan") > 50);
		app.exec("tap r2");
		app.exec("tap layout_land_cruise");
		// Starting a horizontal patrol sets hpatrol and clears the manual move.
		assertEquals(1, ptz().getInt("hpatrol"));
		assertEquals("", ptz().getString("move"));
		// The second tap stops the horizontal patrol first, so afterwards only vpatrol is set.
		app.exec("tap layout_land_cruise");
		app.exec("tap layout_port_cruise");
		assertEquals(0, ptz().getInt("hpatrol"));
		assertEquals(1, ptz().getInt("vpatrol"));
		app.exec("tap layout_port_cruise");

		app.exec("tap videoSurface"); // shows the presets
		JSONObject ptz = ptz();
		// The position as "pan,tilt", for example "60,0", which is the form a stored preset takes.
		String at = ptz.getInt("pan") + "," + ptz.getInt("tilt");
		// A tap on an empty preset stores the position, saves a picture under eye4/preset and
		// shows it on the button; the later tap on the same preset turns the camera back.
		app.exec("tap preset1");
		assertEquals(at, ptz().getString("preset1"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "eye4/preset/" + HALL + "_1.jpg").exists());
		assertTrue(app.top().findViewById(R.id.preset1).getBackground() instanceof BitmapDrawable);
		app.exec("swipe videoSurface 0.5,0.45 0.5,0.95"); // dragged down (below the presets): the camera turns up
		app.exec("wait 300");
		assertEquals("up", ptz().getString("move"));
		app.exec("tap preset1");
		ptz = ptz();
		assertEquals(at, ptz.getInt("pan") + "," + ptz.getInt("tilt"));
		// A turn is started so that leaving has a move to stop.
		app.exec("swipe videoSurface 0.2,0.5 0.8,0.5");
		app.exec("back"); // leaving stops the camera
		assertEquals("", ptz().getString("move"));
	}

	@Test
	public void theImageControlsSetTheCamerasParametersWhichItReportsBack() throws Exception {
		play(HALL_ROW);
		app.exec("tap r2");
		app.exec("swipe vPager 0.9,0.5 0.1,0.5"); // the third page
		app.exec("tap layout_land_mirror");
		assertEquals(2, params().getInt("flip"));
		app.exec("tap layout_port_mirror");
		assertEquals(3, params().getInt("flip"));
		// Infrared starts on, so the first tap reports it off.
		assertTrue(app.exec("tap layout_ir").contains("Infrared off"));
		assertEquals(0, params().getInt("ir"));
		assertTrue(app.exec("tap layout_ir").contains("Infrared on"));
		assertEquals(1, params().getInt("ir"));
		// A single point presses the bar at that fraction of its width, here three quarters.
		app.exec("swipe seekbar_brightness 0.75,0.5");
		app.exec("swipe seekbar_contrast 0.25,0.5");
		JSONObject params = params();
		assertTrue(params.toString(), params.getInt("brightness") > 128 && params.getInt("contrast") < 128);
		// The bar's progress equals the brightness the camera reports.
		assertEquals(params.getInt("brightness"), ((SeekBar) app.top().findViewById(R.id.seekbar_brightness)).getProgress());
		app.exec("swipe vPager 0.5,0.9 0.5,0.1"); // the page scrolled down
		app.exec("swipe seekbar_resolution 0.99,0.5"); // the right end: the largest H.264 resolution
		assertEquals(0, params().getInt("resolution"));
	}

	@Test
	public void fullScreenOffersZoomAndTheResolutionList() throws Exception {
		local.signInWith(app, HALL_ROW);
		app.exec("wait 1500"); // the grid learns the camera's type, which has optical zoom
		app.exec("tap start_play");
		frames();
		// This button turns the screen to landscape; iv_land_change at the end turns it back.
		app.exec("tap iv_change");
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.top().getResources().getConfiguration().orientation);
		app.exec("tap videoSurface"); // shows the bars
		assertTrue(app.exec("tap iv_land_big").contains("Zoom in"));
		assertEquals(2, params().getInt("zoom"));
		app.exec("tap iv_land_narrow");
		assertEquals(1, params().getInt("zoom"));
		// This button opens the resolution list, from which the QVGA entry is picked.
		app.exec("tap iv_land_1080p");
		app.exec("tap ptz_resolution_h264_qvga");
		assertEquals(5, params().getInt("resolution"));
		app.exec("tap iv_land_change");
		assertEquals(Configuration.ORIENTATION_PORTRAIT, app.top().getResources().getConfiguration().orientation);
	}

	@Test
	public void listenPlaysTheCamerasSoundTalkSendsTheMicrophoneAndEachEndsTheOther() throws Exception {
		List<byte[]> played = new CopyOnWriteArrayList<>();
		// Collects every buffer written to an AudioTrack; the list tolerates additions while the
		// test iterates it.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		play(HALL_ROW);
		app.exec("tap r2");
		app.exec("tap layout_listen");
		assertTrue(CameraState.listening(HALL));
		app.exec("wait 500");
		assertFalse(played.isEmpty());
		boolean tone = false;
		// Any nonzero byte counts as sound.
		for (byte b : played.get(0)) tone |= b != 0;
		assertTrue(tone); // the camera's sound, not silence

		// Talking ends listening: no buffer is played while talking, and the camera's heard
		// counter grows with the microphone's data.
		app.exec("tap layout_talk");
		assertFalse(CameraState.listening(HALL));
		assertTrue(CameraState.talking(HALL));
		int playedBefore = played.size();
		app.exec("wait 500");
		assertEquals(playedBefore, played.size());
		assertTrue(CameraState.heard(HALL) > 0);

		app.exec("tap layout_listen");
		assertFalse(CameraState.talking(HALL));
		assertTrue(CameraState.listening(HALL));
		// Back on listening, heard must stop growing and playback must resume.
		long heard = CameraState.heard(HALL);
		app.exec("wait 300");
		assertEquals(heard, CameraState.heard(HALL));
		assertTrue(played.size() > playedBefore);
	}

	@Test
	public void theFourWayViewShowsTheOnlineCamerasStreamsUntilItCloses() throws Exception {
		local.signInWith(app, HALL_ROW, PORCH_ROW, GARAGE_ROW);
		app.exec("wait 500");
		app.exec("tap ptz_vert_muscreen");
		assertEquals(PlayFourMyActivity.class, app.top().getClass());
		String screen = app.exec("wait 500");
		assertTrue(screen, screen.contains("Hall") && screen.contains("Porch") && screen.contains("Garage"));
		// quarter() finds each camera's video by the name shown in its slot, whatever the slot
		// order.
		View hall = quarter("Hall"), porch = quarter("Porch"), garage = quarter("Garage");
		assertEquals(255, Color.alpha(draw(hall).getPixel(1, 1)));
		assertTrue(porch.getBackground() instanceof BitmapDrawable);
		// The offline camera's quarter is never drawn into, so its pixel stays fully transparent.
		assertEquals(0, Color.alpha(draw(garage).getPixel(1, 1)));
		assertTrue(CameraState.streaming(HALL) && CameraState.streaming(PORCH));
		app.exec("back");
		assertFalse(CameraState.streaming(HALL) || CameraState.streaming(PORCH));
	}

	@Test
	public void leavingThePlayScreenGivesTheGridTheLastPictureAsTheCamerasThumbnail() throws Exception {
		play(HALL_ROW);
		app.exec("back");
		File thumb = new File(Environment.getExternalStorageDirectory(), "eye4/epitome/" + HALL + ".jpg");
		// The centre of the saved thumbnail shows the white mark, red above 240; after the camera
		// turns away it must fall below 200.
		int markShown = centre(decode(thumb));
		// The grid's thumbnail must show the file's picture within 50 polls.
		waitFor(() -> thumbnailShows(thumb));
		app.exec("tap start_play");
		frames();
		app.exec("swipe videoSurface 0.8,0.5 0.2,0.5"); // the camera turns away from the white mark
		app.exec("wait 1500");
		app.exec("back");
		assertTrue(Color.red(markShown) > 240 && Color.red(centre(decode(thumb))) < 200);
		waitFor(() -> thumbnailShows(thumb));
	}

	// ---- rules and error paths

	@Test
	public void aVolumeKeyLeavesTheStreamAndTheScreenAsTheyAre() throws Exception {
		play(HALL_ROW);
		// The key is dispatched straight to the play screen; the stream and the screen must both
		// survive it.
		app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		app.exec("wait 200");
		assertTrue(CameraState.streaming(HALL));
		assertEquals(CameraPlayActivity.class, app.top().getClass());
	}

	@Test
	public void aMobileNetworkWithoutExtraInfoPlays() throws Exception {
		// A mobile network whose info has no extra text must still reach the play screen.
		network(ConnectivityManager.TYPE_MOBILE);
		play(HALL_ROW);
	}

	@Test
	public void aSnapshotLeavesThePresetPictureOnScreenUsable() throws Exception {
		play(HALL_ROW);
		app.exec("tap videoSurface");
		app.exec("tap preset1");
		app.exec("tap r2");
		app.exec("tap layout_takepicture");
		View preset = app.top().findViewById(R.id.preset1);
		// The snapshot must not recycle the bitmap shown on the preset button, and drawing the
		// button must still work.
		assertFalse(((BitmapDrawable) preset.getBackground()).getBitmap().isRecycled());
		draw(preset);
	}

	@Test
	public void aPresetTourStoppedAndStartedAgainVisitsThePresetsOnceEach() throws Exception {
		// Adds three stored presets to the row, at pans 10, 20 and 30.
		play(HALL_ROW.replace("'params':{", "'params':{'ptz':{'preset1':'10,10','preset2':'20,20','preset3':'30,30'},"));
		app.exec("tap r2");
		app.exec("swipe vPager 0.9,0.5 0.1,0.5"); // the third page
		app.exec("wait 500"); // the page settles before the tap
		app.exec("tap layout_preset_cruise");
		app.exec("wait 700");
		// The tour's first stop is preset 1, pan 10.
		assertEquals(10, ptz().getInt("pan"));
		app.exec("tap layout_preset_cruise"); // stopped
		app.exec("tap layout_preset_cruise"); // and started again from preset 1
		app.exec("wait 11000"); // preset 1, then 10 seconds later preset 2
		// Restarting begins again at preset 1, so after 11 seconds the tour is at preset 2, pan
		// 20, not further.
		assertEquals(20, ptz().getInt("pan"));
	}

	@Test
	public void leavingWhileRecordingAJpegCameraKeepsItsRecording() throws Exception {
		play(PORCH_ROW);
		app.exec("tap r2");
		app.exec("tap layout_takevideo");
		app.exec("wait 800");
		app.exec("back");
		// Leaving during the recording keeps what was written: at least 3 frames in 0.8 seconds.
		assertTrue(frames(new File(only(PORCH, DatabaseUtil.TYPE_VIDEO)), 320, 240)[0] >= 3);
	}

	@Test
	public void aWrongPasswordAsksForThePasswordAndTheRightOneStartsTheStream() throws Exception {
		local.cameras(HALL_ROW);
		// The account stores the password "wrong", while the camera's row expects 888888.
		local.account("alice", HALL + "/Hall/wrong");
		local.signIn(app, "alice");
		app.until("wait 100", "cameraname: Hall");
		app.exec("wait 300");
		String screen = app.exec("tap start_play");
		assertTrue(screen, screen.contains("Hall Wrong password"));
		assertFalse(CameraState.streaming(HALL));
		app.exec("type et_edit_pwd 888888");
		app.exec("tap l1");
		frames();
		assertTrue(CameraState.streaming(HALL));
	}

	@After
	public void endTheApp() {
		// Stops the app after every test so the next starts from scratch.
		app.stop();
	}

	/** Signs in with these cameras, opens the first from the grid and waits for its frames. */
	private void play(String... rows) throws Exception {
		local.signInWith(app, rows);
		app.exec("tap start_play");
		frames();
	}

	private void frames() {
		// Polls up to 50 times at 100 ms while the screen says "Connecting...", then fails unless
		// the play screen is on top.
		for (int i = 0; i < 50 && app.exec("wait 100").contains("Connecting..."); i++) {
		}
		assertEquals(CameraPlayActivity.class, app.top().getClass());
	}

	private JSONObject ptz() throws Exception {
		// PTZ and camera parameters are always read for HALL, the camera the PTZ and image tests
		// play.
		return CameraState.params(HALL, "ptz");
	}

	private JSONObject params() throws Exception {
		return CameraState.params(HALL, "camera_params");
	}

	/** The path of the camera's only picture or video row. */
	private String only(String did, String type) {
		DatabaseUtil db = new DatabaseUtil(ctx);
		db.open();
		// Videos and pictures are queried separately; the type column is checked again below.
		Cursor c = type.equals(DatabaseUtil.TYPE_VIDEO) ? db.queryAllVideo(did) : db.queryAllPicture(did);
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(type, c.getString(c.getColumnIndex(DatabaseUtil.KEY_TYPE)));
			return c.getString(c.getColumnIndex(DatabaseUtil.KEY_FILEPATH));
		} finally {
			// Closed in finally so a failed count still releases the cursor and the database.
			c.close();
			db.close();
		}
	}

	/** Reads a recording back frame by frame, each a JPEG picture of this size; {frames, ms}. */
	private static int[] frames(File file, int width, int height) throws Exception {
		// Each record is an int that must be 0xff00ff, an int that must be 2, an int added to ms,
		// a length, then that many JPEG bytes; for example two records with time fields 500 and
		// 600 give {2, 1100}.
		int frames = 0, ms = 0;
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			while (true) {
				int start;
				try {
					start = in.readInt();
				} catch (EOFException e) {
					return new int[] { frames, ms };
				}
				assertEquals(0xff00ff, start);
				assertEquals(2, in.readInt());
				ms += in.readInt();
				byte[] jpeg = new byte[in.readInt()];
				in.readFully(jpeg);
				Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				assertEquals(width, b.getWidth());
				assertEquals(height, b.getHeight());
				frames++;
			}
		}
	}

	/** The four-way view's video of the camera of this name. */
	private View quarter(String name) {
		// The four name labels and videos are paired by index; no match throws.
		int[] names = { R.id.four_name1, R.id.four_name2, R.id.four_name3, R.id.four_name4 };
		int[] videos = { R.id.four_video1, R.id.four_video2, R.id.four_video3, R.id.four_video4 };
		for (int i = 0; i < 4; i++) {
			if (name.equals(((android.widget.TextView) app.top().findViewById(names[i])).getText().toString())) {
				return app.top().findViewById(videos[i]);
			}
		}
		throw new AssertionError("no quarter shows " + name);
	}

	/** The grid's thumbnail of the camera shows the picture of this file (its centre). */
	private boolean thumbnailShows(File jpeg) {
		Drawable shown = ((ImageView) app.shown().findViewById(R.id.snapshot)).getDrawable();
		if (!(shown instanceof BitmapDrawable) || !jpeg.exists()) return false;
		int a = centre(((BitmapDrawable) shown).getBitmap()), b = centre(decode(jpeg));
		// Only red and green are compared, each within 16 of the file's centre, which allows for
		// JPEG loss.
		return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16;
	}

	private static int centre(Bitmap b) {
		// For a 320x240 picture this is the pixel at (160,120).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static Bitmap decode(File jpeg) {
		try {
			byte[] data = Files.readAllBytes(jpeg.toPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static Bitmap draw(View v) {
		// The view must be laid out: a zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private void waitFor(BooleanSupplier condition) {
		// Polls up to 50 times at 100 ms, then asserts the condition one last time.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			app.exec("wait 100");
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The phone is connected through a network of that type, with no extra info. */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the network connected and available, of the given type, with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
