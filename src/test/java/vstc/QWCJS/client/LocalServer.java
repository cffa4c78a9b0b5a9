package vstc.QWCJS.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import stubserver.AccountServer;

/**
 * Starts the local account server (stubs/stubserver) at the app's "service" setting, with an empty store;
 * fills its accounts and the camera stand-in's table, and signs in as the sign-in screen leaves it.
 */
public class LocalServer extends ExternalResource {

	public AccountServer server;
	private File dir;

	@Override
	protected void before() throws Throwable {
		dir = Files.createTempDirectory("account-server").toFile();
		File store = new File(dir, "store.json");
		int port = AccountServer.settingPort(new File("src/main/assets/public_resources.txt"));
		// the port is fixed by the app's setting: wait while another run on this machine holds it
		for (int tries = 0; server == null; tries++) {
			try {
				server = new AccountServer(port, store).start();
			} catch (java.net.BindException e) {
				if (tries == 600) throw e;
				Thread.sleep(500);
			}
		}
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The account on the server with its devices "did/name/pwd". */
	public void account(String user, String... devices) throws JSONException {
		JSONArray list = new JSONArray();
		for (String d : devices) {
			String[] f = d.split("/");
			list.put(new JSONObject().put("did", f[0]).put("name", f[1]).put("user", "admin").put("pwd", f[2]).put("push", "1"));
		}
		server.store.section("accounts").put(user, new JSONObject().put("devices", list));
	}

	/** The camera stand-in's table: these rows (JSON, ' for "). */
	public void cameras(String... rows) throws IOException {
		File f = File.createTempFile("cameras", ".json", dir);
		Files.write(f.toPath(), ("{'cameras':[" + String.join(",", rows) + "]}").replace('\'', '"')
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("cameras", f.getPath());
	}

	/** Sign-in as LoginByVstarcam leaves it, then MainActivity with the extras it passes; the screen. */
	public String signIn(AppDriver app, String user) {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentCommon.ConnectionURLNew = "http://127.0.0.1:" + server.port() + "/";
		LoginData.LOGIN_SUCESS_AUTHKEY_NEW = user + ":5f0c2a7e91b34d6c8a1f";
		LoginData.LOGIN_SUCESS_USERNAME = user;
		MySharedPreferenceUtil.putString(ctx, "accountname", user);
		return app.start(new Intent(ctx, MainActivity.class).putExtra("isThirdLogin", 0).putExtra("name", user)
				.putExtra("pwd", "secret"));
	}

	/** The camera stand-in holds these rows, alice has these cameras and signs in; the grid shows the first. */
	public String signInWith(AppDriver app, String... rows) throws Exception {
		cameras(rows);
		String[] devices = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			JSONObject c = new JSONObject(rows[i].replace('\'', '"'));
			devices[i] = c.get("id") + "/" + c.get("name") + "/" + c.get("password");
		}
		account("alice", devices);
		signIn(app, "alice");
		return app.until("wait 100", "cameraname: " + new JSONObject(rows[0].replace('\'', '"')).getString("name"));
	}
}
