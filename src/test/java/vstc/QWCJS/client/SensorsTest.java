package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import object.p2pipcam.data.LocalCameraData;

/** Sensors, alarms, the door bell and push messages (the camera stand-in raises a camera's events when asked). */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

	/**
	 * PORCH and SHED are the ids of the two sensor hubs (HUB, HUB2); HALL is the id of PLAIN, a
	 * camera with no sensors.
	 */
	private static final String PORCH = "CAMA100004SENSR", SHED = "CAMA100005SENSR", HALL = "CAMA100001QWERT";
	/**
	 * The hub's three sensors have types 1, 2 and 7. The hub page lists them under Door sensor,
	 * Infrared sensor and Remote control, as the assertions below show. In the "lowbat" and
	 * "sensor" commands a sensor is named by its id.
	 */
	private static final String HUB = "{'id':'" + PORCH + "','name':'Porch','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','params':{'status':{'upnp_status':'65536'},'factory_param':{'support_pigeon_push':'2'}},"
			+ "'sensors':[{'id':1,'code':[11,22,33],'type':1,'name':'Front door'},"
			+ "{'id':2,'code':[44,55,66],'type':2,'name':'Hallway'},{'id':3,'code':[77,88,99],'type':7,'name':'Key fob'}]}";
	/**
	 * A second hub with one type-1 sensor lets the hub page's door count add up across cameras: 1
	 * + 1 gives the 2 checked in theHubShowsTheSensorsOfEachCameraByType.
	 */
	private static final String HUB2 = "{'id':'" + SHED + "','name':'Shed','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','params':{'status':{'upnp_status':'65536'},'factory_param':{'support_pigeon_push':'2'}},"
			+ "'sensors':[{'id':1,'code':[12,23,34],'type':1,'name':'Shed door'}]}";
	/**
	 * No "sensors" list and a different upnp_status from the hubs; the add-sensor screen refuses
	 * this camera.
	 */
	private static final String PLAIN = "{'id':'" + HALL + "','name':'Hall','user':'admin','password':'888888',"
			+ "'firmware':'48.1.30.59','params':{'status':{'upnp_status':'0'}}}";
	/**
	 * Stored as "ringtone_path" before the alarm test signs in; ringtone() finds the player whose
	 * data source is this URI.
	 */
	private static final String RINGTONE = "content://media/internal/audio/media/7";
	/**
	 * A push payload for PORCH, shown as "Porch: Sensor alarm" with its formatted time. The push
	 * test blanks "rea" to build a message whose action is not a number.
	 */
	private static final String ALARM_PUSH = "{\"type\":\"1\",\"stype\":\"1\",\"rea\":\"1\",\"cnum\":\"1\",\"uid\":\""
			+ PORCH + "\",\"date\":\"202405011230\"}";

	@Rule
	public LocalServer local = new LocalServer();

	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void soundsPlay() {
		// Every player the app creates is recorded, including the ringtone and the sensor alarm
		// sound. withPushSwitchedOff relies on this list staying empty.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void theHubShowsTheSensorsOfEachCameraByType() throws Exception {
		local.cameras(HUB, HUB2);
		local.account("alice", PORCH + "/Porch/888888", SHED + "/Shed/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door", "Shed door");
		String hub = hubSensors();
		assertTrue(hub, hub.contains("sensor_name: Door sensor\n  sensor_desc: Raises an alarm when a door or window opens\n"
				+ "  sensor_number: 已经添加了: 2 个"));
		assertTrue(hub, hub.contains("sensor_name: Remote control\n  sensor_desc: Arms and disarms the camera and raises an SOS alarm\n"
				+ "  sensor_number: 已经添加了: 1 个"));
		// On the hub page, sensor_list row 1 is the door sensors, row 0 the remote controls and
		// row 2 the infrared sensors.
		String doors = app.exec("pick sensor_list 1");
		assertEquals(DeviceControlSensorListActivity.class, app.top().getClass());
		assertTrue(doors, doors.contains("sensor_name: Front door") && doors.contains("sensor_name: Shed door"));
		// Hallway is type 2, so it must not appear among the door sensors.
		assertFalse(doors, doors.contains("Hallway"));
	}

	@Test
	public void oneCamerasSensorsAreRenamedDescribedAndDeleted() throws Exception {
		local.cameras(HUB, HUB2);
		local.account("alice", PORCH + "/Porch/888888", SHED + "/Shed/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door", "Shed door");
		hubSensors();
		app.exec("tap add_sensor");
		assertEquals(DeviceStartCodeChoiceCameraActivity.class, app.top().getClass());
		// The row is looked up by camera id, because the list order follows LocalCameraData, not
		// the order the cameras were written.
		String list = app.exec("pick camera_list " + row(SHED));
		assertEquals(SensorListActivity.class, app.top().getClass());
		assertTrue(list, list.contains("sensor_name: Shed door"));
		app.exec("tap sensor_name");
		app.exec("type et_sensor Garden gate");
		app.exec("tap ok");
		app.exec("tap sensor_desc");
		app.exec("type et_sensor By the shed");
		app.exec("tap ok");
		app.exec("back");
		// read again from the camera, with the description the phone keeps
		list = app.exec("pick camera_list " + row(SHED));
		assertTrue(list, list.contains("sensor_name: Garden gate\n  sensor_desc: By the shed"));
		// Deleting returns the list at once, already without the sensor.
		list = app.exec("tap delete_sensor");
		assertTrue(list, list.contains("No sensor yet"));
		app.exec("back");
		list = app.exec("pick camera_list " + row(SHED));
		assertTrue(list, list.contains("No sensor yet") && !list.contains("Garden gate"));
	}

	@Test
	public void aNewSensorOfTheChosenTypeIsPaired() throws Exception {
		local.cameras(HUB);
		local.account("alice", PORCH + "/Porch/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door");
		hubSensors();
		String paired = app.exec("tap add_sensor"); // the remote controls' row; the one camera that takes sensors
		assertEquals(CameraAndNVSControlActivity.class, app.top().getClass());
		assertTrue(paired, paired.contains("(toast) Sensor paired"));
		// Pairing adds one remote to the hub's count: the Key fob plus the new one gives 2.
		String hub = hubSensors();
		assertTrue(hub, hub.contains("sensor_name: Remote control\n  sensor_desc: Arms and disarms the camera and raises an SOS alarm\n"
				+ "  sensor_number: 已经添加了: 2 个"));
		String remotes = app.exec("pick sensor_list 0");
		// The new remote is listed next to the Key fob under a name the app gives it.
		assertTrue(remotes, remotes.contains("sensor_name: Key fob") && remotes.contains("sensor_name: 遥控"));
	}

	@Test
	public void theGridsSensorRowArmsDisarmsAndGivesTheLowBatteryNotice() throws Exception {
		local.cameras(HUB);
		local.account("alice", PORCH + "/Porch/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door");
		// The row toggles arming: this first tap arms, and the tap after the alarm disarms.
		app.exec("tap sensor_open_layout");
		app.until("wait 100", "sensor_status: Armed");
		app.exec("camera " + PORCH + " sensor 2"); // the camera is armed: the infrared sensor raises its alarm
		app.until("wait 100", "sensor_alarm_name");
		app.exec("tap sensor_open_layout");
		app.until("wait 100", "sensor_status: Disarmed");

		// "lowbat 1" reports sensor id 1 (Front door). The notice joins the sensor's name and its
		// type name with "_".
		app.exec("camera " + PORCH + " lowbat 1");
		app.until("wait 100", "sensor_lowbat_name");
		String notice = app.exec("tap sensor_lowbat_layout");
		assertTrue(notice, notice.contains("Front door_Door sensor: the battery is low, please replace it."));
		// android:button1 is the dialog's positive button; closing the notice also removes the
		// low-battery row from the grid.
		String grid = app.exec("tap android:button1");
		assertFalse(grid, grid.contains("sensor_lowbat_name"));
	}

	@Test
	public void aCameraAlarmRingsNotifiesAndPopsUpWithItsWatchButton() throws Exception {
		local.cameras(PLAIN);
		local.account("alice", HALL + "/Hall/888888");
		ctx.getSharedPreferences("setting_data", 0).edit().putString("ringtone_path", RINGTONE).commit();
		// A connected Wi-Fi network is set as active before sign-in, so the alarm arrives with the
		// phone online.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		local.signIn(app, "alice");
		online(HALL);
		// the pop-up's time is on the 24-hour clock: the phone's clock shows 14 o'clock
		TimeZone zone = TimeZone.getDefault();
		// The offset is 14 minus the current UTC hour, so the local hour becomes 14. At 09 UTC
		// this gives "GMT+05:00"; at 20 UTC it gives "GMT-06:00" (%+03d gives a sign and two
		// digits).
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00",
				14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		// The expected hour is formatted under the shifted zone. The default zone is put back
		// right after the alarm so later code sees the original one.
		String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
		String popup = app.exec("camera " + HALL + " alarm 1");
		TimeZone.setDefault(zone);
		assertTrue(popup, popup.contains("tv_localalarm_dz: Motion alarm\n  iv_localalarm_ln: Hall\n  iv_localalarm_sj: " + HALL));
		// Only the date and hour are compared, so a minute passing between the alarm and this
		// check does not fail the test.
		assertTrue(popup, popup.contains("tv_localalarm_uid: Alarm time: " + hour + ":"));

		Notification alarm = notifications().get(0);
		// The notification's RemoteViews are inflated into a throwaway FrameLayout to read its two
		// texts and click its stop button.
		View shown = alarm.contentView.apply(ctx, new FrameLayout(ctx));
		assertEquals("Hall", ((TextView) shown.findViewById(R.id.no_title)).getText().toString());
		assertEquals("Motion alarm", ((TextView) shown.findViewById(R.id.no_content)).getText().toString());
		MediaPlayer ring = ringtone();
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// The ringtone plays looped and the phone vibrates until the notification's stop button is
		// clicked.
		assertTrue(ring.isPlaying() && ring.isLooping() && shadowOf(vibrator).isVibrating());
		shown.findViewById(R.id.stopCurrentAlert).performClick();
		// Gives the click's work time to run; the player must then be released (END) and the
		// vibrator stopped.
		app.exec("wait 10");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
		assertFalse(shadowOf(vibrator).isVibrating());

		app.exec("tap rl_localalarm_watch");
		assertEquals(CameraPlayActivity.class, app.top().getClass());
		// The pop-up's watch button opens playback for the alarming camera, passed as the
		// "cameraid" extra.
		assertEquals(HALL, app.top().getIntent().getStringExtra("cameraid"));
	}

	@Test
	public void theAlarmLogsOfAPlainCameraAndOfASensorHub() throws Exception {
		local.cameras(PLAIN, HUB);
		local.account("alice", HALL + "/Hall/888888", PORCH + "/Porch/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door");
		online(HALL);
		// Alarm 2 is logged as "Input alarm"; alarm 1 in the other tests is "Motion alarm".
		app.exec("camera " + HALL + " alarm 2");
		app.exec("back"); // the pop-up
		// Sending the notification's content intent must open the camera's alarm log.
		notifications().get(0).contentIntent.send();
		String log = app.exec("wait 10");
		assertEquals(AlarmLogActivity.class, app.top().getClass());
		assertTrue(log, log.contains("camera_title: Hall") && log.contains("Input alarm"));
		app.exec("back");
		app.exec("tap main_layout_vid");
		// The video tab's camera list opens the same alarm log for the picked camera.
		log = app.exec("pick camera_listview " + row(HALL));
		assertEquals(AlarmLogActivity.class, app.top().getClass());
		assertTrue(log, log.contains("Input alarm"));
		app.exec("back");

		app.exec("tap main_layout_vidicon");
		app.exec("tap sensor_open_layout");
		// Arming is needed first: the sensor alarm below only shows while the camera is armed.
		app.until("wait 100", "sensor_status: Armed");
		app.exec("camera " + PORCH + " sensor 1");
		app.until("wait 100", "sensor_alarm_name");
		String grid = app.exec("wait 30000"); // the alarm's sound loops on meanwhile
		assertTrue(grid, grid.contains("sensor_alarm_name") && playing());
		log = app.exec("tap sensor_alarm_layout");
		assertFalse(playing()); // the grid stops the sound as it pauses
		assertEquals(SensorAlrmLogActivity.class, app.top().getClass());
		assertTrue(log, log.contains("tv_alarminfo_dz: Sensor alarm\n  iv_alarminfo_ln: Front door"));
		assertTrue(log, log.contains("tv_alarminfo_dz: Armed\n  iv_alarminfo_ln: Porch"));
		// the camera's snapshot of the alarm is kept
		File pictures = new File(Environment.getExternalStorageDirectory(), "eye4/sensoralrm_pic");
		// The hub's picture of the alarm is saved in this directory under a name ending with the
		// camera id and ".jpg".
		assertTrue(pictures.list()[0].endsWith(PORCH + ".jpg"));
		grid = app.exec("back");
		// Coming back from the log clears the alarm row from the grid.
		assertFalse(grid, grid.contains("sensor_alarm_name"));
	}

	@Test
	public void aDoorBellRingShowsItsPicture() throws Exception {
		local.cameras(HUB);
		local.account("alice", PORCH + "/Porch/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door");
		String shown = app.exec("camera " + PORCH + " ring");
		assertEquals(ShowDoorBellPicture.class, app.top().getClass());
		Intent ring = app.top().getIntent();
		// The "path" extra must name a non-empty file, and the screen shows the "time" extra as it
		// was passed.
		assertTrue(new File(ring.getStringExtra("path")).length() > 0);
		assertTrue(shown, shown.contains("doorbell_time: " + ring.getStringExtra("time")));
		assertNotNull(((ImageView) app.top().findViewById(R.id.doorbell_picture)).getDrawable());
	}

	@Test
	public void aPushMessageNotifiesAndOpensTheAppAsItRuns() throws Exception {
		local.cameras(HUB);
		local.account("alice", PORCH + "/Porch/888888");
		local.signIn(app, "alice");
		online(PORCH);
		// a message whose action is not a number shows nothing, and the app goes on
		app.exec("push alice Porch " + ALARM_PUSH.replace("\"rea\":\"1\"", "\"rea\":\"\""));
		assertTrue(notifications().isEmpty());
		String shown = app.exec("push alice Porch " + ALARM_PUSH);
		// The push is shown as a notification with the camera's name, the alarm type and the
		// formatted time.
		assertTrue(shown, shown.contains("(notification) Porch: Sensor alarm 2024-05-01 12:30"));
		Notification push = notifications().get(0);
		// While the app runs, the push opens MainActivity; once the app is stopped (below), the
		// same push opens StartActivity instead.
		assertEquals(MainActivity.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
		app.stop();
		app.exec("push alice Porch " + ALARM_PUSH);
		push = notifications().get(0);
		assertEquals(StartActivity.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withPushSwitchedOffAlarmsAreOnlyLoggedAndNoMessageArrives() throws Exception {
		local.cameras(PLAIN, HUB);
		local.account("alice", HALL + "/Hall/888888", PORCH + "/Porch/888888");
		// Push is switched off before sign-in. Alarms must then still be logged, but give no
		// pop-up, no notification and no sound.
		ctx.getSharedPreferences("startPush", 0).edit().putBoolean("open", false).commit();
		local.signIn(app, "alice");
		sensorsListed("Front door");
		online(HALL);
		app.exec("camera " + HALL + " alarm 1");
		app.exec("camera " + PORCH + " lowbat 1");
		// Waiting for the low-battery row shows both events were handled before checking that no
		// alarm pop-up appeared.
		String grid = app.until("wait 100", "sensor_lowbat_name");
		assertFalse(grid, grid.contains("tv_localalarm_dz"));
		app.exec("push alice Porch " + ALARM_PUSH);
		assertTrue(notifications().isEmpty());
		assertTrue(players.isEmpty()); // no ringtone
		app.exec("tap main_layout_vid");
		String log = app.exec("pick camera_listview " + row(HALL));
		assertTrue(log, log.contains("Motion alarm"));
	}

	@Test
	public void editsInTheHubsSensorListReachTheCameraAndThePhone() throws Exception {
		local.cameras(HUB);
		local.account("alice", PORCH + "/Porch/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door");
		hubSensors();
		app.exec("pick sensor_list 1");
		app.exec("tap sensor_name");
		app.exec("type et_sensor Main door");
		app.exec("tap ok");
		app.exec("tap sensor_desc");
		app.exec("type et_sensor Blue");
		app.exec("tap ok");
		app.exec("back");
		app.exec("pick sensor_list 2");
		app.exec("tap delete_sensor");
		String hub = hubSensors();
		// Deleting sensor id 2, the hub's only infrared sensor, leaves that row with no sensors.
		assertTrue(hub, hub.contains("sensor_name: Infrared sensor\n  sensor_desc: Raises an alarm when someone moves in its range\n"
				+ "  sensor_number: 还没有添加哦"));
		String doors = app.exec("pick sensor_list 1");
		// The new name and description are read back from the door list.
		assertTrue(doors, doors.contains("sensor_name: Main door\n  sensor_desc: Blue"));
		app.exec("back");
		app.exec("back");
		// the camera names the renamed sensor in its messages and no longer has the deleted one
		app.exec("tap main_layout_vidicon");
		// "lowbat 2" targets the deleted sensor, so no notice may appear within 500 ms.
		app.exec("camera " + PORCH + " lowbat 2");
		assertFalse(app.exec("wait 500").contains("sensor_lowbat_name"));
		app.exec("camera " + PORCH + " lowbat 1");
		app.until("wait 100", "sensor_lowbat_name");
		String notice = app.exec("tap sensor_lowbat_layout");
		// The notice uses the new name, showing the rename reached the camera.
		assertTrue(notice, notice.contains("Main door_Door sensor: the battery is low"));
	}

	@Test
	public void theHubShowsOnlyTheSensorsOfTheCamerasListed() throws Exception {
		local.cameras(HUB, HUB2);
		local.account("alice", PORCH + "/Porch/888888", SHED + "/Shed/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door", "Shed door");
		// After leaving, the account is rewritten without SHED; signing in again must drop Shed
		// door from the grid and the hub's count.
		exit();
		local.account("alice", PORCH + "/Porch/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door");
		String hub = hubSensors();
		assertTrue(hub, hub.contains("sensor_name: Door sensor\n  sensor_desc: Raises an alarm when a door or window opens\n"
				+ "  sensor_number: 已经添加了: 1 个"));
	}

	@Test
	public void theCameraChosenForSensorsMustBeOnlineAndTakeSensors() throws Exception {
		local.cameras(HUB, HUB2, PLAIN);
		local.account("alice", PORCH + "/Porch/888888", SHED + "/Shed/888888", HALL + "/Hall/888888");
		local.signIn(app, "alice");
		sensorsListed("Front door", "Shed door");
		exit();
		// SHED's row gets "'online':false" inserted before its firmware; the grid then lists only
		// Porch's door sensor.
		local.cameras(HUB, HUB2.replace("'firmware'", "'online':false,'firmware'"), PLAIN);
		local.signIn(app, "alice");
		sensorsListed("Front door");
		hubSensors();
		app.exec("tap add_sensor");
		// The plain camera is refused as taking no sensors, and SHED as being offline. The chooser
		// stays on top after both.
		String refused = app.exec("pick camera_list " + row(HALL));
		assertTrue(refused, refused.contains("(toast) 此摄像机不支持添加传感器!"));
		refused = app.exec("pick camera_list " + row(SHED));
		assertTrue(refused, refused.contains("(toast) 摄像机不在线不能添加传感器!"));
		assertEquals(DeviceStartCodeChoiceCameraActivity.class, app.top().getClass());
	}

	@After
	public void endTheApp() {
		// Stops the app after each test so no activity or sound carries into the next.
		app.stop();
	}

	private void exit() {
		// Two Back presses, used before the account or cameras change and alice signs in again.
		app.exec("back");
		app.exec("back");
	}

	/** The grid shows the cameras' door sensors: the cameras are online and have listed their sensors. */
	private void sensorsListed(String... doors) {
		// Each door name becomes a "sensor_door_name: " line, and all of them are passed to
		// app.until at once.
		String[] texts = new String[doors.length];
		for (int i = 0; i < doors.length; i++) texts[i] = "sensor_door_name: " + doors[i];
		app.until("wait 100", texts);
	}

	private void online(String did) {
		// Polls up to 50 times, 100 ms apart, for status 2. It returns without failing, leaving
		// any failure to later checks.
		for (int i = 0; i < 50 && LocalCameraData.getCameraStatus(did) != 2; i++) app.exec("wait 100");
	}

	/** The sensors page of the hub (from the main screen: More, Sensors); the screen. */
	private String hubSensors() {
		while (!(app.top() instanceof MainActivity)) app.exec("back");
		// The loop above presses Back until MainActivity is on top, so these taps reach the main
		// tabs from any screen.
		app.exec("tap main_layout_about");
		app.exec("tap more_sensor");
		app.exec("tap r2");
		return app.exec("wait 1000"); // the pager settles
	}

	/** The camera's row in the lists of cameras (they follow LocalCameraData). */
	private int row(String did) {
		// A linear search over the shared list. A camera that is not listed fails the test with
		// its id instead of picking a wrong row.
		for (int i = 0; i < LocalCameraData.listItems.size(); i++) {
			if (did.equals(LocalCameraData.listItems.get(i).get("cameraid"))) return i;
		}
		throw new AssertionError(did + " not listed");
	}

	private List<Notification> notifications() {
		// Every notification posted so far; the tests read index 0 or check that the list is
		// empty.
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** True while the grid's sensor alarm sound plays. */
	private boolean playing() {
		for (MediaPlayer p : players) {
			// Matches only the sensor alarm raw resource, and only while it really plays, so the
			// ringtone player is never counted.
			if (shadowOf(p).getSourceResId() == R.raw.sensor_alarm && shadowOf(p).isReallyPlaying()) return true;
		}
		return false;
	}

	private MediaPlayer ringtone() {
		// The ringtone URI is turned into the same DataSource form the shadow keeps, so equals can
		// compare them.
		DataSource chosen = DataSource.toDataSource(ctx, Uri.parse(RINGTONE));
		for (MediaPlayer p : players) {
			if (chosen.equals(shadowOf(p).getDataSource())) return p;
		}
		throw new AssertionError("the chosen ringtone does not play");
	}

}
