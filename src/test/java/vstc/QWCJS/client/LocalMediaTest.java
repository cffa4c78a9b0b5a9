/*
 * Tests the media tab, one camera's pictures and recordings, phone playback, SD card playback and
 * the recordings chooser, all driven through AppDriver against the LocalServer rule. Pictures are
 * seeded directly by picture(), which writes a JPEG under eye4/picture in the live view's naming
 * and adds its row through row(); recordings are made through the live view itself. Results are
 * checked through screen text, the files, the rows returned by LocalPictureAndVideoActivity.files,
 * and the drawables shown. The waiting helpers poll in 100 ms steps with a cap of 30 or 50 tries
 * and fail with an AssertionError afterwards.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.DatabaseUtil;
import vstc2.nativecaller.CameraState;

/** The media tab, one camera's pictures and recordings on the phone, the camera's SD card and the recordings chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaTest {

	/**
	 * Camera ids as they appear in the rows below.
	 */
	private static final String HALL = "CAMA100001QWERT", GARAGE = "CAMA100003ZXCVB";
	/** A JPEG camera (firmware x.1.30.x) whose SD card holds two recordings. */
	private static final String HALL_ROW = "{'id':'CAMA100001QWERT','name':'Hall','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','params':{'status':{'upnp_status':'0'}},'sdcard':["
			+ "{'name':'20260801093000_010.h264','size':1572864,'seconds':3},"
			+ "{'name':'20260801100000_010.h264','size':524288,'seconds':1}]}";
	/**
	 * The row sets 'online' to false, so the card and the remote chooser refuse this camera.
	 */
	private static final String GARAGE_ROW = "{'id':'CAMA100003ZXCVB','name':'Garage','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','online':false,'params':{'status':{'upnp_status':'0'}}}";

	@Rule
	public LocalServer local = new LocalServer();

	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void theMediaTabShowsEachCamerasCountsAndThumbnail() throws Exception {
		local.signInWith(app, HALL_ROW, GARAGE_ROW);
		// Waits until Hall is online before seeding, so its thumbnail can load.
		online(HALL);
		picture(HALL, "2026-08-01_09_30", Color.RED, 320, 240);
		picture(HALL, "2026-08-01_09_31", Color.BLUE, 160, 120);
		// A video row whose path has no file still counts in vid_sum.
		row(HALL, DatabaseUtil.TYPE_VIDEO, "/nowhere.rec", "2026-08-01_09_32");
		String media = app.until("tap main_layout_pic", "pic_sum: ( 2 )", "vid_sum: ( 1 )");
		// The offline camera lists no pictures.
		assertTrue(media, media.contains("location_pic_video_did: Garage\n  Pictures \n  pic_sum: ( 0 )"));
		// The thumbnail loads later, so the test polls up to 30 times for a bitmap.
		for (int i = 0; i < 30 && !(thumbnail(0) instanceof BitmapDrawable); i++) app.exec("wait 100");
		// Hall's is its snapshot (4:3), the offline Garage has none: the placeholder (square)
		Drawable hall = thumbnail(0), garage = thumbnail(1);
		// Hall's thumbnail is 4:3 within 0.02, as a 320x240 picture is; Garage shows a square
		// placeholder.
		assertEquals(4 / 3f, hall.getIntrinsicWidth() / (float) hall.getIntrinsicHeight(), 0.02f);
		assertEquals(garage.getIntrinsicWidth(), garage.getIntrinsicHeight());
	}

	@Test
	public void aCamerasPicturesOpenFullSizeSwipeAndOneIsDeletedWithItsRow() throws Exception {
		local.signInWith(app, HALL_ROW);
		File red = picture(HALL, "2026-08-01_09_30", Color.RED, 320, 240);
		File blue = picture(HALL, "2026-08-01_09_31", Color.BLUE, 160, 120);
		app.exec("tap main_layout_pic");
		app.exec("pick listviewCamera 0");
		String pictures = app.exec("tap local_pic_video");
		assertEquals(LocalPictureAndVideoActivity.class, app.top().getClass());
		// Pictures are listed oldest first, with the minute "2026-08-01_09_30" shown as
		// "2026-08-01 09:30".
		assertTrue(pictures, pictures.contains("local_title: Hall\n  local_videos: Recordings (0)\n"
				+ "  local_item_time: 2026-08-01 09:30\n  local_item_time: 2026-08-01 09:31\n"));
		// Grid position 1 is the later, 160x120 blue picture.
		String full = app.exec("pick local_grid 1");
		assertTrue(full, full.contains("local_full_time: 2026-08-01 09:31"));
		until("wait 100", 160, 120);
		full = app.exec("swipe local_gallery 0.2,0.5 0.8,0.5"); // the finger goes right: the picture before
		until("wait 100", 320, 240);
		assertTrue(full, full.contains("local_full_time: 2026-08-01 09:30"));

		app.exec("tap local_delete");
		// android:button1 is the dialog's positive button, which confirms the deletion.
		String deleted = app.exec("tap android:button1");
		assertFalse(red.exists());
		// Only the blue picture's row remains, and the red file is gone from disk.
		assertEquals("[" + blue.getPath() + "]", paths(HALL, DatabaseUtil.TYPE_PICTURE));
		assertTrue(deleted, deleted.contains("local_full_time: 2026-08-01 09:31"));
		until("wait 100", 160, 120);
		app.exec("back"); // the full picture closes
		String grid = app.exec("back");
		assertEquals(CameraLocalPicVideoAndSDCardActivity.class, app.top().getClass());
		app.exec("back");
		// The tab must come to show one picture and no recordings.
		assertTrue(grid, app.until("wait 200", "pic_sum: ( 1 )").contains("vid_sum: ( 0 )"));
	}

	@Test
	public void aRecordingOfTheLiveViewPlaysBackItsFramesAndIsDeletedWithItsRow() throws Exception {
		local.signInWith(app, HALL_ROW);
		app.exec("tap start_play");
		// The same wait as LiveViewTest's: up to 50 polls while "Connecting..." shows.
		for (int i = 0; i < 50 && app.exec("wait 100").contains("Connecting..."); i++) {
		}
		app.exec("tap r2");
		app.exec("tap layout_takevideo");
		app.exec("wait 1200");
		app.exec("tap layout_takevideo");
		app.exec("back");
		app.exec("tap main_layout_pic");
		app.exec("pick listviewCamera 0");
		assertTrue(app.exec("tap local_pic_video").contains("local_videos: Recordings (1)"));
		app.exec("tap local_videos");
		assertEquals(LocalVideoListActivity.class, app.top().getClass());
		// Strips the brackets, which leaves the single path since exactly one recording was made.
		String file = paths(HALL, DatabaseUtil.TYPE_VIDEO).replaceAll("[\\[\\]]", "");
		String playing = app.exec("pick local_video_list 0");
		assertTrue(playing, playing.contains("local_video_time: 0:00"));
		ImageView video = (ImageView) app.top().findViewById(R.id.local_video_view);
		// until(view, null) returns the first frame shown; the next call waits for a different
		// Bitmap object.
		Bitmap first = until(video, null);
		assertEquals(320, first.getWidth());
		assertEquals(240, first.getHeight());
		// Bitmaps are compared as objects here, not by their pixels.
		assertNotEquals(first, until(video, first)); // the frames follow one another
		assertTrue(app.until("wait 200", "local_video_time: 0:01").contains("local_delete: Delete"));

		app.exec("tap local_delete");
		String none = app.exec("tap android:button1");
		// Deleting the only recording empties the list and removes both its file and its row.
		assertTrue(none, none.contains("No recordings on this phone"));
		assertFalse(new File(file).exists());
		assertEquals("[]", paths(HALL, DatabaseUtil.TYPE_VIDEO));
		assertTrue(app.exec("back").contains("local_videos: Recordings (0)"));
	}

	@Test
	public void anOnlineCamerasSdCardRecordingsAreListedAndOnePlaysUntilLeft() throws Exception {
		local.signInWith(app, HALL_ROW);
		online(HALL);
		app.exec("tap main_layout_pic");
		app.exec("pick listviewCamera 0");
		app.exec("tap sd_video");
		assertEquals(PlayBackTFActivity.class, app.top().getClass());
		String list = app.until("wait 100", "2 recordings on the SD card");
		// The list shows each file's name followed by its decimal size.
		assertTrue(list, list.contains("20260801093000_010.h264\n  1.57 MB\n  20260801100000_010.h264\n  524 kB"));
		String playing = app.exec("pick playback_tf_list 0");
		assertEquals(PlayBackActivity.class, app.top().getClass());
		assertTrue(playing, playing.contains("playback_title: 20260801093000_010.h264"));
		View video = app.top().findViewById(R.id.playback_video);
		// The time shown comes from the file's name, here 2026-08-01 09:30:00, and advances by a
		// second as playback runs.
		app.until("wait 100", "playback_time: 2026-08-01 09:30:00");
		Bitmap first = ((BitmapDrawable) video.getBackground()).getBitmap();
		assertEquals(320, first.getWidth());
		app.until("wait 200", "playback_time: 2026-08-01 09:30:01");
		assertNotEquals(first, ((BitmapDrawable) video.getBackground()).getBitmap());
		// Playback runs until the screen is left.
		assertTrue(CameraState.playing(HALL));
		app.exec("back");
		assertFalse(CameraState.playing(HALL));
	}

	@Test
	public void theRecordingsChooserOpensThePhonesListOrAnOnlineCamerasCard() throws Exception {
		// The SD card list is cut from Hall's row, so its card shows no recordings.
		local.signInWith(app, HALL_ROW.replaceAll(",'sdcard':.*\\]", ""), GARAGE_ROW);
		online(HALL);
		app.exec("tap main_layout_about");
		String phone = app.exec("tap more_video");
		assertEquals(VideoActivity.class, app.top().getClass());
		assertTrue(phone, phone.contains("Hall\n  Garage\n"));
		assertTrue(app.exec("pick piclistview 0").contains("local_video_title: Hall"));
		assertEquals(LocalVideoListActivity.class, app.top().getClass());
		app.exec("back");
		String remote = app.exec("tap picture_remote");
		// The remote list marks each camera online or offline; picking the offline one is refused
		// and the chooser stays open.
		assertTrue(remote, remote.contains("Hall\n  Online\n  Garage\n  Camera offline\n"));
		String refused = app.exec("pick piclistview 1");
		assertTrue(refused, refused.contains("The camera is offline, its recordings cannot be viewed"));
		assertEquals(VideoActivity.class, app.top().getClass());
		app.exec("pick piclistview 0");
		assertEquals(PlayBackTFActivity.class, app.top().getClass());
		app.until("wait 100", "No recordings on the SD card");
	}

	@Test
	public void aChooserOpenedTwiceKeepsItsRowsWhenTheOtherCloses() throws Exception {
		local.signInWith(app, HALL_ROW, GARAGE_ROW);
		app.exec("tap main_layout_about");
		View video = app.shown().findViewById(R.id.more_video);
		// Two clicks with no wait between them open the chooser twice; after one closes, the other
		// must still list its rows.
		video.performClick(); // a quick double tap
		video.performClick();
		app.exec("wait 100");
		app.exec("back");
		assertEquals(VideoActivity.class, app.top().getClass());
		assertTrue(app.exec("pick piclistview 0").contains("local_video_title: Hall"));
	}

	@Test
	public void theCameraMenuRefusesTheCardOfAnOfflineCameraAndAnEmptyPhoneGallery() throws Exception {
		local.signInWith(app, HALL_ROW, GARAGE_ROW);
		// Waits until the grid shows Garage so the media list holds both cameras.
		app.until("wait 100", "cameraname: Garage");
		app.exec("tap main_layout_pic");
		app.exec("pick listviewCamera 1");
		String card = app.exec("tap sd_video");
		assertTrue(card, card.contains("The camera is offline"));
		// This local variable hides the server field within the test.
		String local = app.exec("tap local_pic_video");
		assertTrue(local, local.contains("No pictures or recordings yet"));
		assertEquals(CameraLocalPicVideoAndSDCardActivity.class, app.top().getClass());
	}

	@After
	public void endTheApp() {
		app.stop();
	}

	private void online(String did) {
		// Polls up to 50 times for the status to read 2, then asserts it.
		for (int i = 0; i < 50 && LocalCameraData.getCameraStatus(did) != 2; i++) app.exec("wait 100");
		assertEquals(2, LocalCameraData.getCameraStatus(did));
	}

	/** A picture as the live view saves it: its JPEG file and its row. */
	private File picture(String did, String minute, int colour, int width, int height) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "eye4/picture");
		dir.mkdirs();
		// For example "2026-08-01_09_30_1CAMA100001QWERT.jpg", the pattern LiveViewTest checks for
		// saved snapshots.
		File file = new File(dir, minute + "_1" + did + ".jpg");
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid colour per picture lets the tests tell the pictures apart by size and by colour.
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 50, out);
		}
		row(did, DatabaseUtil.TYPE_PICTURE, file.getPath(), minute);
		return file;
	}

	private void row(String did, String type, String path, String minute) {
		DatabaseUtil db = new DatabaseUtil(ctx);
		db.open();
		// The row's time is the same minute string that is used in the file name.
		db.createVideoOrPic(did, path, type, minute);
		db.close();
	}

	/** The paths of the camera's rows of that type. */
	private String paths(String did, String type) {
		StringBuilder sb = new StringBuilder();
		// Joins the first field of each entry with ", " inside brackets, for example "[/a.jpg,
		// /b.jpg]", and gives "[]" when there are none.
		for (String[] f : LocalPictureAndVideoActivity.files(ctx, did, type)) sb.append(sb.length() > 0 ? ", " : "").append(f[0]);
		return "[" + sb + "]";
	}

	/** The media tab's thumbnail of the camera in that row. */
	private Drawable thumbnail(int row) {
		// getChildAt counts only the list's visible children, so the row must be on screen.
		return ((ImageView) ((ListView) app.shown().findViewById(R.id.listviewCamera)).getChildAt(row).findViewById(R.id.img))
				.getDrawable();
	}

	/** Waits until the full-size gallery shows a picture of this size. */
	private void until(String command, int width, int height) {
		// Checks the gallery's selected picture up to 30 times, running the command between
		// checks.
		for (int i = 0; i < 30; i++) {
			View shown = ((Gallery) app.top().findViewById(R.id.local_gallery)).getSelectedView();
			Drawable d = shown == null ? null : ((ImageView) shown).getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
					&& ((BitmapDrawable) d).getBitmap().getHeight() == height) return;
			app.exec(command);
		}
		throw new AssertionError("no picture of " + width + "x" + height + " shown");
	}

	/** Waits until the view shows a frame other than this one; the frame. */
	private Bitmap until(ImageView view, Bitmap other) {
		for (int i = 0; i < 30; i++) {
			Drawable d = view.getDrawable();
			// Any bitmap object other than the given one counts as a new frame; with null, the
			// first bitmap shown is accepted.
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != other) return ((BitmapDrawable) d).getBitmap();
			app.exec("wait 100");
		}
		throw new AssertionError("no new frame");
	}

}
