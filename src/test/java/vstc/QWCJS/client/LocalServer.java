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
		server = new AccountServer(AccountServer.settingPort(new File("src/main/assets/public_resources.txt")), store).start();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
