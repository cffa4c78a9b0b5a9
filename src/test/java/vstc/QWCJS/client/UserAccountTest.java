/*
 * Tests the account profile screen and the screens it opens, against the LocalServer rule.
 * account() writes entries into the server store's "accounts" section. section() reads the store's
 * sections: "files" holds base64 pictures, and "sms" and "outbox" hold the codes the server sent.
 * Tests type those codes back in from there. profile() signs in through the sign-in screen if no
 * activity is on top, then opens the profile from the More tab. until() polls with "wait 100"
 * commands and fails with the screen text.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;


import object.p2pipcam.data.LoginData;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account's profile: UserSettingActivity, opened as the More tab opens it (extras accuser and
 * accpwd; issue 4 adds that starter) on top of MainActivity after a sign-in, and the screens it opens.
 * The profile rows show only in a language other than English, as the code says: the start's phone
 * speaks Chinese.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAccountTest {

	@Rule
	public LocalServer local = new LocalServer();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AppDriver app = new AppDriver();

	@Before
	public void setUp() {
		// Each test starts with no auth key set, so any sign-in comes from a screen the test
		// drives.
		LoginData.LOGIN_SUCESS_AUTHKEY_NEW = null;
		// Makes the app speak Chinese so the profile rows show; speakTheDefault clears the
		// property after each test.
		System.setProperty("language", "zh");
	}

	@After
	public void speakTheDefault() {
		System.clearProperty("language");
	}

	@Test
	public void theProfileShowsNicknameNameMaskedPhoneAndMailAndTheRoundAvatar() throws Exception {
		account("alice1", "secret1").put("realname", "Ally").put("tel", "13812345678").put("email", "alice@mail.example")
				.put("imagehead", "head/alice1.png");
		// The picture is stored under the same key as the account's "imagehead", which the profile
		// then downloads.
		section("files").put("head/alice1.png", Base64.getEncoder().encodeToString(Files.readAllBytes(png(Color.RED, 100).toPath())));
		profile("alice1", "secret1");
		assertEquals("Ally", text(R.id.tv_userset_name));
		// The phone keeps its first three and last three digits with four stars between; the mail
		// keeps its first letter, four stars and the part from "@".
		assertEquals("138****678", text(R.id.tv_userset_phone_bound));
		assertEquals("a****@mail.example", text(R.id.tv_userset_mail_bound));
		ImageView avatar = (ImageView) app.top().findViewById(R.id.iv_user_set_touxiang);
		// The avatar loads in the background, so the test waits for a BitmapDrawable before
		// drawing it.
		until(() -> avatar.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(shown));
		// The centre keeps the picture's red, while the corner pixel is fully transparent because
		// the avatar is cut to a circle.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertEquals("outside the circle", 0, Color.alpha(shown.getPixel(1, 1)));
	}

	@Test
	public void theNicknameIsChangedAndTheBoundPhoneAndMailStay() throws Exception {
		account("alice1", "secret1").put("tel", "13812345678").put("email", "alice@mail.example");
		profile("alice1", "secret1");
		// An account with an empty "realname" shows the "not set" string.
		assertEquals(ctx.getString(R.string.camera_main_start_pwd_notset), text(R.id.tv_userset_name));
		app.exec("tap rl_usersetting_name");
		app.exec("type et_userset_item Ally");
		app.exec("tap tv_user_setting_item_done");
		until(UserSettingActivity.class);
		assertEquals("Ally", text(R.id.tv_userset_name));
		// The server's copy gets the new nickname, while the phone and mail fields stay as they
		// were.
		JSONObject account = accounts().getJSONObject("alice1");
		assertEquals("Ally", account.getString("realname"));
		assertEquals("13812345678", account.getString("tel"));
		assertEquals("alice@mail.example", account.getString("email"));
	}

	@Test
	public void anAccountASignInMadeIsRenamedOnceAndATakenNameShowsItsMessage() throws Exception {
		account("alice1", "secret1");
		app.start();
		app.exec("tap login_by_qq");
		until(MainActivity.class);
		// The third-party sign-in makes a new account; its generated name is read from LoginData.
		String made = LoginData.LOGIN_SUCESS_USERNAME;
		// No password is needed, since an activity is already on top and profile() skips the
		// sign-in.
		profile(made, null);
		// the row's arrow: the made name is long and its text covers the middle of the row
		app.exec("tap iv_userset_account");
		app.exec("type et_userset_item alice1");
		app.exec("tap tv_user_setting_item_done");
		// "alice1" already exists, so the item screen shows the taken-name toast and stays open.
		toast(R.string.userset_accountname_in);
		assertEquals(UserSettingItemActivity.class, app.top().getClass());
		app.exec("type et_userset_item qqfan1");
		app.exec("tap tv_user_setting_item_done");
		until(UserSettingActivity.class);
		assertFalse(accounts().has(made));
		// Renaming moves the entry to the new key, with "ispwdtry" set to "1".
		assertEquals("1", accounts().getJSONObject("qqfan1").getString("ispwdtry"));
		app.exec("back");
		profile("qqfan1", null);
		app.exec("tap iv_userset_account");
		// After one rename the account row no longer opens the item screen.
		assertEquals("renamed once: the row is off", UserSettingActivity.class, app.top().getClass());
	}

	@Test
	public void aPictureFromTheGalleryBecomesTheAvatar() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		app.exec("tap rl_user_set_touxiang");
		app.exec("tap btn_user_pop_gre1");
		// Answers the pending picture request with the PNG file's path.
		app.exec("answer " + png(Color.GREEN, 100));
		JSONObject account = accounts().getJSONObject("alice1");
		// The upload runs in the background; the account's "imagehead" stays empty until it is
		// done.
		until(() -> !account.optString("imagehead").isEmpty());
		byte[] file = file(account.getString("imagehead"));
		assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(file, 0, file.length).getPixel(50, 50));
		// The progress dialog must also close once the upload ends.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCameraPictureIsScaledDownAndUploaded() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		// The camera path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.exec("tap rl_user_set_touxiang");
		app.exec("tap btn_user_pop_camera1");
		app.exec("answer " + png(Color.BLUE, 400));
		JSONObject account = accounts().getJSONObject("alice1");
		until(() -> !account.optString("imagehead").isEmpty());
		byte[] file = file(account.getString("imagehead"));
		Bitmap kept = BitmapFactory.decodeByteArray(file, 0, file.length);
		// A 400-pixel picture is kept 100 pixels wide.
		assertEquals(100, kept.getWidth());
		assertEquals(Color.BLUE, kept.getPixel(50, 50));
	}

	@Test
	public void aPhoneIsBoundWithTheCodeTheServerGave() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		assertEquals(ctx.getString(R.string.userset_no_bound), text(R.id.tv_userset_phone_bound));
		app.exec("tap rl_usersetting_phone_bound");
		app.exec("tap btn_userinfo_boundphonenumber");
		assertEquals(UserSettingPhoneStep2.class, app.top().getClass());
		app.exec("type et_usersetphone 13812345678");
		app.exec("tap tv_usersetphone_sendcode");
		app.exec("tap tv_userdialog_ok");
		// The server keeps each sent code in "sms" under the phone number, and the test types it
		// back.
		until(() -> section("sms").has("13812345678"));
		app.exec("type et_usersetphone_code " + section("sms").getString("13812345678"));
		app.exec("tap btn_userset_oauth");
		toast(R.string.userset_binding_suecss);
		until(UserSettingActivity.class);
		assertEquals("13812345678", accounts().getJSONObject("alice1").getString("tel"));
	}

	@Test
	public void smsRefusesANumberThatIsNotAMobileOneAndBindingRefusesAWrongCode() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		app.exec("tap rl_usersetting_phone_bound");
		app.exec("tap btn_userinfo_boundphonenumber");
		app.exec("type et_usersetphone 12345");
		app.exec("tap tv_usersetphone_sendcode");
		app.exec("tap tv_userdialog_ok");
		toast(R.string.userset_phone_format);
		app.exec("type et_usersetphone 13812345678");
		app.exec("tap tv_usersetphone_sendcode");
		app.exec("tap tv_userdialog_ok");
		until(() -> section("sms").has("13812345678"));
		String code = section("sms").getString("13812345678");
		// The wrong code always differs from the real one: 222222 if the server sent 111111,
		// otherwise 111111.
		app.exec("type et_usersetphone_code " + (code.equals("111111") ? "222222" : "111111"));
		app.exec("tap btn_userset_oauth");
		toast(R.string.userset_code_error);
		assertEquals(UserSettingPhoneStep2.class, app.top().getClass());
		// "tel" stays the empty string that account() wrote.
		assertEquals("", accounts().getJSONObject("alice1").getString("tel"));
	}

	@Test
	public void aBoundPhoneIsChangedOnlyAfterThePasswordIsConfirmed() throws Exception {
		account("alice1", "secret1").put("tel", "13812345678");
		profile("alice1", "secret1");
		app.exec("tap rl_usersetting_phone_bound");
		assertEquals("138****678", text(R.id.tv_phonebound_phone));
		app.exec("tap relativeLayout_phone_change");
		app.exec("type et_oauth_dialog_pw wrong11");
		app.exec("tap tv_userdialog_ok");
		// A wrong password gives the toast and returns to the profile; the row and password are
		// then tried again.
		toast(R.string.userset_pw_error);
		until(UserSettingActivity.class);
		app.exec("tap rl_usersetting_phone_bound");
		app.exec("tap relativeLayout_phone_change");
		app.exec("type et_oauth_dialog_pw secret1");
		app.exec("tap tv_userdialog_ok");
		until(UserSettingPhoneStep2.class);
		app.exec("type et_usersetphone 13900001111");
		app.exec("tap tv_usersetphone_sendcode");
		app.exec("tap tv_userdialog_ok");
		until(() -> section("sms").has("13900001111"));
		app.exec("type et_usersetphone_code " + section("sms").getString("13900001111"));
		app.exec("tap btn_userset_oauth");
		toast(R.string.userset_binding_suecss);
		assertEquals("13900001111", accounts().getJSONObject("alice1").getString("tel"));
	}

	@Test
	public void anEmailIsBoundWithTheMailedCode() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		app.exec("tap rl_usersetting_mail_bound");
		app.exec("tap btn_userinfo_boundphonenumber");
		assertEquals(UserInfoEmailBoundActivity.class, app.top().getClass());
		app.exec("type et_usersetmail alice@mail.example");
		app.exec("tap tv_usersetmail_sendcode");
		until(() -> section("outbox").has("alice@mail.example"));
		app.exec("type et_usersetmail_code " + section("outbox").getString("alice@mail.example"));
		app.exec("tap btn_userset_oauth");
		toast(R.string.userset_binding_suecss);
		until(UserSettingActivity.class);
		assertEquals("alice@mail.example", accounts().getJSONObject("alice1").getString("email"));
	}

	@Test
	public void emailBindingRefusesABadAddressATakenOneAndAWrongCode() throws Exception {
		account("alice1", "secret1");
		// A second account already holds this mail, so binding it to alice1 must be refused.
		account("bob1234", "secret1").put("email", "bob@mail.example");
		profile("alice1", "secret1");
		app.exec("tap rl_usersetting_mail_bound");
		app.exec("tap btn_userinfo_boundphonenumber");
		app.exec("type et_usersetmail alice.mail.example");
		app.exec("tap tv_usersetmail_sendcode");
		toast(R.string.userset_mail_geshi);
		app.exec("type et_usersetmail bob@mail.example");
		app.exec("tap tv_usersetmail_sendcode");
		toast(R.string.userset_mail_did);
		app.exec("type et_usersetmail alice@mail.example");
		app.exec("tap tv_usersetmail_sendcode");
		until(() -> section("outbox").has("alice@mail.example"));
		String code = section("outbox").getString("alice@mail.example");
		app.exec("type et_usersetmail_code " + (code.equals("111111") ? "222222" : "111111"));
		app.exec("tap btn_userset_oauth");
		toast(R.string.userset_binding_fail);
		assertEquals(UserInfoEmailBoundActivity.class, app.top().getClass());
		assertEquals("", accounts().getJSONObject("alice1").getString("email"));
	}

	@Test
	public void aNewPasswordSignsOutAndSignInTakesIt() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		app.exec("tap userset_editpwd");
		app.exec("type et_user_set_oldpwd secret1");
		app.exec("type et_user_set_newpwd newpass1");
		app.exec("type et_user_set_renewpwd newpass1");
		app.exec("tap edit_user_btnAdd");
		toast(R.string.edit_userpwd_success);
		until(LoginByVstarcam.class);
		// The server keeps the new password, and the sign-in screen accepts it.
		assertEquals("newpass1", accounts().getJSONObject("alice1").getString("pwd"));
		app.exec("type account alice1");
		app.exec("type password newpass1");
		app.exec("tap login_button");
		until(MainActivity.class);
	}

	@Test
	public void aPasswordChangeNeedsTheOldPasswordAndAValidNewOne() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		app.exec("tap userset_editpwd");
		app.exec("type et_user_set_oldpwd secret2");
		app.exec("type et_user_set_newpwd newpass1");
		app.exec("type et_user_set_renewpwd newpass1");
		app.exec("tap edit_user_btnAdd");
		toast(R.string.edit_userinfo_oldpwd_wrong);
		app.exec("type et_user_set_oldpwd secret1");
		// The old password is now right, but the repeat differs from "newpass1", which is still in
		// the new-password field.
		app.exec("type et_user_set_renewpwd newpass2");
		app.exec("tap edit_user_btnAdd");
		toast(R.string.wrong_twopwd);
		app.exec("type et_user_set_newpwd new1");
		// Four characters are refused as too short.
		app.exec("type et_user_set_renewpwd new1");
		app.exec("tap edit_user_btnAdd");
		toast(R.string.shortpwd);
		// changed meanwhile on another phone: the server refuses the old one the screen was given
		accounts().getJSONObject("alice1").put("pwd", "other99");
		app.exec("type et_user_set_newpwd newpass1");
		app.exec("type et_user_set_renewpwd newpass1");
		app.exec("tap edit_user_btnAdd");
		toast(R.string.edit_userpwd_wrongpwd);
		assertEquals(EditUserInfoActivity.class, app.top().getClass());
		assertEquals("other99", accounts().getJSONObject("alice1").getString("pwd"));
	}

	@Test
	public void pushIsRegisteredForTheAccountAndTheSwitchTurnsItOff() throws Exception {
		account("alice1", "secret1");
		profile("alice1", "secret1");
		CheckBox push = (CheckBox) app.top().findViewById(R.id.push_button);
		assertTrue(push.isChecked());
		// Being registered for push is kept in the "xg_push" preferences together with the account
		// name.
		assertTrue(prefs("xg_push").getBoolean("registered", false));
		assertEquals("alice1", prefs("xg_push").getString("account", null));
		app.exec("tap push_button");
		assertFalse(push.isChecked());
		// Switching off clears the registration and sets "startPush"/"open" to false. Reopening
		// the profile shows the switch still off.
		assertFalse(prefs("xg_push").getBoolean("registered", true));
		assertFalse(prefs("startPush").getBoolean("open", true));
		app.exec("back");
		profile("alice1", "secret1");
		assertFalse(((CheckBox) app.top().findViewById(R.id.push_button)).isChecked());
		assertFalse(prefs("xg_push").getBoolean("registered", true));
	}

	@Test
	public void signOutClearsTheSavedSignInAndOpensTheSignInScreen() throws Exception {
		account("alice1", "secret1");
		// Signs in through the screen first, so main is the activity that sign-out must finish.
		signIn("alice1", "secret1");
		Activity main = app.top();
		profile("alice1", "secret1");
		app.exec("tap btn_userinfo_exitLogin");
		app.exec("tap android:button1");
		until(LoginByVstarcam.class);
		assertTrue(main.isFinishing() || main.isDestroyed());
		assertEquals("", prefs("userinfo").getString("userpwd", null));
		assertEquals("", prefs("login_type").getString("login_type", null));
		// "accountname" is removed outright, while "userpwd" and "login_type" are set to empty
		// strings.
		assertNull(prefs("p2pipcam_settings").getString("accountname", null));
	}

	private String text(int id) {
		return ((TextView) app.top().findViewById(id)).getText().toString();
	}

	private void signIn(String name, String pwd) {
		app.start();
		app.exec("tap login_by_vstarcam");
		app.exec("type account " + name);
		app.exec("type password " + pwd);
		app.exec("tap login_button");
		until(MainActivity.class);
	}

	/** Opens the profile as the More tab does, signed in through the sign-in screen first if need be. */
	private void profile(String name, String pwd) {
		// Signs in only when nothing is on top. Later calls reuse the running app, which is why a
		// null password is fine there.
		if (app.top() == null) signIn(name, pwd);
		app.exec("tap main_layout_about");
		app.exec("tap more_user");
		// The profile fills in its fields after opening; waiting for the account name keeps later
		// reads from seeing an empty screen.
		until(() -> name.equals(text(R.id.tv_userset_accountname)));
	}

	private void until(Class<? extends Activity> top) {
		until(() -> top.isInstance(app.top()));
		// The poll accepts subclasses; this assert then requires the exact class.
		assertEquals(top, app.top().getClass());
	}

	private void until(BooleanSupplier done) {
		// Polls up to 50 times, 100 ms apart, then fails with app.screen() as the message if the
		// condition still does not hold.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) app.exec("wait 100");
		assertTrue(app.screen(), done.getAsBoolean());
	}

	private void toast(int id) {
		String want = ctx.getString(id);
		// Compares only the latest toast, so an earlier toast with the same text would also pass.
		until(() -> want.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject accounts() {
		return section("accounts");
	}

	private JSONObject section(String name) {
		try {
			return local.server.store.section(name);
		} catch (JSONException e) {
			// The JSONException is wrapped because the lambdas given to until cannot throw checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}

	private byte[] file(String key) throws Exception {
		return Base64.getDecoder().decode(section("files").getString(key));
	}

	/** An account in the server's store, as "add" keeps it. */
	private JSONObject account(String name, String pwd) throws Exception {
		// Fields that are not bound are empty strings. Tests assert these stay "" after a refused
		// binding.
		JSONObject a = new JSONObject().put("name", name).put("pwd", pwd).put("ispwdtry", "1").put("email", "")
				.put("realname", "").put("tel", "").put("addr", "").put("imagehead", "").put("loginnum", 0);
		accounts().put(name, a);
		return a;
	}

	/** A PNG file of one colour, size x size. */
	private static File png(int color, int size) throws IOException {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the exact colour checks on decoded pixels hold.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
