package vstc.QWCJS.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.tencent.android.tpush.XGPushManager;

import vstc2.nativecaller.Sensors;

/**
 * The start: the host driver that runs the app under Robolectric the way a user does. It launches the
 * manifest's LAUNCHER activity, follows the activities and services the app starts or binds, and reads
 * commands, one a line, from the file named by -Dcommands (or standard input):
 * <pre>
 *   tap ID            tap the view with that id name (android:NAME for the system's, e.g. a dialog's button1)
 *   type ID TEXT      type TEXT into the field with that id name
 *   pick ID ROW       pick row ROW (from 0) of the list with that id name
 *   swipe ID X,Y X,Y..  drag a finger over the view through the points (fractions 0..1 of its size)
 *   back              press the back key
 *   home              press the Home key (the app goes to the background)
 *   open              come back to the app (from the launcher or the recent apps)
 *   wait MS           let MS milliseconds pass (app time and real time)
 *   camera DID EVENT [N]  the camera raises an event: alarm N (1 motion, 2 input), sensor N (sensor N's
 *                     alarm), lowbat N (sensor N's battery is low), ring (its door bell)
 *   push ACCOUNT TITLE JSON  the push service sends the account a message (its custom content JSON)
 *   answer FILE       the outside app (gallery, camera) the app last opened for a result returns the picture
 *                     in FILE; answer cancel: it is cancelled
 *   start CLASS       open that exported activity of the app, as the launcher would
 * </pre>
 * After each command it prints the current screen (activity, visible texts, new toasts and notifications)
 * and writes a PNG screenshot into -Dshots (default target/screens); a command that cannot be carried out
 * prints "! why". It calls no app method directly. The phone it plays speaks -Dlanguage (e.g. zh), has its
 * shared storage mounted, a microphone that hears silence, sounds that play, and a screen that redraws as
 * time passes and turns when an activity asks for landscape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> starts = new ArrayList<>();
	private final Set<Intent> forResult = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
	/** Started for a result by a tab's activity: that activity and the request code. */
	private final IdentityHashMap<Intent, Object[]> fromTab = new IdentityHashMap<>();
	private File shots = new File(System.getProperty("shots", "target/screens"));
	private int step;
	private Toast lastToast;
	private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private Intent outside;
	private Activity outsideFrom;
	private Bitmap display;
	/** The phone's shared storage: one folder while the app's classes live (they keep its paths in constants). */
	private static File storage;

	public AppDriver() {
		try {
			if (storage == null) storage = Files.createTempDirectory("phone-storage").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Entry for `mvn exec:java`: runs {@link #run()} under Robolectric, reading standard input or -Dcommands. */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppDriver.class);
		for (Failure f : result.getFailures()) System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** A command that cannot be carried out (no such id, view or command, bad arguments): the start says why and goes on. */
	static class Refused extends IllegalArgumentException {
		Refused(String why) {
			super(why);
		}
	}

	@Test
	public void run() throws Exception {
		String file = System.getProperty("commands");
		BufferedReader in = new BufferedReader(file == null || file.equals("-")
				? new InputStreamReader(System.in) : new FileReader(file));
		System.out.println(start());
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			System.out.println("> " + line.trim());
			try {
				System.out.println(exec(line));
			} catch (Refused e) {
				System.out.println("! " + e.getMessage());
			}
		}
	}

	/** Launches the LAUNCHER activity of the manifest and returns the screen. */
	public String start() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Launches the screen of this intent, as its starter would, and returns the screen. */
	public String start(Intent intent) {
		System.setProperty("robolectric.bindRealServices", "true");
		// a phone has been up a while: times the app gives as uptime (sendMessageAtTime) are long past
		if (SystemClock.uptimeMillis() < 600000) SystemClock.sleep(600000);
		if (System.getProperty("language") != null) RuntimeEnvironment.setQualifiers("+" + System.getProperty("language"));
		// every sound the app plays lasts a second; a looping one plays on, its next end the only one due
		// (Robolectric's player schedules that end twice at each loop, so the pending ends would double)
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			info.scheduleEventAtOffset(1000, (player, shadow) -> {
				if (shadow.getState() == ShadowMediaPlayer.State.STARTED && player.isLooping()) {
					shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
				}
			});
			return info;
		});
		// the phone's microphone hears silence, 8000 16-bit samples a second
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				LockSupport.parkNanos(sizeInBytes * 62500L);
				return sizeInBytes;
			}
		});
		launch(intent);
		settle();
		return screen();
	}

	/** Runs one command line and returns the screen after it. */
	public String exec(String line) {
		String[] w = line.trim().split("\\s+", 3);
		switch (w[0]) {
		case "tap":
			tap(view(arg(w, 1)));
			break;
		case "type": {
			View field = view(arg(w, 1));
			if (!(field instanceof TextView)) throw new Refused(w[1] + " is not a text field");
			((TextView) field).setText(w.length > 2 ? w[2] : "");
			break;
		}
		case "pick": {
			View v = view(arg(w, 1));
			int row = (int) number(arg(w, 2));
			if (!(v instanceof AdapterView) || row < 0 || row >= ((AdapterView<?>) v).getCount()) {
				throw new Refused("no row " + row + " in " + w[1]);
			}
			AdapterView<?> list = (AdapterView<?>) v;
			View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
			list.performItemClick(rowView, row, list.getItemIdAtPosition(row));
			break;
		}
		case "swipe":
			swipe(view(arg(w, 1)), arg(w, 2).trim().split("\\s+"));
			break;
		case "back":
			back();
			break;
		case "home":
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			shadowOf(Looper.getMainLooper()).idle();
			if (top() != null) stack.get(stack.size() - 1).pause().stop();
			break;
		case "open":
			if (top() != null) stack.get(stack.size() - 1).restart().start().resume();
			break;
		case "wait":
			// the time passes for the app's own threads too, as it does for a user
			long ms = (long) number(arg(w, 1));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			LockSupport.parkNanos(ms * 1000000L);
			break;
		case "camera": {
			String[] e = arg(w, 2).split("\\s+");
			int n = e.length > 1 ? (int) number(e[1]) : 0;
			boolean raised = e[0].equals("alarm") ? Sensors.alarm(w[1], n) : e[0].equals("sensor") ? Sensors.sensorAlarm(w[1], n)
					: e[0].equals("lowbat") ? Sensors.lowBattery(w[1], n) : e[0].equals("ring") && Sensors.ring(w[1]);
			if (!raised) System.out.println("(not raised: " + line.trim() + ")");
			break;
		}
		case "push": {
			String[] m = arg(w, 2).split("\\s+", 2);
			if (m.length < 2) throw new Refused("push ACCOUNT TITLE JSON");
			if (!XGPushManager.pushToAccount(RuntimeEnvironment.getApplication(), w[1], m[0], m[1])) {
				System.out.println("(not delivered: " + line.trim() + ")");
			}
			break;
		}
		case "answer":
			answer(arg(w, 1));
			break;
		case "start":
			launch(exported(arg(w, 1)));
			break;
		default:
			throw new Refused("unknown command: " + w[0]);
		}
		settle();
		return screen();
	}

	/** Runs the command until the screen shows all the texts (some seconds at most); the screen. */
	public String until(String command, String... texts) {
		return until(new String[] { command }, texts);
	}

	/** Runs the commands until the screen shows all the texts (some seconds at most); the screen. */
	public String until(String[] commands, String... texts) {
		String screen = "";
		for (int i = 0; i < 50; i++) {
			for (String c : commands) screen = exec(c);
			boolean all = true;
			for (String t : texts) all &= screen.contains(t);
			if (all) return screen;
		}
		throw new AssertionError("not shown: " + String.join(", ", texts) + "\n" + screen);
	}

	/** Ends the app as its process would end: every activity is finished and destroyed, the top first. */
	public void stop() {
		while (!stack.isEmpty()) {
			stack.get(stack.size() - 1).get().finish();
			finish(stack.size() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String arg(String[] w, int i) {
		if (w.length <= i) throw new Refused(w[0] + ": too few arguments");
		return w[i];
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Refused("not a number: " + s);
		}
	}

	/** The outside app (gallery, camera) the app opened last returns the picture in this file as its "data", or cancel. */
	private void answer(String file) {
		if (outside == null) throw new Refused("no outside app is open");
		Bitmap picture = file.equals("cancel") ? null : BitmapFactory.decodeFile(file);
		if (picture == null && !file.equals("cancel")) throw new Refused("no picture in " + file);
		shadowOf(outsideFrom).receiveResult(outside, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				picture == null ? null : new Intent().putExtra("data", picture));
		outside = null;
	}

	/** The launcher's intent for this activity of the app; refused unless the manifest exports it. */
	private static Intent exported(String activity) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app.getPackageName(), activity);
		try {
			if (!app.getPackageManager().getActivityInfo(name, 0).exported) throw new Refused(activity + " is not exported");
		} catch (PackageManager.NameNotFoundException e) {
			throw new Refused("no activity " + activity);
		}
		return new Intent(Intent.ACTION_MAIN).setComponent(name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The activity on top, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activity whose screen shows: the current tab's activity inside an ActivityGroup. */
	public Activity shown() {
		Activity a = top();
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	private void launch(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null || info.activityInfo == null
				|| !RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName)) {
			System.out.println("(outside the app: " + intent + ")");
			outside = intent;
			outsideFrom = top();
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			Activity below = top();
			if (below != null) stack.get(stack.size() - 1).pause();
			// on a device the activity gets its own copy of the intent: it goes through a parcel
			stack.add(Robolectric.buildActivity(cls, parcelled(intent)).setup());
			starts.add(intent);
			if (below != null && !below.isFinishing()) stack.get(stack.size() - 2).stop();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			copy.setExtrasClassLoader(AppDriver.class.getClassLoader());
			return copy;
		} finally {
			p.recycle();
		}
	}

	/** Lets the app run until nothing changes: follows started activities and services, pops finished ones. */
	private void settle() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			redraw();
			boolean changed = false;
			ShadowActivity shadow = top() == null ? null : shadowOf(top());
			ShadowActivity.IntentForResult r;
			while (shadow != null && (r = shadow.getNextStartedActivityForResult()) != null) {
				if (r.requestCode >= 0) forResult.add(r.intent);
				if (r.requestCode >= 0 && shown() != top()) fromTab.put(r.intent, new Object[] { shown(), r.requestCode });
			}
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				launch(next);
				changed = true;
			}
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				finishFromChild(a);
				if (a.isFinishing()) {
					finish(i);
					changed = true;
				}
			}
			if (!stack.isEmpty() && turn(stack.get(stack.size() - 1))) changed = true;
			if (changed) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 300) {
				break;
			}
			// the app's clock moves with the host's, so its delays keep their order with its own threads
			SystemClock.sleep(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The phone draws its windows as time passes: scrolls and animations that move on when drawn do. */
	private void redraw() {
		for (View root : roots()) {
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				if (display == null || display.getWidth() < root.getWidth() || display.getHeight() < root.getHeight()) {
					display = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				}
				root.draw(new Canvas(display));
			}
		}
	}

	/**
	 * The phone, held upright, turns its screen when the activity on top asks for landscape, and back when
	 * it does not (an activity below keeps the orientation it had); true when it turned.
	 */
	private static boolean turn(ActivityController<? extends Activity> c) {
		boolean land = c.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		boolean screen = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (land != screen) RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		if (land == (c.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) return land != screen;
		c.configurationChange();
		return true;
	}

	/**
	 * On a device a tab's activity that finishes finishes its ActivityGroup too (Activity.finish calls
	 * the parent's finishFromChild); Robolectric only marks the tab's activity, so this does the rest.
	 */
	private static void finishFromChild(Activity a) {
		if (a instanceof ActivityGroup && !a.isFinishing()) {
			Activity child = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
			if (child != null && child.isFinishing()) a.finishFromChild(child);
		}
	}

	private void startService(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		if (info == null || info.serviceInfo == null || bound(info.serviceInfo)) return;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(info.serviceInfo.name);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when the service already runs because the app bound it: Robolectric made it then (and lists
	 * each bind among the started services), so it is not made a second time.
	 */
	private boolean bound(android.content.pm.ServiceInfo service) {
		try {
			Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			java.lang.reflect.Field f = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
			f.setAccessible(true);
			Object real = f.get(shadow);
			java.lang.reflect.Field records = real.getClass().getDeclaredField("records");
			records.setAccessible(true);
			return ((java.util.Map<?, ?>) records.get(real)).containsKey(new ComponentName(service.packageName, service.name));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finish(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Intent started = starts.remove(i);
		Activity a = c.get();
		boolean wasTop = i == stack.size();
		if (wasTop) c.pause();
		c.stop().destroy();
		Object[] tab = fromTab.remove(started);
		if (forResult.remove(started) && i > 0) {
			ShadowActivity s = shadowOf(a);
			if (tab != null) {
				toTab(stack.get(i - 1).get(), (Activity) tab[0], (Integer) tab[1], s.getResultCode(), s.getResultIntent());
			} else {
				shadowOf(stack.get(i - 1).get()).receiveResult(started, s.getResultCode(), s.getResultIntent());
			}
		}
		if (wasTop && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().start().resume();
		}
	}

	/** On a device the result for a tab's activity goes to its ActivityGroup under the tab's id, which hands it on. */
	private static void toTab(Activity group, Activity tab, int requestCode, int resultCode, Intent data) {
		try {
			Field who = Activity.class.getDeclaredField("mEmbeddedID");
			who.setAccessible(true);
			Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
					int.class, Intent.class, ComponentCaller.class, String.class);
			dispatch.setAccessible(true);
			dispatch.invoke(group, who.get(tab), requestCode, resultCode, data, null, "result");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private View view(String idName) {
		boolean system = idName.startsWith("android:");
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(system ? idName.substring(8) : idName,
				"id", system ? "android" : RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0) throw new Refused("no id named " + idName);
		// findViewById does not look into the window of a tab's activity, so that window is searched too
		List<View> roots = roots();
		if (shown() != top()) roots.add(roots.size() - 1, shown().getWindow().getDecorView());
		for (View root : roots) {
			View v = root.findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		for (View root : roots) {
			View v = root.findViewById(id);
			if (v != null) return v;
		}
		throw new Refused("no view " + idName + " on this screen");
	}

	/** The windows on screen, the front one first. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		// a dialog is a window of its own, above the activity's window and the pop-ups it holds
		List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
		Collections.reverse(dialogs);
		for (Dialog d : dialogs) {
			if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && popup.getContentView() != null) roots.add(popup.getContentView().getRootView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		boolean handled = root.dispatchTouchEvent(down);
		handled |= root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		shadowOf(Looper.getMainLooper()).idle();
		if (!handled && v.hasOnClickListeners()) v.performClick();
	}

	private void swipe(View v, String[] points) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		// every point is read before the finger goes down: a bad one refuses the whole swipe
		float[][] xy = new float[points.length][];
		for (int i = 0; i < points.length; i++) {
			String[] p = points[i].split(",");
			if (p.length != 2) throw new Refused("not a point X,Y: " + points[i]);
			xy[i] = new float[] { at[0] + (float) number(p[0]) * v.getWidth(), at[1] + (float) number(p[1]) * v.getHeight() };
		}
		long t0 = SystemClock.uptimeMillis(), t = t0;
		float px = 0, py = 0;
		for (int i = 0; i < points.length; i++) {
			float x = xy[i][0], y = xy[i][1];
			for (int k = i == 0 ? 10 : 1; k <= 10; k++) {
				float sx = i == 0 ? x : px + (x - px) * k / 10, sy = i == 0 ? y : py + (y - py) * k / 10;
				int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
				MotionEvent e = MotionEvent.obtain(t0, t += 10, action, sx, sy, 0);
				root.dispatchTouchEvent(e);
				e.recycle();
			}
			px = x;
			py = y;
		}
		MotionEvent up = MotionEvent.obtain(t0, t + 10, MotionEvent.ACTION_UP, px, py, 0);
		root.dispatchTouchEvent(up);
		up.recycle();
	}

	private void back() {
		List<View> roots = roots();
		if (roots.isEmpty()) throw new Refused("the app has ended");
		View front = roots.get(0);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		if (top() != null && front == top().getWindow().getDecorView()) {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		} else {
			front.dispatchKeyEvent(down);
			front.dispatchKeyEvent(up);
		}
	}

	/** The current screen: activity name, visible texts, the latest toast; also writes a screenshot. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("[screen] ").append(top == null ? "(none)" : top.getClass().getSimpleName());
		if (shown() != top) sb.append(" > ").append(shown().getClass().getSimpleName());
		sb.append('\n');
		List<View> roots = roots();
		Collections.reverse(roots);
		for (View root : roots) texts(root, sb);
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			sb.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			lastToast = toast;
		}
		Application app = RuntimeEnvironment.getApplication();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (!notified.add(n)) continue;
			List<String> words = new ArrayList<>();
			for (String key : new String[] { Notification.EXTRA_TITLE, Notification.EXTRA_TEXT }) {
				if (n.extras.getCharSequence(key) != null) words.add(n.extras.getCharSequence(key).toString());
			}
			if (n.contentView != null) words(n.contentView.apply(app, new FrameLayout(app)), words);
			if (words.isEmpty() && n.tickerText != null) words.add(n.tickerText.toString());
			sb.append("  (notification) ").append(words.isEmpty() ? "" : words.remove(0)).append(": ")
					.append(String.join(" ", words)).append('\n');
		}
		if (top != null) shoot(roots);
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (text.isEmpty() && t.getHint() != null) text = "[" + t.getHint() + "]";
			if (!text.trim().isEmpty()) {
				String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f
						? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
				sb.append("  ").append(id).append(text.replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}

	/** The texts of a notification's view, its buttons aside. */
	private static void words(View v, List<String> out) {
		if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) words(((ViewGroup) v).getChildAt(i), out);
	}

	private void shoot(List<View> roots) {
		View base = roots.get(0);
		int w = base.getWidth() > 0 ? base.getWidth() : 480, h = base.getHeight() > 0 ? base.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		for (View root : roots) {
			if (root.getWidth() == 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			canvas.save();
			if (root != base) canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		shots.mkdirs();
		File f = new File(shots, String.format("screen-%03d.png", step++));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
