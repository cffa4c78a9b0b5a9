/*
 * Drives the main screen, its four tabs, the camera list and More's entries through AppDriver,
 * with cameras and accounts served by the LocalServer rule. It checks each camera's connection
 * status text, reconnection by pull-to-refresh, sign-out when the session ends, exit by back, and
 * the syncing of each account's cameras with the server. top() gives the front activity and
 * shown() gives the tab's content inside MainActivity. Status waits read the static
 * ConstantDividerDao.statusLists, which the app fills as cameras connect.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.dao.ConstantDividerDao;
import object.p2pipcam.utils.MySharedPreferenceUtil;

/** The main screen, the camera list and the cameras' status (the camera stand-in answers from a table per test). */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	private static final String HALL = "{'id':'CAMA100001QWERT','name':'Hall','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','params':{'status':{'upnp_status':'0'}}}";
	/**
	 * Garden gives an address on this host and port 81, so More's card search can find it on the
	 * LAN.
	 */
	private static final String GARDEN = "{'id':'CAMA100002ASDFG','name':'Garden','user':'admin','password':'garden1',"
			+ "'firmware':'48.1.30.59','ip':'127.0.0.1','port':81,'params':{'status':{'upnp_status':'0'}}}";
	private static final String GARAGE_OFF = "{'id':'CAMA100003ZXCVB','name':'Garage','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','online':false,'params':{'status':{'upnp_status':'0'}}}";

	@Rule
	public LocalServer local = new LocalServer();

	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void theFourTabsShowTheirScreensInsideMainActivity() throws Exception {
		local.cameras(HALL);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		local.signIn(app, "alice");
		Object[][] tabs = { { "main_layout_pic", LocalPicAndVideoActivity.class }, { "main_layout_vid", CamerListViewActivity.class },
				{ "main_layout_about", MoreActivity.class }, { "main_layout_vidicon", CamerGridActivity.class } };
		// Every tab keeps MainActivity on top and swaps only the content shown inside it.
		for (Object[] tab : tabs) {
			app.exec("tap " + tab[0]);
			assertEquals(MainActivity.class, app.top().getClass());
			assertEquals(tab[1], app.shown().getClass());
		}
	}

	@Test
	public void theAccountsCamerasFromTheServerShowInTheGridAndTheListTab() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100002ASDFG/Garden/garden1");
		local.signIn(app, "alice");
		app.until("wait 100", "cameraname: Hall", "cameraname: Garden");
		String list = app.exec("tap main_layout_vid");
		assertTrue(list, list.contains("Hall") && list.contains("Garden"));
	}

	@Test
	public void eachCameraShowsItsConnectionStatus() throws Exception {
		local.cameras(HALL, GARDEN, GARAGE_OFF);
		// The account lists a wrong password, an id no camera answers to and an offline camera, so
		// each status text is shown.
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100002ASDFG/Garden/wrongpwd",
				"CAMA100009NOPEX/Nowhere/888888", "CAMA100003ZXCVB/Garage/888888");
		ConstantDividerDao.statusLists.clear();
		local.signIn(app, "alice");
		// a status that comes while the list tab shows goes to no screen: let all four come first
		for (int i = 0; i < 100 && !(ConstantDividerDao.statusLists.size() == 4
				&& !ConstantDividerDao.statusLists.containsValue(0)); i++) app.exec("wait 100");
		String list = listTab("Hall\n  Online\n", "Garden\n  Wrong password\n",
				"Nowhere\n  Invalid camera ID\n", "Garage\n  Camera offline\n");
		assertFalse(list, list.contains("Connecting"));
	}

	@Test
	public void pullToRefreshReconnectsTheCamerasNotOnline() throws Exception {
		local.cameras(GARAGE_OFF);
		// an invalid id listed first must not stop the others' reconnection
		local.account("alice", "CAMA100009NOPEX/Nowhere/888888", "CAMA100003ZXCVB/Garage/888888");
		local.signIn(app, "alice");
		listTab("Garage\n  Camera offline\n", "Nowhere\n  Invalid camera ID\n");
		Thread.sleep(1500); // the list tab's firmware check asks every camera for its status
		app.exec("wait 10");
		app.exec("tap main_layout_vidicon");
		// Garage comes online only after the first statuses, so it is the refresh that finds it.
		local.cameras(GARAGE_OFF.replace("'online':false", "'online':true"));
		// A drag down the grid from 5% to 95% of its height is the pull to refresh.
		app.exec("swipe ipcammain 0.5,0.05 0.5,0.95");
		listTab("Garage\n  Online\n");
	}

	@Test
	public void moreOpensTheScreensNoOtherScreenStartsWithTheExtrasTheyRead() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		local.signIn(app, "alice");
		app.until("wait 100", "cameraname: Hall");
		app.exec("tap main_layout_about");

		Intent user = open("more_user", UserSettingActivity.class);
		// The user screen receives the account's name and password.
		assertEquals("alice", user.getStringExtra("accuser"));
		assertEquals("secret", user.getStringExtra("accpwd"));
		assertEquals("alice", open("more_camera_setting", MoreSettingListViewActivity.class).getStringExtra("accname"));
		open("more_sensor", CameraAndNVSControlActivity.class);
		open("more_flow", CameraFlowCount.class);
		app.exec("tap more_video");
		@SuppressWarnings("unchecked")
		List<CameraParamsBean> listed = (List<CameraParamsBean>) app.top().getIntent().getSerializableExtra("listcamera");
		assertEquals("CAMA100001QWERT", listed.get(0).getDid());
		app.exec("back");
		// Without a stored lock pattern, lock is 1.
		assertEquals(1, open("more_lock_set", LockDrawActivity.class).getIntExtra("lock", -1));

		app.exec("tap more_card");
		// Leaves 3 s for the LAN search before the card screen is read.
		app.exec("wait 3000");
		Intent card = app.top().getIntent();
		assertEquals(CardActivity.class, app.top().getClass());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> found = (List<Map<String, Object>>) card.getSerializableExtra("listobj");
		assertEquals(1, found.size()); // the LAN camera that is not listed yet
		assertEquals("CAMA100002ASDFG", found.get(0).get("cameraid"));
		assertEquals(0, card.getIntExtra("background", -1));
		app.exec("back");

		// With a pattern stored, More is reopened from the grid so it reads the new value; lock is
		// then 3.
		MySharedPreferenceUtil.putString(ctx, "lock_pwd", "0123");
		app.exec("tap main_layout_vidicon");
		app.exec("tap main_layout_about");
		assertEquals(3, open("more_lock_change", LockDrawActivity.class).getIntExtra("lock", -1));
	}

	@Test
	public void signingOutFromTheGridsDialogReturnsToLoginByVstarcam() throws Exception {
		// Hall starts offline and supports push, so coming online leads the app to update its push
		// user.
		String hall = HALL.replace("'params':{", "'online':false,'params':{'factory_param':{'support_pigeon_push':'1'},");
		local.cameras(hall);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		local.signIn(app, "alice");
		app.until("wait 100", "cameraname: Hall");
		// the account's session ends on the server; the camera comes online and its push user is updated
		local.server.store.section("accounts").remove("alice");
		local.cameras(hall.replace("'online':false", "'online':true"));
		app.exec("swipe ipcammain 0.5,0.05 0.5,0.95");
		app.until("wait 100", "Your sign-in is no longer valid");
		Activity main = app.top();
		app.exec("tap android:button1");
		assertEquals(LoginByVstarcam.class, app.top().getClass());
		assertEquals("1", app.top().getIntent().getStringExtra("isLogin"));
		// Signing out finishes the main screen and empties the stored login type and password.
		assertTrue(main.isDestroyed());
		assertEquals("", ctx.getSharedPreferences("login_type", 0).getString("login_type", null));
		assertEquals("", ctx.getSharedPreferences("userinfo", 0).getString("userpwd", null));
	}

	@Test
	public void backTwiceExitsAndTheBackBroadcastSendsTheTaskBack() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		Activity main = app.top();
		// The "back" broadcast moves the task back without finishing the activity.
		ctx.sendBroadcast(new Intent("back"));
		app.exec("wait 10");
		assertTrue(shadowOf(main).isTaskMovedToBack());
		// The first back only warns; the second, soon after, leaves the app.
		String once = app.exec("back");
		assertTrue(once, once.contains("Press back again to exit"));
		assertEquals(main, app.top());
		app.exec("back");
		assertNull(app.top());
	}

	@Test
	public void backAgainAfterThreeSecondsOnlyWarnsAgain() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		local.signIn(app, "alice");
		app.exec("back");
		// Waits past the 3 s window, so the second back counts as a first one again.
		Thread.sleep(3100);
		String again = app.exec("back");
		assertTrue(again, again.contains("Press back again to exit"));
		assertEquals(MainActivity.class, app.top().getClass());
	}

	@Test
	public void syncAddsRenamesAndRemovesCamerasToMatchTheServer() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100002ASDFG/Garden/garden1");
		local.signIn(app, "alice");
		app.until("wait 100", "cameraname: Hall", "cameraname: Garden");
		exit();
		// The server now lists Hall renamed to Porch, adds Attic and drops Garden, so the next
		// sign-in syncs those changes.
		local.account("alice", "CAMA100001QWERT/Porch/888888", "CAMA100003ZXCVB/Attic/888888");
		local.signIn(app, "alice");
		String list = listTab("Porch", "Attic");
		assertFalse(list, list.contains("Garden") || list.contains("Hall"));
	}

	@Test
	public void eachAccountKeepsItsOwnCamerasOnThePhone() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		local.account("bob", "CAMA100002ASDFG/Garden/garden1");
		local.signIn(app, "alice");
		app.until("wait 100", "cameraname: Hall");
		exit();
		local.signIn(app, "bob");
		app.until("wait 100", "cameraname: Garden");
		exit();
		// without a network there is no sync: the grid shows what the phone keeps for alice
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
		local.signIn(app, "alice");
		String grid = app.until("wait 100", "cameraname: Hall");
		assertFalse(grid, grid.contains("Garden"));
	}

	@After
	public void endTheApp() {
		app.stop();
	}

	/**
	 * Two backs in a row leave the app, so the next sign-in starts it anew.
	 */
	private void exit() {
		app.exec("back");
		app.exec("back");
		assertNull(app.top());
	}

	/** Taps the item; returns the intent of the screen it opened, then goes back. */
	private Intent open(String item, Class<?> screen) {
		app.exec("tap " + item);
		assertEquals(screen, app.top().getClass());
		Intent intent = app.top().getIntent();
		app.exec("back");
		return intent;
	}

	/** The list tab, opened again (from the grid tab) until it shows all the texts; the screen. */
	private String listTab(String... texts) {
		return app.until(new String[] { "tap main_layout_vidicon", "tap main_layout_vid" }, texts);
	}

}
