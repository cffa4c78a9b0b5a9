/*
 * The account server's device apis (part of the replacement in stubs/stubserver): each account's
 * cameras are kept under the account, as its array "devices" of {did, name, user, pwd, push}. The
 * account is named by the authkey's part before ':'.
 *   getDevsList  authkey                       -> list: the devices, in the order they were added
 *   updateDevs   authkey, name, pwd, did, push -> the device's name, password and push value change
 *   addDevs      authkey, did, name, user, pwd, push -> the device is added; 2/3 the account has it already
 *   deleteDevs   authkey, did                  -> the device is removed
 * ret/errcode: 0/0 done; 1/1 no such account; 2/2 no device id; 2/4 the account has no such device.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApis {

	static void install(AccountServer s) {
		s.register("getDevsList", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				synchronized (server.store) {
					JSONArray devices = devices(server, p.length > 1 ? p[1] : null);
					return devices == null ? AccountServer.result(1, 1)
							: AccountServer.result(0, 0).put("list", new JSONArray(devices.toString()));
				}
			}
		});
		s.register("updateDevs", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				synchronized (server.store) {
					JSONArray devices = devices(server, p.length > 1 ? p[1] : null);
					if (devices == null) return AccountServer.result(1, 1);
					JSONObject dev = p.length > 5 ? find(devices, p[4]) : null;
					if (dev == null) return AccountServer.result(2, 4);
					dev.put("name", p[2]).put("pwd", p[3]).put("push", p[5]);
					server.store.save();
					return AccountServer.result(0, 0);
				}
			}
		});
		s.register("addDevs", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				synchronized (server.store) {
					JSONArray devices = devices(server, p.length > 1 ? p[1] : null);
					if (devices == null) return AccountServer.result(1, 1);
					if (AccountApis.arg(p, 2).isEmpty()) return AccountServer.result(2, 2);
					if (find(devices, p[2]) != null) return AccountServer.result(2, 3);
					devices.put(new JSONObject().put("did", p[2]).put("name", AccountApis.arg(p, 3))
							.put("user", AccountApis.arg(p, 4)).put("pwd", AccountApis.arg(p, 5)).put("push", AccountApis.arg(p, 6)));
					server.store.save();
					return AccountServer.result(0, 0);
				}
			}
		});
		s.register("deleteDevs", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				synchronized (server.store) {
					JSONArray devices = devices(server, p.length > 1 ? p[1] : null);
					if (devices == null) return AccountServer.result(1, 1);
					for (int i = 0; i < devices.length(); i++) {
						if (devices.getJSONObject(i).optString("did").equals(AccountApis.arg(p, 2))) {
							devices.remove(i);
							server.store.save();
							return AccountServer.result(0, 0);
						}
					}
					return AccountServer.result(2, 4);
				}
			}
		});
	}

	/** The devices of the authkey's account (created empty), or null when there is no such account. */
	static JSONArray devices(AccountServer server, String authkey) throws JSONException {
		int colon = authkey == null ? -1 : authkey.indexOf(':');
		JSONObject account = colon < 0 ? null : server.store.section("accounts").optJSONObject(authkey.substring(0, colon));
		if (account == null) return null;
		if (!account.has("devices")) account.put("devices", new JSONArray());
		return account.getJSONArray("devices");
	}

	static JSONObject find(JSONArray devices, String did) throws JSONException {
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).optString("did").equals(did)) return devices.getJSONObject(i);
		}
		return null;
	}
}
