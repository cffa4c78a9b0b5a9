/*
 * Drives the app through an AppDriver against a LocalServer rule that serves the cameras and
 * accounts each test declares. It checks the camera settings menu and its screens, More's camera
 * list, the firmware upgrade flow, the data usage screen and the app update offer. Many tests
 * follow one order: declare cameras, give the account its cameras as "id/name/password" strings,
 * sign in, wait until the cameras are online, then tap through. Results are read both from the
 * screen text the driver returns and from app state: the static ConstantDividerDao.statusLists,
 * the upgrade rows in the database and the SharedFlowData preferences.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import object.p2pipcam.dao.ConstantDividerDao;
import object.p2pipcam.data.SharedFlowData;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import stubserver.AccountServer;

/** A camera's settings and their screens, the firmware upgrade, the data usage and the app's update check. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	/**
	 * Every settings screen reads one section of params; the Wi-Fi key and the user and mail
	 * passwords are there so the tests can check that no screen shows them.
	 */
	private static final String HALL = "{'id':'CAMA100001QWERT','name':'Hall','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','params':{'status':{'app_version':'1.0.2','oem_id':'oem','sdcard_status':1,"
			+ "'sdcard_totalsize':7580,'sdcard_remainsize':3120},"
			+ "'wifi':{'enable':1,'ssid':'HomeNet','channel':6,'authtype':4,'wpa_psk':'homenet-key'},"
			+ "'wifi_scan':{'HomeNet':{'security':4,'dbm0':82},'Cafe':{'security':0,'dbm0':35}},"
			+ "'users':{'user1':'guest','pwd1':'guest1'},"
			+ "'alarm':{'motion_armed':1,'motion_sensitivity':5,'mail':1,'upload_interval':30},"
			+ "'mail':{'svr':'smtp.example.com','port':25,'user':'hall@example.com','pwd':'mailpwd',"
			+ "'receiver1':'owner@example.com','receiver3':'guard@example.com'},"
			+ "'ftp':{'svr':'ftp.example.com','port':21,'user':'hall','pwd':'ftppwd','dir':'/hall','mode':1},"
			+ "'datetime':{'tz':-12600,'ntp_enable':1,'ntp_svr':'pool.ntp.org'},"
			+ "'record':{'cover_enable':1,'timer':15}}}";
	private static final String GARDEN = "{'id':'CAMA100002ASDFG','name':'Garden','user':'admin','password':'garden1',"
			+ "'firmware':'48.1.64.70'}";
	/**
	 * With 'online' false this camera never reaches the status that online() waits for.
	 */
	private static final String GARAGE_OFF = "{'id':'CAMA100003ZXCVB','name':'Garage','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','online':false}";

	/**
	 * Serves the cameras and accounts the test declares, and signs the driver in.
	 */
	@Rule
	public LocalServer local = new LocalServer();
	/**
	 * Holds the update files that update() writes for each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs commands such as "tap id", "pick list row", "wait ms", "back" and "swipe"; exec returns
	 * the screen text after the command.
	 */
	private final AppDriver app = new AppDriver();
	/**
	 * The same application context the app uses, so the preferences and database set here are the
	 * ones it reads.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void theSettingsOpenFromTheGridMoreAndTheSensorHubAndTheirMenuOpensEachScreen() throws Exception {
		local.cameras(HALL);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		// the grid's rows open the settings in the small layout, the list type the user keeps
		ctx.getSharedPreferences("listtype", 0).edit().putString("type", "small").commit();
		signIn("alice");
		online("CAMA100001QWERT");
		app.exec("tap imageView1");
		menu();
		app.exec("tap main_layout_about");
		app.exec("tap more_camera_setting");
		// menu() ends with a back, so each entry point returns to the screen it came from before
		// the next one opens.
		app.exec("pick camera_listview 0");
		menu();
		// Leaves the camera list for More, where the sensor entry sits.
		app.exec("back");
		app.exec("tap more_sensor");
		// The sensor hub's list fills asynchronously, so it is polled up to 30 times at 100 ms
		// until Hall is there.
		for (int i = 0; i < 30 && !app.screen().contains("camera_name: Hall"); i++) app.exec("wait 100");
		app.exec("pick camera_online_list 0");
		menu();
	}

	/** The settings of Hall: each entry opens its screen; delete is there too. */
	private void menu() {
		// Called with Hall's settings on top; it returns to the screen that opened them.
		assertEquals(SettingActivity.class, app.top().getClass());
		String menu = app.screen();
		assertTrue(menu, menu.contains("setting_title: Hall") && menu.contains("setting_delete: Delete camera"));
		Object[][] entries = { { "setting_wifi", SettingWifiActivity.class }, { "setting_user", SettingUserActivity.class },
				{ "setting_alarm", SettingAlarmActivity.class }, { "setting_mail", SettingMailActivity.class },
				{ "setting_ftp", SettingFtpActivity.class }, { "setting_date", SettingDateActivity.class },
				{ "setting_sdcard", SettingSDCardActivity.class }, { "setting_other", OthersSettingActivity.class } };
		for (Object[] e : entries) {
			app.exec("tap " + e[0]);
			assertEquals(e[1], app.top().getClass());
			// Each screen must be started for Hall, which the cameraid extra carries.
			assertEquals("CAMA100001QWERT", app.top().getIntent().getStringExtra("cameraid"));
			app.exec("back");
		}
		app.exec("back");
	}

	@Test
	public void eachScreenShowsTheValuesOfItsCamera() throws Exception {
		local.cameras(HALL);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		signIn("alice");
		online("CAMA100001QWERT");
		settingsOf(0);
		// screen() waits until all these texts show, so values that arrive from the camera after
		// the screen opens are covered.
		String wifi = screen("setting_wifi", "Wi-Fi\n  On\n", "Network\n  HomeNet\n", "Channel\n  6\n",
				"Security\n  WPA2-PSK AES\n", "Networks nearby\n", "HomeNet\n  WPA2-PSK AES, signal 82%\n",
				"Cafe\n  None, signal 35%\n");
		// The title joins camera name and screen name, and the wpa_psk from HALL must not appear.
		assertTrue(wifi, wifi.contains("Hall · Wi-Fi") && !wifi.contains("homenet-key"));
		String users = screen("setting_user", "Visitor\n  guest\n", "Operator\n", "Administrator\n  admin\n");
		// The visitor's pwd1 and the administrator's password stay hidden; only the user names
		// show.
		assertFalse(users, users.contains("guest1") || users.contains("888888"));
		screen("setting_alarm", "Alarm sound\n  Off\n", "Motion detection\n  On\n", "Motion sensitivity\n  5\n",
				"Input alarm\n  Off\n", "Mail on alarm\n  On\n", "Record on alarm\n  Off\n", "Upload interval (s)\n  30\n");
		String mail = screen("setting_mail", "Server\n  smtp.example.com\n", "Port\n  25\n", "User\n  hall@example.com\n",
				"SSL\n  Off\n", "Receivers\n  owner@example.com, guard@example.com\n");
		assertFalse(mail, mail.contains("mailpwd"));
		screen("setting_ftp", "Server\n  ftp.example.com\n", "Port\n  21\n", "Folder\n  /hall\n", "Passive mode\n  On\n");
		// the camera's clock in its zone, 3.5 hours west of UTC
		String date = screen("setting_date", "Time zone\n  GMT-03:30\n", "Network time\n  On\n",
				"Time server\n  pool.ntp.org\n");
		// (?s) lets .* cross line breaks; only the format is checked, since the camera clock is
		// live.
		assertTrue(date, date.matches("(?s).*Camera time\n  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
		// Sizes show in MB as sent; cover_enable 1 reads On and timer 15 is the recording length
		// in minutes.
		screen("setting_sdcard", "SD card\n  SD card inserted\n", "Total (MB)\n  7580\n", "Free (MB)\n  3120\n",
				"Overwrite when full\n  On\n", "Recording length (min)\n  15\n", "Scheduled recording\n  Off\n");
		screen("setting_other", "Firmware version\n  48.1.30.59\n", "Camera app version\n  1.0.2\n", "Maker ID\n  oem\n");
	}

	@Test
	public void aCameraWithoutCardOrNetworksShowsNoneAndOneNotOnlineOpensNoScreen() throws Exception {
		// The first replace removes the card; the second leaves wifi_scan as {}, so the Wi-Fi
		// screen has no nearby section.
		local.cameras(HALL.replace("'sdcard_status':1", "'sdcard_status':0").replace("'HomeNet':{'security':4,'dbm0':82},'Cafe':{'security':0,'dbm0':35}", ""),
				GARAGE_OFF);
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100003ZXCVB/Garage/888888");
		signIn("alice");
		online("CAMA100001QWERT");
		settingsOf(0);
		String wifi = screen("setting_wifi", "Network\n  HomeNet\n");
		assertFalse(wifi, wifi.contains("Networks nearby"));
		screen("setting_sdcard", "SD card\n  No SD card\n");
		// Two backs leave the settings and the camera list, so settingsOf can start again from the
		// tab.
		app.exec("back");
		app.exec("back");
		settingsOf(1);
		// For the offline Garage, each entry is refused in place: the settings stay on top and the
		// returned screen names the reason.
		for (String entry : new String[] { "setting_wifi", "setting_sdcard", "setting_other" }) {
			String refused = app.exec("tap " + entry);
			assertEquals(SettingActivity.class, app.top().getClass());
			assertTrue(refused, refused.contains("Camera offline"));
		}
	}

	@Test
	public void aClosedVersionsScreenLeavesTheCamerasStatusToTheFirmwareCheck() throws Exception {
		local.cameras(HALL);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		signIn("alice");
		online("CAMA100001QWERT");
		settingsOf(0);
		screen("setting_other", "Firmware version\n  48.1.30.59\n");
		app.exec("back");
		app.exec("back");
		// the status the list's check asks for goes to the list, not to the closed screen
		app.exec("tap main_layout_vid");
		// until repeats the wait command until the text appears, so the test passes only if the
		// check's answer reached the list.
		app.until("wait 100", "New camera firmware is available");
	}

	@Test
	public void theListOfCamerasToSetShowsEachWithItsStatusAndDeletingOneTakesItOff() throws Exception {
		local.cameras(HALL, GARAGE_OFF);
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100003ZXCVB/Garage/888888");
		signIn("alice");
		online("CAMA100001QWERT");
		// Polls up to 30 times at 100 ms until Garage's status is 6, the value the settings later
		// receive as pppp_status.
		for (int i = 0; i < 30 && !Integer.valueOf(6).equals(ConstantDividerDao.statusLists.get("CAMA100003ZXCVB")); i++) {
			app.exec("wait 100");
		}
		app.exec("tap main_layout_about");
		String list = app.exec("tap more_camera_setting");
		assertTrue(list, list.contains("camera_title: Choose a camera to set up"));
		// Each row shows its camera's status: Hall online and Garage offline.
		assertTrue(list, list.contains("Hall\n  Online\n") && list.contains("Garage\n  Camera offline\n"));
		app.exec("pick camera_listview 1");
		assertEquals(SettingActivity.class, app.top().getClass());
		Intent started = app.top().getIntent();
		assertEquals("CAMA100003ZXCVB", started.getStringExtra("cameraid"));
		// selectPosition is the tapped row's index in the list.
		assertEquals(1, started.getIntExtra("selectPosition", -1));
		assertEquals("6", started.getStringExtra("pppp_status"));
		app.exec("tap setting_delete");
		// android:button1 is the dialog's positive button, which confirms the deletion.
		app.exec("tap android:button1");
		// The settings close asynchronously after the delete, so the test polls until they are
		// gone.
		for (int i = 0; i < 30 && app.top() instanceof SettingActivity; i++) app.exec("wait 100");
		assertEquals(MoreSettingListViewActivity.class, app.top().getClass());
		String after = app.screen();
		assertTrue(after, after.contains("Hall\n  Online\n") && !after.contains("Garage"));
		// a fling to the right closes the list
		app.exec("swipe camera_listview 0.1,0.3 0.9,0.3");
		assertEquals(MainActivity.class, app.top().getClass());
	}

	@Test
	public void anOlderFirmwareIsUpgradedAndTheCameraComesBackWithTheNewVersion() throws Exception {
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100002ASDFG/Garden/garden1");
		signIn("alice");
		online("CAMA100001QWERT", "CAMA100002ASDFG");
		app.exec("tap main_layout_vid");
		app.until("wait 100", "New camera firmware is available");
		String rows = app.exec("tap tv_firmware_upgread_tip1");
		assertEquals(OneUpgradeFirmwareActivity.class, app.top().getClass());
		assertTrue(rows, rows.contains("tv_upgrade_name: Hall") && !rows.contains("Garden"));
		assertTrue(rows, rows.contains("Latest version: 48.1.64.70") && rows.contains("Current version: 48.1.30.59"));
		// The check's id is kept in the preference named after the account, and the stored rows
		// are keyed by it.
		long check = MySharedPreferenceUtil.getLong(ctx, "alice", 0);
		assertEquals(1, upgradeRows(check));
		String upgrading = app.exec("tap btn_upgrade");
		assertTrue(upgrading, upgrading.contains("btn_upgrade: Upgrading…"));
		// the camera restarts with the new image: the row is done, the screen closes, the tip goes
		for (int i = 0; i < 100 && app.top() instanceof OneUpgradeFirmwareActivity; i++) app.exec("wait 100");
		assertEquals(MainActivity.class, app.top().getClass());
		assertFalse(app.screen(), app.screen().contains("New camera firmware is available"));
		// The finished camera's row is removed from the stored rows of that check.
		assertEquals(0, upgradeRows(check));
		settingsOf(0);
		// The settings now read the version the camera reports after the restart.
		screen("setting_other", "Firmware version\n  48.1.64.70\n");
	}

	@Test
	public void aFinishedRowShowsDoneAndTheRowThatTakesItsPlaceCanBeUpgraded() throws Exception {
		long check = twoCamerasOfferedAnUpgrade();
		app.exec("tap tv_firmware_upgread_tip1");
		app.exec("tap btn_upgrade");
		// the camera is back: its row shows it done while the screen keeps answering, then goes
		app.until("wait 100", "btn_upgrade: Done");
		// Splitting on the row label gives one piece more than there are rows: two rows give 3
		// pieces. The loop waits until only one row is left.
		for (int i = 0; i < 100 && app.screen().split("tv_upgrade_name: ").length > 2; i++) app.exec("wait 100");
		String next = app.exec("tap btn_upgrade");
		// A length of 2 means one row, and the tap started its upgrade.
		assertTrue(next, next.split("tv_upgrade_name: ").length == 2 && next.contains("btn_upgrade: Upgrading…"));
		for (int i = 0; i < 100 && app.top() instanceof OneUpgradeFirmwareActivity; i++) app.exec("wait 100");
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(0, upgradeRows(check));
	}

	@Test
	public void anIgnoredUpgradeLeavesTheListAndBackKeepsTheOthersOffered() throws Exception {
		long check = twoCamerasOfferedAnUpgrade();
		String rows = app.exec("tap tv_firmware_upgread_tip1");
		assertTrue(rows, rows.contains("tv_upgrade_name: Hall") && rows.contains("tv_upgrade_name: Garden"));
		// Ignoring a row removes it from the stored rows, so two become one.
		String one = app.exec("tap tv_upgrade_hulue");
		assertEquals(1, upgradeRows(check));
		app.exec("back");
		String list = app.screen();
		assertEquals(MainActivity.class, app.top().getClass());
		assertTrue(list, list.contains("New camera firmware is available"));
		String again = app.exec("tap tv_firmware_upgread_tip1");
		// Both screens go into the message, and exactly one row must be left.
		assertTrue(one + again, again.contains("tv_upgrade_name: ") && again.split("tv_upgrade_name: ").length == 2);
		// the last ignored: the screen closes and the tip goes
		app.exec("tap tv_upgrade_hulue");
		assertEquals(MainActivity.class, app.top().getClass());
		assertFalse(app.screen(), app.screen().contains("New camera firmware is available"));
		assertEquals(0, upgradeRows(check));
	}

	@Test
	public void anUpgradeLeftUndoneStaysOfferedWhenItsCameraConnectsAgain() throws Exception {
		local.cameras(HALL);
		local.account("alice", "CAMA100001QWERT/Hall/888888");
		signIn("alice");
		online("CAMA100001QWERT");
		app.exec("tap main_layout_vid");
		app.until("wait 100", "New camera firmware is available");
		long check = MySharedPreferenceUtil.getLong(ctx, "alice", 0);
		app.exec("tap tv_firmware_upgread_tip1");
		// Leaves the upgrade screen without upgrading, so Hall's row stays stored.
		app.exec("back");
		// saved while online, the camera gets a new session: it is online again, not upgraded
		settingsOf(0);
		// Saving restarts the camera's session; 4 s lets it reconnect before the list is checked.
		app.exec("tap setting_save");
		app.exec("wait 4000");
		app.exec("back");
		String list = app.exec("tap main_layout_vid");
		assertTrue(list, list.contains("New camera firmware is available"));
		// The reconnect is not taken as a finished upgrade, so the row stays.
		assertEquals(1, upgradeRows(check));
	}

	@Test
	public void theNewestImageOrALineTheServerHasNoImageOfOffersNoUpgrade() throws Exception {
		// Garden already runs the newest image, and Hall is moved to a line the test expects the
		// server to have no image of.
		local.cameras(GARDEN, HALL.replace("48.1.30.59", "52.7.1.3"));
		local.account("alice", "CAMA100002ASDFG/Garden/garden1", "CAMA100001QWERT/Hall/888888");
		signIn("alice");
		online("CAMA100001QWERT", "CAMA100002ASDFG");
		app.exec("tap main_layout_vid");
		Thread.sleep(1500); // the check starts a second after the list opens
		app.exec("wait 500");
		assertFalse(app.screen(), app.screen().contains("New camera firmware is available"));
		// No row was stored for the check either.
		assertEquals(0, upgradeRows(MySharedPreferenceUtil.getLong(ctx, "alice", 0)));
	}

	@Test
	public void eachFirmwareLookupSendsThePhonesLanguage() throws Exception {
		// Synchronized because the server's handler adds to it while the test thread reads its
		// size.
		final List<String> languages = Collections.synchronizedList(new ArrayList<String>());
		// Replaces the server's firmware API for this test; each lookup records its third
		// parameter, the language, or "(none)" if there is none.
		local.server.register("firmware", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				languages.add(p.length > 2 ? p[2] : "(none)");
				return new JSONObject().put("ret", 2).put("errcode", 2);
			}
		});
		local.cameras(HALL, GARDEN);
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100002ASDFG/Garden/garden1");
		signIn("alice");
		online("CAMA100001QWERT", "CAMA100002ASDFG");
		app.exec("tap main_layout_vid");
		// Two cameras mean two lookups; the test polls up to 50 times at 100 ms for both.
		for (int i = 0; i < 50 && languages.size() < 2; i++) app.exec("wait 100");
		assertEquals(Arrays.asList("en", "en"), languages);
	}

	@Test
	public void theDataUsageScreenShowsTheMonthsAndTheCurrentTotals() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		// as the live view adds each session's megabytes
		SharedFlowData.setSharedPreferencewifiFlowData(12.5f, ctx);
		SharedFlowData.setSharedPreference3gFlowData(0.25f, ctx);
		// 2048 MB / 1024 = 2, which shows as 2.00GB.
		SharedFlowData.setSharedPreferencewifiMonthFlowData(2048f, ctx);
		// 3145728 MB / 1024 / 1024 = 3, which shows as 3.00T.
		SharedFlowData.setSharedPreference3gMonthFlowData(3145728f, ctx);
		// The stored month matches this month, so the month totals are kept as they are.
		SharedFlowData.setSharedPreferenceMonthDateData(month(), ctx);
		signIn("alice");
		app.exec("tap main_layout_about");
		String usage = app.exec("tap more_flow");
		assertEquals(CameraFlowCount.class, app.top().getClass());
		assertTrue(usage, usage.contains("current_wifi: 12.50MB") && usage.contains("current_3g: 0.25MB")
				&& usage.contains("month_wifi: 2.00GB") && usage.contains("month_3g: 3.00T"));
	}

	@Test
	public void aNewMonthStartsTheMonthsTotalsAgainAndLeavingTheAppTheCurrentOnes() throws Exception {
		local.cameras(HALL);
		local.account("alice");
		SharedFlowData.setSharedPreferencewifiFlowData(7f, ctx);
		SharedFlowData.setSharedPreferencewifiMonthFlowData(500f, ctx);
		SharedFlowData.setSharedPreference3gMonthFlowData(20f, ctx);
		// month() % 12 + 1 is always another month: in December, 12 % 12 + 1 = 1; in March it is
		// 4.
		SharedFlowData.setSharedPreferenceMonthDateData(month() % 12 + 1, ctx);
		signIn("alice");
		app.exec("tap main_layout_about");
		String usage = app.exec("tap more_flow");
		// The current total stays at 7 MB while both month totals start again from zero.
		assertTrue(usage, usage.contains("current_wifi: 7.00MB") && usage.contains("month_wifi: 0.00MB")
				&& usage.contains("month_3g: 0.00MB"));
		// Opening the screen stores this month, so the next visit keeps the totals.
		assertEquals(month(), SharedFlowData.getSharedPreferenceMonthDateData(ctx));
		// Stopping the app sets the current total back to zero.
		app.stop();
		assertEquals(0f, SharedFlowData.getSharedPreferencewifiFlowData(ctx), 0f);
	}

	@Test
	public void theAppOffersTheNewerVersionOfTheServersUpdateFile() throws Exception {
		update("1.1");
		savedAccount("alice1");
		app.start();
		// The offer names both versions, 1.0 and 1.1.
		String offer = app.until("wait 100", "new version: 1.1");
		assertTrue(offer, offer.contains("Software update") && offer.contains("Current version: 1.0"));
		// android:button2 is the dialog's negative button; it closes the offer without updating.
		String later = app.exec("tap android:button2");
		assertFalse(later, later.contains("new version"));
	}

	@Test
	public void theSameVersionIsNotOffered() throws Exception {
		notOffered("1.0");
	}

	@Test
	public void anOlderVersionIsNotOfferedThoughItHasMoreNumbers() throws Exception {
		notOffered("0.9.9");
	}

	/** The app starts with this version in the server's update file: no update is offered. */
	private void notOffered(String ver) throws Exception {
		update(ver);
		savedAccount("alice1");
		app.start();
		for (int i = 0; i < 50 && !(app.top() instanceof MainActivity); i++) app.exec("wait 100");
		app.exec("wait 1500");
		assertFalse(app.screen(), app.screen().contains("Software update"));
	}

	@After
	public void endTheApp() {
		app.stop();
		System.clearProperty("update");
	}

	/** The update file of the local server: this version, a package on the server. */
	private void update(String ver) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<Eye4><ver>" + ver + "</ver><downloadurl>/QWCJS.apk</downloadurl></Eye4>")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("update", f.getPath());
	}

	/** An account the app signs in with at its start, as a sign-in before saved it. */
	private void savedAccount(String name) throws Exception {
		local.server.store.section("accounts").put(name, new JSONObject().put("name", name).put("pwd", "secret1")
				.put("ispwdtry", "1").put("email", "").put("realname", "").put("tel", "").put("addr", "")
				.put("imagehead", "").put("loginnum", 0));
		ctx.getSharedPreferences("login_type", 0).edit().putString("login_type", "vstarcam").commit();
		ctx.getSharedPreferences("userinfo", 0).edit().putString("username", name).putString("userpwd", "secret1").commit();
	}

	/** This month, 1 to 12, as MainActivity keeps it. */
	private static int month() {
		Time t = new Time();
		t.setToNow();
		return t.month + 1;
	}

	/** The stored upgrade rows of the check with that id. */
	/** Hall and Garden (on old firmware) online; the List tab offers both an upgrade. The check's id. */
	private long twoCamerasOfferedAnUpgrade() throws Exception {
		local.cameras(HALL, GARDEN.replace("48.1.64.70", "48.1.30.59"));
		local.account("alice", "CAMA100001QWERT/Hall/888888", "CAMA100002ASDFG/Garden/garden1");
		signIn("alice");
		online("CAMA100001QWERT", "CAMA100002ASDFG");
		app.exec("tap main_layout_vid");
		app.until("wait 100", "New camera firmware is available");
		long check = MySharedPreferenceUtil.getLong(ctx, "alice", 0);
		for (int i = 0; i < 30 && upgradeRows(check) < 2; i++) app.exec("wait 100");
		return check;
	}

	/**
	 * Counts the rows still needing an upgrade for that check id; it opens and closes its own
	 * database connection so it does not hold the app's database.
	 */
	private int upgradeRows(long checkid) {
		DatabaseUtil db = new DatabaseUtil(ctx);
		db.open();
		Cursor c = db.queryNeedUpgrade(checkid);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** Opens the settings of the camera in that row of More's camera list. */
	private void settingsOf(int row) {
		app.exec("tap main_layout_about");
		app.exec("tap more_camera_setting");
		app.exec("pick camera_listview " + row);
		assertEquals(SettingActivity.class, app.top().getClass());
	}

	/** Opens a screen from the settings' menu until it shows the texts; the screen, after going back. */
	private String screen(String entry, String... texts) {
		app.exec("tap " + entry);
		String screen = app.until("wait 100", texts);
		app.exec("back");
		return screen;
	}

	/** Lets the app run until each of these cameras is online. */
	private void online(String... dids) {
		for (int i = 0; i < 50; i++) {
			boolean all = true;
			for (String did : dids) all &= Integer.valueOf(2).equals(ConstantDividerDao.statusLists.get(did));
			if (all) return;
			app.exec("wait 100");
		}
		throw new AssertionError("not online: " + ConstantDividerDao.statusLists);
	}

	/** Sign-in as LoginByVstarcam leaves it, then MainActivity with the extras it passes. */
	private String signIn(String user) {
		ConstantDividerDao.statusLists.clear();
		return local.signIn(app, user);
	}

}
