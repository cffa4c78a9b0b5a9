/*
 * Tests the gesture lock screen in set, unlock and change modes, plus the forgotten-pattern path.
 * The @Before method writes the saved sign-in to shared preferences and starts MainActivity
 * through AppDriver. Each test then draws patterns with "swipe lpv_lock" at points given as
 * fractions of the view. It checks the prompt text, the top activity and the pattern stored under
 * "lock_pwd". Unlock tests put a pattern in "lock_pwd" directly and reach the lock with "home"
 * then "open". assertSignedOut holds the end state that both sign-out paths must reach.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import object.p2pipcam.utils.MySharedPreferenceUtil;

/**
 * The gesture lock: set (lock=1), unlock after Home (lock=2), change (lock=3) and forgotten pattern.
 * The set and change modes are started as the More tab starts them (issue 4 adds that starter).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLockTest {
	/** Dots 0,3,6,7 (an L) and 0,1,2,4,6 (a Z), as fractions of the pattern view. */
	private static final String L = "0.17,0.17 0.17,0.5 0.17,0.83 0.5,0.83";
	/**
	 * Each point is an x,y pair of fractions; 0.17, 0.5 and 0.83 pick column or row 0, 1 or 2, and
	 * the stored index is row*3+column. For example 0.5,0.83 is column 1, row 2, giving dot 7.
	 * This is why L is stored as "0,3,6,7" and Z as "0,1,2,4,6".
	 */
	private static final String Z = "0.17,0.17 0.5,0.17 0.83,0.17 0.5,0.5 0.17,0.83";

	private final Context app = RuntimeEnvironment.getApplication();
	private final AppDriver driver = new AppDriver();

	/** Signed in as LoginByVstarcam leaves it: saved password and login type, then MainActivity. */
	@Before
	public void signedIn() {
		// The same keys are checked by assertSignedOut, which expects "userpwd" and "login_type"
		// to end as empty strings after a sign-out.
		SharedPreferences user = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		user.edit().putString("username", "alice").putString("userpwd", "secret1").commit();
		app.getSharedPreferences("login_type", 0).edit().putString("login_type", "vstarcam").commit();
		driver.start(new Intent(app, MainActivity.class).putExtra("isThirdLogin", 0)
				.putExtra("name", "alice").putExtra("pwd", "secret1"));
	}

	/** Opens the lock screen in set (1) or change (3) mode from the More tab, as a user does. */
	private String lockScreen(int mode) {
		driver.exec("tap main_layout_about");
		// Any mode other than 1 taps the change row, so 3 is not checked here.
		return driver.exec(mode == 1 ? "tap more_lock_set" : "tap more_lock_change");
	}

	private String text(int id) {
		return app.getString(id);
	}

	private String lockPwd() {
		// The null default lets tests tell "no pattern saved" apart from any stored value (see
		// assertNull).
		return MySharedPreferenceUtil.getString(app, "lock_pwd", null);
	}

	@Test
	public void setDrawsThePatternTwiceAndStoresIt() {
		assertTrue(lockScreen(1).contains(text(R.string.scan_pw_tip_1)));
		assertTrue(driver.exec("swipe lpv_lock " + L).contains(text(R.string.scan_pw_tip_3)));
		driver.exec("wait 1000");
		driver.exec("swipe lpv_lock " + L);
		assertEquals(MainActivity.class, driver.top().getClass());
		// The stored value is the dot indices of L in drawing order, joined by commas.
		assertEquals("0,3,6,7", lockPwd());
	}

	@Test
	public void setRefusesATooShortPatternAndASecondDrawThatDiffers() {
		lockScreen(1);
		// A three-dot pattern is refused with tip_2 and the screen stays in its first-draw state.
		// The later L is then taken as the first draw, and Z as a differing second draw, so
		// nothing is stored.
		assertTrue(driver.exec("swipe lpv_lock 0.17,0.17 0.5,0.17 0.83,0.17").contains(text(R.string.scan_pw_tip_2)));
		driver.exec("wait 1000");
		driver.exec("swipe lpv_lock " + L);
		driver.exec("wait 1000");
		assertTrue(driver.exec("swipe lpv_lock " + Z).contains(text(R.string.scan_pw_tip_8)));
		assertEquals(LockDrawActivity.class, driver.top().getClass());
		assertNull(lockPwd());
	}

	@Test
	public void homeThenBackShowsTheLockAndTheRightPatternUnlocksIt() {
		// A saved pattern is what makes returning after Home show the lock; without it the "open"
		// below would land back on MainActivity.
		MySharedPreferenceUtil.putString(app, "lock_pwd", "0,3,6,7");
		driver.exec("home");
		assertTrue(driver.exec("open").contains(text(R.string.scan_pw_tip_7)));
		// The lock screen is started with extra "lock" set to 2 (unlock mode). The default 0 would
		// fail here if the extra were missing.
		assertEquals(2, driver.top().getIntent().getIntExtra("lock", 0));
		driver.exec("swipe lpv_lock " + L);
		assertEquals(MainActivity.class, driver.top().getClass());
		driver.exec("home");
		driver.exec("open");
		// Unlocking once does not switch the lock off: a second Home-and-open must show
		// LockDrawActivity again.
		assertEquals("the pattern locks again after the next Home", LockDrawActivity.class, driver.top().getClass());
	}

	@Test
	public void homeFromTheMoreTabShowsTheLock() {
		MySharedPreferenceUtil.putString(app, "lock_pwd", "0,3,6,7");
		driver.exec("tap main_layout_about");
		driver.exec("home");
		assertTrue(driver.exec("open").contains(text(R.string.scan_pw_tip_7)));
	}

	@Test
	public void fiveWrongPatternsSignOut() {
		MySharedPreferenceUtil.putString(app, "lock_pwd", "0,3,6,7");
		Activity main = driver.top();
		driver.exec("home");
		driver.exec("open");
		// Each wrong draw shows the remaining tries appended to the count text, from 4 down to 1;
		// the fifth wrong draw below signs out.
		for (int left = 4; left >= 1; left--) {
			String screen = driver.exec("swipe lpv_lock " + Z);
			assertTrue(screen, screen.contains(text(R.string.start_lock_inputpw_count) + left));
		}
		driver.exec("swipe lpv_lock " + Z);
		assertSignedOut(main, LoginByVstarcam.class);
	}

	@Test
	public void changeChecksTheOldPatternThenSetsTheNewOne() {
		MySharedPreferenceUtil.putString(app, "lock_pwd", "0,3,6,7");
		// Change mode first asks for the old pattern with the same prompt as unlock (tip_7). The
		// correct L then switches to the set prompt (tip_1), and Z is drawn twice to replace it.
		assertTrue(lockScreen(3).contains(text(R.string.scan_pw_tip_7)));
		assertTrue(driver.exec("swipe lpv_lock " + L).contains(text(R.string.scan_pw_tip_1)));
		driver.exec("wait 1000");
		driver.exec("swipe lpv_lock " + Z);
		driver.exec("wait 1000");
		driver.exec("swipe lpv_lock " + Z);
		assertEquals(MainActivity.class, driver.top().getClass());
		assertEquals("0,1,2,4,6", lockPwd());
	}

	@Test
	public void changeWithAWrongOldPatternKeepsItAndCountsDown() {
		MySharedPreferenceUtil.putString(app, "lock_pwd", "0,3,6,7");
		lockScreen(3);
		String screen = driver.exec("swipe lpv_lock " + Z);
		// A wrong old pattern uses the same countdown as unlock (4, then 3) and leaves the saved
		// pattern unchanged.
		assertTrue(screen, screen.contains(text(R.string.start_lock_inputpw_count) + 4));
		assertEquals("0,3,6,7", lockPwd());
		driver.exec("wait 1000");
		screen = driver.exec("swipe lpv_lock " + Z);
		assertTrue(screen, screen.contains(text(R.string.start_lock_inputpw_count) + 3));
	}

	@Test
	public void forgottenPatternSignsOut() {
		MySharedPreferenceUtil.putString(app, "lock_pwd", "0,3,6,7");
		Activity main = driver.top();
		driver.exec("home");
		driver.exec("open");
		// The forgotten-pattern button leads to the same signed-out state as five wrong draws.
		driver.exec("tap btn_lock_forgetpw");
		assertSignedOut(main, LoginByVstarcam.class);
	}

	/**
	 * Sign-out leaves "userpwd" and "login_type" as empty strings rather than removed (a removed
	 * key would give null here). It removes "lock_pwd" and sets "start_home" to false, since the
	 * default true would fail if the key were absent.
	 */
	private void assertSignedOut(Activity main, Class<?> signIn) {
		assertEquals(signIn, driver.top().getClass());
		assertTrue(main.isFinishing() || main.isDestroyed());
		assertEquals("", app.getSharedPreferences("userinfo", 0).getString("userpwd", null));
		assertEquals("", app.getSharedPreferences("login_type", 0).getString("login_type", null));
		assertNull(lockPwd());
		assertFalse(MySharedPreferenceUtil.getBoolean(app, "start_home", true));
	}
}
