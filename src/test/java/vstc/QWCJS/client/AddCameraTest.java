/*
 * Robolectric tests of the camera flows, each signing a LocalServer account in through the app and
 * then driving the add, edit and delete screens with AppDriver commands. local.cameras describes
 * the cameras the stub answers for, and local.account seeds the account with devices written as
 * "did/name/pwd". Most tests check each change in three places: the list tab's screen text, the
 * account's devices in the server store (serverDevices) and the cameras in the phone database
 * (dbCameras). app.until repeats a command until all the given texts show and returns that screen.
 * The app is stopped after each test.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;

import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import object.p2pipcam.data.LANCamera;
import object.p2pipcam.utils.DatabaseUtil;

/** Adding a camera (by hand, LAN search, card, QR code), editing and deleting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCameraTest {

	/**
	 * Hall's password 888888 is the one the card and LAN binds try first, so Hall binds without a
	 * prompt, while Garden's garden1 makes those flows ask for a password.
	 */
	private static final String HALL = "{'id':'CAMA100001QWERT','name':'Hall','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','ip':'127.0.0.1','params':{'status':{'upnp_status':'0'}}}";
	private static final String GARDEN = "{'id':'CAMA100002ASDFG','name':'Garden','user':'admin','password':'garden1',"
			+ "'firmware':'48.1.30.59','ip':'127.0.0.1','params':{'status':{'upnp_status':'0'}}}";

	@Rule
	public LocalServer local = new LocalServer();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AppDriver app = new AppDriver();
	/**
	 * The application context, used for the phone database and as the package the password
	 * broadcasts must be limited to.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void aNewProcess() {
		// Runs the static LANCamera.cleanIp before each test, so each test starts as a new process
		// would, without what an earlier test left there.
		LANCamera.cleanIp();
	}

	@Test
	public void aCameraAddedByHandShowsOnlineAndGoesToTheDatabaseAndTheServer() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgAddDevice");
		assertEquals(MainAddCaremaActivity.class, app.top().getClass());
		app.exec("tap add_hand");
		assertEquals(AddCameraByHand.class, app.top().getClass());
		// The id is typed in lower case, yet the server and database hold CAMA100001QWERT, so the
		// add flow stores it in upper case.
		app.exec("type uid cama100001qwert");
		app.exec("tap add_uid");
		assertEquals(AddCameraInfoActivity.class, app.top().getClass());
		app.exec("type editDevName Hall");
		app.exec("type editPwd 888888");
		app.exec("tap btnAdd");
		assertEquals(MainActivity.class, app.top().getClass());
		listTab("Hall\n  Online\n");
		assertEquals("[CAMA100001QWERT/Hall/888888]", serverDevices("alice"));
		assertEquals("[CAMA100001QWERT/Hall/888888]", dbCameras());
		passwordsStayInTheApp();
	}

	@Test
	public void aCameraFoundByTheLanSearchIsCheckedOverHttpAndAddedFromItsCard() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgAddDevice");
		app.exec("tap add_lan");
		assertEquals(AddCameraByLocalNet.class, app.top().getClass());
		// The LAN search repeats "wait 500" until it has found the camera, then ends on the card
		// screen for it.
		app.until("wait 500", "Found 1 camera(s)");
		assertEquals(CardSonicActivity.class, app.top().getClass());
		// the camera's LAN check fetched its snapshot, which the card shows
		assertTrue(new File(Environment.getExternalStorageDirectory(), "eye4/temp/CAMA100001QWERT.jpg").length() > 0);
		app.exec("tap bind_button");
		app.exec("wait 1000");
		assertEquals(MainActivity.class, app.top().getClass());
		// The LAN bind gives the camera the name Camera1, since no name is typed, and the password
		// 888888, which the camera accepts.
		listTab("Camera1\n  Online\n");
		assertEquals("[CAMA100001QWERT/Camera1/888888]", serverDevices("alice"));
		passwordsStayInTheApp();
	}

	@Test
	public void searchActivityListsTheLanCamerasAndAddsThePickedOne() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgSearchDevice");
		assertEquals(SearchActivity.class, app.top().getClass());
		// Waits until both ids are listed; row 1 is then picked, and it turns out to be Garden, as
		// the add screen's fields show.
		String list = app.until("wait 500", "CAMA100001QWERT", "CAMA100002ASDFG");
		assertTrue(list, list.contains("Garden"));
		app.exec("pick cameralist 1");
		String info = app.screen();
		assertEquals(AddCameraInfoActivity.class, app.top().getClass());
		assertTrue(info, info.contains("editDID: CAMA100002ASDFG") && info.contains("editDevName: Garden"));
		app.exec("type editPwd garden1");
		app.exec("tap btnAdd");
		app.exec("back");
		listTab("Garden\n  Online\n");
	}

	@Test
	public void theCardScreenConnectsToTheCamerasFoundShowsTheirPicturesAndBindsOne() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgAddDevice");
		app.exec("tap add_card");
		// The card screen only appears after this wait, as in the back-key test below.
		app.exec("wait 3000");
		assertEquals(CardActivity.class, app.top().getClass());
		app.until("wait 200", "Found 1 camera(s)");
		// the camera's snapshot (320x240) replaces the card's placeholder
		ImageView pic = (ImageView) app.top().findViewById(R.id.pic_themb);
		// Polls up to 30 times 200 ms until the picture is 320 wide, then checks the 240 height.
		for (int i = 0; i < 30 && pic.getDrawable().getIntrinsicWidth() != 320; i++) app.exec("wait 200");
		assertEquals(240, pic.getDrawable().getIntrinsicHeight());
		app.exec("tap bind_button");
		app.exec("wait 1000");
		assertEquals(MainActivity.class, app.top().getClass());
		listTab("Camera1\n  Online\n");
		assertEquals("[CAMA100001QWERT/Camera1/888888]", serverDevices("alice"));
		passwordsStayInTheApp();
	}

	@Test
	public void theScanScreenReadsTheCameraIdFromAQrPictureAndLeadsToManualEntry() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		File qr = qr("CAMA100001QWERT");
		app.exec("tap imgAddDevice");
		app.exec("tap add_scan");
		assertEquals(CaptureActivityPortrait.class, app.top().getClass());
		app.exec("tap capture_hand");
		assertEquals(AddCameraByHand.class, app.top().getClass());
		app.exec("back");
		assertEquals(CaptureActivityPortrait.class, app.top().getClass());
		// The typed file path gives the scan screen a picture to decode in place of the camera.
		app.exec("type capture_picture " + qr.getPath());
		String info = app.exec("tap capture_scan");
		assertEquals(AddCameraInfoActivity.class, app.top().getClass());
		assertTrue(info, info.contains("editDID: CAMA100001QWERT"));
		app.exec("type editPwd 888888");
		app.exec("tap btnAdd");
		// No name is typed, so the camera is listed under IPCAM.
		listTab("IPCAM\n  Online\n");
	}

	@Test
	public void theAddMenuOffersEveryWayAndTheirBackKeysComeBack() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgAddDevice");
		// Each row pairs a button of the add menu with the activity its tap must open.
		Object[][] ways = { { "add_scan", CaptureActivityPortrait.class }, { "add_lan", AddCameraByLocalNet.class },
				{ "add_hand", AddCameraByHand.class }, { "add_card", CardActivity.class } };
		for (Object[] way : ways) {
			app.exec("tap " + way[0]);
			if (way[1] == CardActivity.class) app.exec("wait 3000");
			assertEquals(way[1], app.top().getClass());
			app.exec("back");
			if (way[1] == AddCameraByHand.class) app.exec("back"); // by hand goes back to the scan screen
			assertEquals(MainAddCaremaActivity.class, app.top().getClass());
		}
		app.exec("back");
		assertEquals(MainActivity.class, app.top().getClass());
	}

	@Test
	public void editingOnlineAndThenNotOnlineUpdatesDatabaseListsServerAndSession() throws Exception {
		local.cameras(HALL);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		local.signIn(app, "alice");
		status("Hall\n  Online\n");
		settingsOf(0);
		settingsDo("type setting_name Porch", "type setting_pwd 123456", "tap setting_save");
		// option 2: the session starts again with the new password, which the camera refuses
		status("Porch\n  Wrong password\n");
		// The renamed camera and new password reach both the server and the database even though
		// the camera refuses the password.
		assertEquals("[CAMA100001QWERT/Porch/123456]", serverDevices("alice"));
		assertEquals("[CAMA100001QWERT/Porch/123456]", dbCameras());
		settingsOf(0);
		settingsDo("type setting_pwd 888888", "tap setting_save");
		// option 5: name and password of a camera that is not online
		status("Porch\n  Online\n");
		assertEquals("[CAMA100001QWERT/Porch/888888]", serverDevices("alice"));
		assertEquals("[CAMA100001QWERT/Porch/888888]", dbCameras());
		passwordsStayInTheApp();
	}

	@Test
	public void deletingFromTheSettingsRemovesTheCameraEverywhere() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100002ASDFG/Garden/garden1");
		local.signIn(app, "alice");
		// Waits until both cameras show online before the first one is deleted.
		status("Hall\n  Online\n", "Garden\n  Online\n");
		settingsOf(0);
		// button1 confirms the delete dialog.
		settingsDo("tap setting_delete", "tap android:button1");
		String list = listTab("Garden\n  Online\n");
		assertFalse(list, list.contains("Hall"));
		// The grid tab's screen text lists each camera as "cameraname: ...".
		String grid = app.exec("tap main_layout_vidicon");
		assertTrue(grid, grid.contains("cameraname: Garden") && !grid.contains("Hall"));
		assertEquals("[CAMA100002ASDFG/Garden/garden1]", serverDevices("alice"));
		assertEquals("[CAMA100002ASDFG/Garden/garden1]", dbCameras());
	}

	@Test
	public void byHandTheIdMustHave15CharactersAndThePasswordCannotBeEmpty() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgAddDevice");
		app.exec("tap add_hand");
		// 14 characters, one short of the 15 the form requires.
		app.exec("type uid CAMA100001QWER");
		String shortId = app.exec("tap add_uid");
		assertTrue(shortId, shortId.contains("The camera ID must have 15 characters"));
		assertEquals(AddCameraByHand.class, app.top().getClass());
		app.exec("type uid CAMA100001QWERT");
		app.exec("tap add_uid");
		String noPwd = app.exec("tap btnAdd");
		assertTrue(noPwd, noPwd.contains("The password cannot be empty"));
		assertEquals(AddCameraInfoActivity.class, app.top().getClass());
		// Neither refused attempt reached the server.
		assertEquals("[]", serverDevices("alice"));
	}

	@Test
	public void aListedCameraIsNotAddedTwiceAndOneTheAccountHasAlreadyGivesTheServersMessage() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		local.signIn(app, "alice");
		// Waits until the grid shows Hall from the signed-in account before trying to add it
		// again.
		app.until("wait 100", "cameraname: Hall");
		addByHand("CAMA100001QWERT", "888888");
		String grid = app.exec("tap main_layout_vidicon");
		// indexOf equal to lastIndexOf means Hall appears exactly once, and no IPCAM entry means
		// no unnamed copy was added.
		assertEquals(grid, grid.indexOf("cameraname: Hall"), grid.lastIndexOf("cameraname: Hall"));
		assertFalse(grid, grid.contains("IPCAM"));
		// another phone has added Garden to the account meanwhile
		local.server.store.section("accounts").getJSONObject("alice").getJSONArray("devices")
				.put(new JSONObject().put("did", "CAMA100002ASDFG").put("name", "Garden").put("user", "admin").put("pwd", "garden1"));
		// The app does not list Garden yet, so the add goes to the server, which refuses it with
		// its message.
		shows(addByHand("CAMA100002ASDFG", "garden1"), "This camera is already in the list");
		// The server keeps a single Garden entry.
		assertEquals("[CAMA100001QWERT/Hall/888888, CAMA100002ASDFG/Garden/garden1]", serverDevices("alice"));
	}

	@Test
	public void aLanCameraThatAnswersAuthFailedIsAddedWithThePasswordItAccepts() throws Exception {
		lanPasswordDialogOfGarden();
		// 888888 is Hall's password; Garden answers Auth Failed to it.
		app.exec("type editWifiPwd 888888");
		app.exec("tap pwd_button");
		app.exec("wait 500"); // the camera's check answers
		// Auth Failed again: the password is asked again
		assertTrue(app.exec("wait 2000").contains("Enter the camera password"));
		app.exec("type editWifiPwd garden1");
		app.exec("tap pwd_button");
		app.exec("wait 500");
		// Two waits let the accepted check answer and the bind finish.
		app.exec("wait 2000");
		assertEquals(MainActivity.class, app.top().getClass());
		listTab("Camera1\n  Online\n");
		assertEquals("[CAMA100002ASDFG/Camera1/garden1]", serverDevices("alice"));
	}

	@Test
	public void aLanCameraIsBoundWhenItsPasswordCheckAnswersAfterTheTwoSeconds() throws Exception {
		lanPasswordDialogOfGarden();
		// the network slows down: the camera answers its check 3 s after it is asked
		local.cameras(GARDEN.replace("'ip'", "'delay':3000,'ip'"));
		app.exec("type editWifiPwd garden1");
		app.exec("tap pwd_button");
		// At 2 s the slow answer has not come, yet no failure is shown; by 3.5 s it has, and the
		// camera is bound.
		String waiting = app.exec("wait 2000");
		assertFalse(waiting, waiting.contains("Could not connect to the camera"));
		app.exec("wait 1500");
		assertEquals(MainActivity.class, app.top().getClass());
		listTab("Camera1\n  Online\n");
		assertEquals("[CAMA100002ASDFG/Camera1/garden1]", serverDevices("alice"));
	}

	@Test
	public void aCardCameraThatRefusesTheDefaultPasswordIsBoundWithTheOneEntered() throws Exception {
		local.cameras(GARDEN);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgAddDevice");
		app.exec("tap add_card");
		app.exec("wait 3000");
		app.until("wait 200", "Found 1 camera(s)");
		app.exec("wait 1000");
		app.exec("tap bind_button");
		// Garden refuses the default password, so the bind asks for one.
		assertTrue(app.exec("wait 1000").contains("Enter the camera password"));
		app.exec("type editWifiPwd garden1");
		app.exec("tap pwd_button");
		app.exec("wait 1000"); // the camera answers the new session
		app.exec("wait 1500");
		assertEquals(MainActivity.class, app.top().getClass());
		listTab("Camera1\n  Online\n");
		assertEquals("[CAMA100002ASDFG/Camera1/garden1]", serverDevices("alice"));
	}

	@Test
	public void aPictureWithoutAQrCodeOrNoPictureLeavesTheScanScreenWithItsMessage() throws Exception {
		File blank = tmp.newFile("blank.png");
		ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "png", blank);
		app.start(new Intent(ctx, CaptureActivityPortrait.class));
		// A picture without a code and a path to a file that does not exist both give the same
		// message and keep the scan screen.
		for (String picture : new String[] { blank.getPath(), blank.getPath() + ".missing" }) {
			app.exec("type capture_picture " + picture);
			String screen = app.exec("tap capture_scan");
			assertTrue(screen, screen.contains("No QR code found in this picture"));
			assertEquals(CaptureActivityPortrait.class, app.top().getClass());
		}
	}

	@Test
	public void aDeletionTheServerRefusesKeepsTheCamera() throws Exception {
		local.cameras(HALL);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		local.signIn(app, "alice");
		app.until("wait 100", "cameraname: Hall");
		// the account is gone from the server
		local.server.store.section("accounts").remove("alice");
		settingsOf(0);
		app.exec("tap setting_delete");
		// With the account gone, the server refuses the deletion; the settings screen stays and
		// the database keeps Hall.
		shows(app.exec("tap android:button1"), "Failed to delete the camera");
		assertEquals(SettingActivity.class, app.top().getClass());
		assertEquals("[CAMA100001QWERT/Hall/888888]", dbCameras());
		// Two backs lead to the main screen, whose grid still shows Hall.
		app.exec("back");
		app.exec("back");
		assertTrue(app.exec("tap main_layout_vidicon").contains("cameraname: Hall"));
	}

	@After
	public void endTheApp() {
		// Stops the app after each test, whether it passed or not.
		app.stop();
	}

	/** The broadcasts that carried a camera's password (there were some) went to this app alone. */
	private void passwordsStayInTheApp() {
		int sent = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (!i.hasExtra("camera_pwd")) continue;
			// The intent's package must be this app's own package name, so only this app can
			// receive it.
			assertEquals(i.toString(), ctx.getPackageName(), i.getPackage());
			sent++;
		}
		// Requires at least one such broadcast, so the check cannot pass with none sent.
		assertTrue(sent > 0);
	}

	/** Signs alice in, finds Garden by the LAN search and taps its card's bind: the password dialog shows. */
	private void lanPasswordDialogOfGarden() throws Exception {
		local.cameras(GARDEN);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("tap imgAddDevice");
		app.exec("tap add_lan");
		app.until("wait 500", "Found 1 camera(s)");
		app.exec("tap bind_button");
		assertTrue(app.exec("wait 1000").contains("Enter the camera password"));
	}

	/** Adds the camera with that id and password by hand from the grid's add menu; the screen after. */
	private String addByHand(String did, String pwd) {
		app.exec("tap imgAddDevice");
		app.exec("tap add_hand");
		app.exec("type uid " + did);
		app.exec("tap add_uid");
		app.exec("type editPwd " + pwd);
		return app.exec("tap btnAdd");
	}

	/** Opens the settings of the camera in that row of More's camera list. */
	private void settingsOf(int row) {
		app.exec("tap main_layout_about");
		app.exec("tap more_camera_setting");
		app.exec("pick camera_listview " + row);
		assertEquals(SettingActivity.class, app.top().getClass());
	}

	/**
	 * Saves or deletes in the settings, waits for the camera's new session (while the list tab
	 * shows, the grid hears no status), then goes back to the main screen.
	 */
	private void settingsDo(String... commands) {
		for (String c : commands) app.exec(c);
		app.exec("wait 3000");
		app.exec("back");
		assertEquals(MainActivity.class, app.top().getClass());
	}

	/** A PNG picture of the QR code of this text. */
	private File qr(String text) throws Exception {
		// A 240x240 matrix; each set module becomes a black pixel, every other one white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
		}
		// TemporaryFolder.newFile fails if the name already exists, so a test can make only one QR
		// picture with this helper.
		File f = tmp.newFile("qr.png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The account's devices on the server, as "did/name/pwd". */
	private String serverDevices(String user) throws Exception {
		JSONArray list = local.server.store.section("accounts").getJSONObject(user).getJSONArray("devices");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject d = list.getJSONObject(i);
			// ", " goes before every entry after the first, giving e.g.
			// "[CAMA100001QWERT/Hall/888888, CAMA100002ASDFG/Garden/garden1]"; an empty list gives
			// "[]".
			sb.append(i == 0 ? "" : ", ").append(d.getString("did")).append('/').append(d.getString("name")).append('/')
					.append(d.getString("pwd"));
		}
		return "[" + sb + "]";
	}

	/** The cameras in the phone's database, as "did/name/pwd". */
	private String dbCameras() {
		DatabaseUtil db = new DatabaseUtil(ctx);
		db.open();
		Cursor c = db.fetchAllCameras();
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// Columns 2, 1 and 4 supply the id, name and password, in that order.
			sb.append(sb.length() == 0 ? "" : ", ").append(c.getString(2)).append('/').append(c.getString(1)).append('/')
					.append(c.getString(4));
		}
		c.close();
		db.close();
		return "[" + sb + "]";
	}

	/**
	 * The list tab until it shows the texts; then it is left open until its firmware check (1 s
	 * after it opens) has passed, as that check takes the cameras' status from the grid while the tab shows.
	 */
	private String status(String... texts) throws InterruptedException {
		String screen = listTab(texts);
		// The real 1.5 s sleep lets the check, due 1 s after the tab opens, fall due; the short
		// wait then gives the app a turn to run it.
		Thread.sleep(1500);
		app.exec("wait 10");
		return screen;
	}

	/** The list tab, opened again (from the grid tab) until it shows all the texts; the screen. */
	private String listTab(String... texts) {
		// Alternates a tap on the grid tab with a tap on the list tab, so each round reopens the
		// list until every text shows.
		return app.until(new String[] { "tap main_layout_vidicon", "tap main_layout_vid" }, texts);
	}

	/** The screen when it shows the text (a toast shows once), else the screens after it until one does. */
	private String shows(String screen, String text) {
		return screen.contains(text) ? screen : app.until("wait 100", text);
	}

}
