/*
 * Robolectric tests that drive the app with AppDriver commands ("tap", "type", "wait", "back")
 * against the LocalServer rule's stub server, whose store sections "accounts", "outbox" and
 * "files" the tests seed and read. The P2P shadow replaces NativeCaller.PPPPInitialOther with a
 * counter, so a test can tell how often a sign-in initialised the P2P library. setUp clears that
 * counter and the static auth key, because both are static and would otherwise carry over from one
 * test to the next. Sign-in, registration and uploads answer asynchronously, so most checks poll:
 * they repeat "wait 100" up to 50 times until the expected screen, toast or value appears.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Arrays;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.Sha1EncryptionUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vstc.vscam.net.WebData;
import vstc2.nativecaller.NativeCaller;

/** Sign-in and registration against the local account server (stubs/stubserver). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccountsTest.P2P.class)
public class AccountsTest {

	/**
	 * As a JUnit rule, the server is set up around each test, and each test reaches it through
	 * local.server.
	 */
	@Rule
	public LocalServer local = new LocalServer();

	private final AppDriver app = new AppDriver();

	/** Counts the P2P library's initialisations. */
	@Implements(NativeCaller.class)
	public static class P2P {
		/**
		 * Static because the shadowed method is static; setUp resets it to 0, so it counts the
		 * initialisations of one test only.
		 */
		static int inits;

		@Implementation
		public static void PPPPInitialOther(String initString) {
			inits++;
		}
	}

	@Before
	public void setUp() {
		P2P.inits = 0;
		// A null key lets tests check that no sign-in succeeded (assertNull in the wrong-password
		// test), and lets the saved-account test poll until one did.
		LoginData.LOGIN_SUCESS_AUTHKEY_NEW = null;
	}

	@Test
	public void registerBringsTheNewAccountBackToTheSignInForm() throws Exception {
		app.start();
		app.exec("tap login_by_vstarcam");
		app.exec("tap register");
		app.exec("type account alice1");
		app.exec("type password secret1");
		app.exec("tap login_button");
		// After a successful registration the app returns to the sign-in form with the new name
		// filled in and the password field emptied.
		assertEquals(LoginByVstarcam.class, app.top().getClass());
		assertEquals("alice1", text(R.id.account));
		assertEquals("", text(R.id.password));
		assertEquals("secret1", accounts().getJSONObject("alice1").getString("pwd"));
	}

	@Test
	public void registeringATakenNameShowsItsMessageAndStays() throws Exception {
		// Seeding the store first makes alice1 a taken name, so the server refuses the
		// registration and alice1's stored password stays secret1.
		account("alice1", "secret1", "");
		app.start();
		app.exec("tap login_by_vstarcam");
		app.exec("tap register");
		app.exec("type account alice1");
		app.exec("type password other22");
		app.exec("tap login_button");
		assertEquals(FastRegisterAccount.class, app.top().getClass());
		assertToast(R.string.register_repeat);
		assertEquals("secret1", accounts().getJSONObject("alice1").getString("pwd"));
	}

	@Test
	public void withoutTheServerBothRegisterScreensSaySoAndStay() throws Exception {
		app.start();
		app.exec("tap login_by_vstarcam");
		app.exec("tap register");
		app.exec("type account alice1");
		app.exec("type password secret1");
		String service = ContentCommon.ConnectionURLNew;
		// Port 1 has no listener, so the registration request fails and the form shows
		// register_wrong; the URL is put back right after the toast.
		ContentCommon.ConnectionURLNew = "http://127.0.0.1:1/"; // nothing answers there
		app.exec("tap login_button");
		assertToast(R.string.register_wrong);
		ContentCommon.ConnectionURLNew = service;
		assertEquals(FastRegisterAccount.class, app.top().getClass());
		// The progress dialog from the failed request must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		soapRegisterForm("secret1");
		// Stopping the server makes the SOAP registration fail as well; that screen shows its
		// message on screen rather than as a toast, so the loop below polls the screen text.
		local.server.stop();
		app.exec("tap submit");
		String failed = app.top().getString(R.string.register_wrong);
		for (int i = 0; i < 50 && !app.screen().contains(failed); i++) app.exec("wait 100");
		assertEquals(RegisterActivity.class, app.top().getClass());
		assertTrue(app.screen().contains(failed));
	}

	@Test
	public void signInKeepsTheKeyAndSettingsInitialisesP2pAndOpensMain() throws Exception {
		account("alice1", "secret1", "");
		signIn("alice1", "secret1");
		until(MainActivity.class);
		// The key is of the form "alice1:..." and longer than 16 characters; the message shows the
		// key itself if the check fails.
		assertTrue(LoginData.LOGIN_SUCESS_AUTHKEY_NEW, LoginData.LOGIN_SUCESS_AUTHKEY_NEW.startsWith("alice1:"));
		assertTrue(LoginData.LOGIN_SUCESS_AUTHKEY_NEW.length() > 16);
		assertEquals("alice1", LoginData.LOGIN_SUCESS_USERNAME);
		assertEquals("vstarcam", prefs("login_type").getString("login_type", null));
		assertEquals("secret1", prefs("userinfo").getString("userpwd", null));
		assertEquals("alice1", prefs("p2pipcam_settings").getString("accountname", null));
		// Exactly one P2P initialisation per sign-in, and loginnum 1 shows the server counted
		// exactly one login.
		assertEquals(1, P2P.inits);
		assertEquals(1, accounts().getJSONObject("alice1").getInt("loginnum"));
	}

	@Test
	public void signInShowsWrongPasswordAndUnknownAccount() throws Exception {
		account("alice1", "secret1", "");
		signIn("alice1", "wrong11");
		assertEquals(LoginByVstarcam.class, app.top().getClass());
		assertToast(R.string.login_account_pwd_nomatch);
		app.exec("type account nobody1");
		app.exec("tap login_button");
		assertEquals(LoginByVstarcam.class, app.top().getClass());
		assertToast(R.string.login_account_account_nomatch);
		// Neither failed attempt set the key or initialised P2P.
		assertNull(LoginData.LOGIN_SUCESS_AUTHKEY_NEW);
		assertEquals(0, P2P.inits);
	}

	@Test
	public void signInChecksEmptyFieldsBeforeAskingTheServer() throws Exception {
		account("alice1", "secret1", "");
		signIn("", "secret1");
		assertToast(R.string.login_account_emput);
		signIn("alice1", "");
		assertToast(R.string.login_password_emput);
		// loginnum still 0 shows that neither empty-field attempt reached the server.
		assertEquals(0, accounts().getJSONObject("alice1").getInt("loginnum"));
	}

	@Test
	public void theServerRefusesASignInWhoseSignatureIsNotOfItsTimeAndRandom() throws Exception {
		account("alice1", "secret1", "");
		app.start();
		String time = Sha1EncryptionUtil.getCurrentDeviceTime();
		// The signature covers the time and the random value "42"; in the arrays below the
		// signature sits at index 6, the time at 7 and the random value at 8.
		String good = Sha1EncryptionUtil.VSSignature(time, "42");
		// Same signature but random "43": the server answers ret 1 with errcode 3.
		JSONObject bad = new JSONObject(WebData.sendHttpMessge("login", new String[] { "login", "alice1", "secret1", "0", "1",
				"host", good, time, "43", "0", "0" }));
		assertEquals(1, bad.getInt("ret"));
		assertEquals(3, bad.getInt("errcode"));
		// The matching random "42" is accepted with ret 0 and an authkey starting "alice1:".
		JSONObject ok = new JSONObject(WebData.sendHttpMessge("login", new String[] { "login", "alice1", "secret1", "0", "1",
				"host", good, time, "42", "0", "0" }));
		assertEquals(0, ok.getInt("ret"));
		assertTrue(ok.getString("authkey").startsWith("alice1:"));
	}

	@Test
	public void loginSignsInAtOnceByTheSavedAccount() throws Exception {
		account("alice1", "secret1", "");
		// These are the preferences a sign-in leaves behind (see the checks in the sign-in test),
		// so starting the app signs in without the form.
		prefs("login_type").edit().putString("login_type", "vstarcam").commit();
		prefs("userinfo").edit().putString("username", "alice1").putString("userpwd", "secret1").commit();
		app.start();
		until(MainActivity.class);
		// MainActivity can open before the sign-in has answered, so the key is polled separately.
		for (int i = 0; i < 50 && LoginData.LOGIN_SUCESS_AUTHKEY_NEW == null; i++) app.exec("wait 100");
		assertTrue(String.valueOf(LoginData.LOGIN_SUCESS_AUTHKEY_NEW), LoginData.LOGIN_SUCESS_AUTHKEY_NEW.startsWith("alice1:"));
		assertEquals(1, accounts().getJSONObject("alice1").getInt("loginnum"));
		assertEquals(1, P2P.inits);
	}

	@Test
	public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
		account("alice1", "secret1", "alice@mail.example");
		app.start();
		app.exec("tap login_by_vstarcam");
		app.exec("tap forgot_pwd");
		app.exec("type get_pwd_name alice1");
		app.exec("type tel alice@mail.example");
		app.exec("tap next");
		until(RegisterByTelActivity.class);
		app.exec("type registerpwd newpass1");
		app.exec("type registersurepwd newpass1");
		// The outbox section maps each mail address to the code the server sent there; typing that
		// code finishes the reset.
		app.exec("type registeremail " + local.server.store.section("outbox").getString("alice@mail.example"));
		app.exec("tap next");
		until(LoginByVstarcam.class);
		assertToast(R.string.forget_pwd_getsuccess);
		signIn("alice1", "newpass1");
		until(MainActivity.class);
	}

	@Test
	public void aForgottenPasswordNeedsTheAccountsMailAndItsCode() throws Exception {
		account("alice1", "secret1", "alice@mail.example");
		app.start();
		app.exec("tap login_by_vstarcam");
		app.exec("tap forgot_pwd");
		app.exec("type get_pwd_name alice1");
		app.exec("type tel other@mail.example");
		app.exec("tap next");
		assertToast(R.string.forget_pwd_notmatch);
		assertEquals(SendTelActivity.class, app.top().getClass());
		app.exec("type tel alice@mail.example");
		app.exec("tap next");
		until(RegisterByTelActivity.class);
		String code = local.server.store.section("outbox").getString("alice@mail.example");
		app.exec("type registerpwd newpass1");
		app.exec("type registersurepwd newpass1");
		// Picks a code that surely differs from the mailed one: 654321 when the mailed code is
		// 123456, otherwise 123456.
		app.exec("type registeremail " + (code.equals("123456") ? "654321" : "123456"));
		app.exec("tap next");
		assertToast(R.string.forget_pwd_getfaile);
		assertEquals(RegisterByTelActivity.class, app.top().getClass());
		assertEquals("secret1", accounts().getJSONObject("alice1").getString("pwd"));
	}

	@Test
	public void qqSignInOpensMainAndLoginSignsInByQqNextTime() throws Exception {
		app.start();
		app.exec("tap login_by_qq");
		until(MainActivity.class);
		String name = LoginData.LOGIN_SUCESS_USERNAME;
		assertEquals("QQ", accounts().getJSONObject(name).getString("oauth"));
		assertEquals("qq", prefs("login_type").getString("login_type", null));
		assertEquals(1, P2P.inits);
		// A second AppDriver starts the app afresh; with the QQ preferences saved by the first
		// sign-in it reaches MainActivity on its own.
		AppDriver again = new AppDriver();
		again.start();
		for (int i = 0; i < 50 && !(again.top() instanceof MainActivity); i++) again.exec("wait 100");
		assertEquals(MainActivity.class, again.top().getClass());
		// loginnum 2 together with a single stored account shows that the second start signed in
		// to the same QQ account rather than creating a new one.
		assertEquals(2, accounts().getJSONObject(name).getInt("loginnum"));
		assertEquals(1, accounts().length());
		assertFalse(prefs("qq_username").getString("expires_in", "").isEmpty());
	}

	@Test
	public void weiboSignInFromTheAccountFormOpensMain() throws Exception {
		app.start();
		app.exec("tap login_by_vstarcam");
		app.exec("tap login_third_sina");
		until(MainActivity.class);
		assertTrue(LoginData.LOGIN_SUCESS_AUTHKEY_NEW.startsWith(LoginData.LOGIN_SUCESS_USERNAME + ":"));
		assertEquals("SINA", accounts().getJSONObject(LoginData.LOGIN_SUCESS_USERNAME).getString("oauth"));
		assertEquals("sina", prefs("login_type").getString("login_type", null));
	}

	@Test
	public void aWeiboAccountsPictureIsUploadedAsItsAvatar() throws Exception {
		app.start();
		app.exec("tap login_by_sina");
		until(MainActivity.class);
		JSONObject account = accounts().getJSONObject(LoginData.LOGIN_SUCESS_USERNAME);
		// The avatar upload finishes after MainActivity opens, so this polls until the account has
		// an imagehead.
		for (int i = 0; i < 50 && account.optString("imagehead").isEmpty(); i++) app.exec("wait 100");
		// The files section holds each upload Base64-encoded under its name; the first four bytes
		// must be the PNG signature 0x89 'P' 'N' 'G'.
		byte[] file = java.util.Base64.getDecoder()
				.decode(local.server.store.section("files").getString(account.getString("imagehead")));
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(file, 4));
		JSONObject info = new JSONObject(WebData.sendHttpMessge("getUserinfo",
				new String[] { "getUserinfo", LoginData.LOGIN_SUCESS_AUTHKEY_NEW }));
		// getUserinfo reports the avatar as a URL on the local server.
		assertTrue(info.getString("imagehead"), info.getString("imagehead").startsWith("http://127.0.0.1:"));
	}

	@Test
	public void theSoapScreensRegisterAndSignIn() throws Exception {
		soapRegisterForm("secret1");
		app.exec("tap submit");
		until(LoginActivity.class);
		assertToast(R.string.register_success);
		assertEquals("bob@mail.example", accounts().getJSONObject("bob1234").getString("email"));
		app.exec("type login_edit_account bob1234");
		app.exec("type login_edit_pwd secret1");
		app.exec("tap login_btn_login");
		until(MainActivity.class);
		assertEquals(1, accounts().getJSONObject("bob1234").getInt("loginnum"));
	}

	@Test
	public void theSoapScreensRefuseATakenNameAndAWrongPassword() throws Exception {
		account("bob1234", "secret1", "");
		soapRegisterForm("other22");
		app.exec("tap submit");
		String taken = app.top().getString(R.string.register_repeat);
		// The SOAP screen shows register_repeat in a dialog, not a toast; the dialog is dismissed
		// before going back.
		for (int i = 0; i < 50 && !app.screen().contains(taken); i++) app.exec("wait 100");
		assertEquals(RegisterActivity.class, app.top().getClass());
		assertTrue(app.screen().contains(taken));
		ShadowDialog.getLatestDialog().dismiss();
		app.exec("back");
		app.exec("type login_edit_account bob1234");
		app.exec("type login_edit_pwd other22");
		app.exec("tap login_btn_login");
		assertToast(R.string.login_account_pwd_nomatch);
		assertEquals(LoginActivity.class, app.top().getClass());
		app.exec("back");
		assertEquals(LoginActivity.class, app.top().getClass());
		// Back on LoginActivity asks the exit_alert question; button1 confirms it and leads to
		// Login.
		assertTrue(app.screen().contains(app.top().getString(R.string.exit_alert)));
		app.exec("tap android:button1");
		assertEquals(Login.class, app.top().getClass());
	}

	@Test
	public void theSoapSignInScreenOpensAgainAfterASignInWithSavedPassword() throws Exception {
		account("bob1234", "secret1", "");
		openLoginActivity();
		app.exec("type login_edit_account bob1234");
		app.exec("type login_edit_pwd secret1");
		// Ticking the save-password box is what makes the reopened screen show secret1 again.
		app.exec("tap login_cb_savepwd");
		app.exec("tap login_btn_login");
		until(MainActivity.class);
		openLoginActivity();
		assertEquals(LoginActivity.class, app.top().getClass());
		assertEquals("secret1", text(R.id.login_edit_pwd));
	}

	@Test
	public void qqSignInOnTheSoapScreenOpensMain() throws Exception {
		openLoginActivity();
		app.exec("tap login_buttom_layout");
		app.exec("tap qq_oauth");
		until(MainActivity.class);
		assertEquals(1, accounts().length());
		// With exactly one stored account, its first key is the account the QQ sign-in created.
		JSONObject account = accounts().getJSONObject(accounts().keys().next());
		assertEquals("QQ", account.getString("oauth"));
		assertTrue(account.getString("realname").startsWith("QQ user"));
	}

	/** Opens LoginActivity by its name, as the start does (nothing in the app does). */
	private void openLoginActivity() {
		// Starts the app only when nothing is open yet, so this helper also works mid-test after a
		// sign-in.
		if (app.top() == null) app.start();
		app.exec("start vstc.QWCJS.client.LoginActivity");
	}

	/** Opens the SOAP registration screen and fills it in for bob1234 with that password. */
	private void soapRegisterForm(String pwd) {
		openLoginActivity();
		app.exec("tap login_btn_register");
		app.exec("type registeruser bob1234");
		app.exec("type registerpwd " + pwd);
		app.exec("type registersurepwd " + pwd);
		app.exec("type registeremail bob@mail.example");
	}

	private void signIn(String name, String pwd) {
		// Only the first call starts the app and opens the account form; later calls retype the
		// fields on the form already shown, as the wrong-password test relies on.
		if (app.top() == null) {
			app.start();
			app.exec("tap login_by_vstarcam");
		}
		app.exec("type account " + name);
		app.exec("type password " + pwd);
		app.exec("tap login_button");
	}

	/** Lets the app run until the activity on top is of that class. */
	private void until(Class<? extends Activity> top) {
		// At most 50 rounds of "wait 100"; if it still fails, the assertion message is the screen
		// text.
		for (int i = 0; i < 50 && !top.isInstance(app.top()); i++) app.exec("wait 100");
		assertEquals(app.screen(), top, app.top().getClass());
	}

	/** Lets the app run until the latest toast shows that text. */
	private void assertToast(int id) {
		String want = app.top().getString(id);
		// Only the latest toast's text is compared, over at most 50 rounds of "wait 100".
		for (int i = 0; i < 50 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) app.exec("wait 100");
		assertEquals(want, ShadowToast.getTextOfLatestToast());
	}

	private String text(int id) {
		return ((android.widget.TextView) app.top().findViewById(id)).getText().toString();
	}

	private JSONObject accounts() throws Exception {
		return local.server.store.section("accounts");
	}

	/** An account in the server's store, as "add" keeps it. */
	private void account(String name, String pwd, String email) throws Exception {
		// ispwdtry "1" and loginnum 0 start each seeded account with no logins, so tests can count
		// sign-ins from zero.
		accounts().put(name, new JSONObject().put("name", name).put("pwd", pwd).put("ispwdtry", "1").put("email", email)
				.put("realname", "").put("tel", "").put("addr", "").put("imagehead", "").put("loginnum", 0));
	}

	private static SharedPreferences prefs(String name) {
		// The same application's preferences the app writes; mode 0 is private mode.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
