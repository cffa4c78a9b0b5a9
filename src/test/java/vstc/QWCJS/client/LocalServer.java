package vstc.QWCJS.client;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

import stubserver.AccountServer;

/** Starts the local account server (stubs/stubserver) at the app's "service" setting, with an empty store. */
public class LocalServer extends ExternalResource {

	public AccountServer server;

	@Override
	protected void before() throws Throwable {
		File store = new File(Files.createTempDirectory("account-server").toFile(), "store.json");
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
}
