/*
 * The account server's profile apis (part of the replacement in stubs/stubserver): the signed-in
 * user's nickname, account name, phone, e-mail and password, kept in the account's object in section
 * "accounts" (see AccountApis). The first parameter is the api's name; the authkey is the one a
 * sign-in gave.
 *
 *   updateUserinfo   authkey, realname, tel, email, addr -> 0/0 the nickname and address are kept;
 *                    the phone and e-mail change only by binding (bindtel, bindemail), so tel and
 *                    email are not kept here
 *   oAuthUpdateUser  authkey, new name, password -> 0/0 the account a QQ or Weibo sign-in made
 *                    (ispwdtry "0") gets that name and password, once (ispwdtry becomes "1");
 *                    3/83 the name is taken; 3/84 the account is not one a sign-in made
 *   sms              phone, app key -> "random": the code for that phone (six digits), kept in
 *                    section "sms" by phone; no SMS is sent, the reply is the only copy;
 *                    3/35 with "random" "35" the phone is not a mobile number (11 digits from 1)
 *   bindtel          authkey, code, phone -> 0/0 with "code" 86 the phone is bound; 0/0 with "code"
 *                    85 not the code sms gave for that phone
 *   userBingEmail    authkey, mail, language -> 0/0 a code is mailed to it (section "outbox", as
 *                    AccountApis mails); 3/61 not an e-mail address; 3/52 an account has it already
 *   bindemail        authkey, code, mail -> 0/0 with "code" 86 the mail is bound; 0/0 with "code" 85
 *                    not the code mailed to that address for this account
 *   updatepwd        old pwd, new pwd, authkey -> 0/0 changed; 4/10 the old password is wrong
 * Each: 2/2 a needed parameter is empty; 1/1001 the authkey is not (or no longer) valid.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApis {

	private static final SecureRandom random = new SecureRandom();

	/** The result of one api for a signed-in account. */
	private interface AccountApi {
		JSONObject handle(AccountServer server, JSONObject account, String[] p) throws JSONException;
	}

	static void install(AccountServer s) {
		signedIn(s, "updateUserinfo", 1, new AccountApi() {
			public JSONObject handle(AccountServer server, JSONObject account, String[] p) throws JSONException {
				if (AccountApis.arg(p, 2).isEmpty()) return AccountServer.result(2, 2);
				account.put("realname", AccountApis.given(AccountApis.arg(p, 2)))
						.put("addr", AccountApis.given(AccountApis.arg(p, 5)));
				return AccountServer.result(0, 0);
			}
		});
		signedIn(s, "oAuthUpdateUser", 1, new AccountApi() {
			public JSONObject handle(AccountServer server, JSONObject account, String[] p) throws JSONException {
				String name = AccountApis.arg(p, 2), pwd = AccountApis.arg(p, 3);
				if (name.isEmpty() || pwd.isEmpty() || name.contains(":")) return AccountServer.result(2, 2);
				JSONObject accounts = server.store.section("accounts");
				if (!account.optString("ispwdtry").equals("0")) return AccountServer.result(3, 84);
				if (accounts.has(name)) return AccountServer.result(3, 83);
				rename(server, account.getString("name"), name);
				account.put("name", name).put("pwd", pwd).put("ispwdtry", "1");
				return AccountServer.result(0, 0);
			}
		});
		s.register("sms", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				String phone = AccountApis.arg(p, 1);
				if (!phone.matches("1[0-9]{10}")) return AccountServer.result(3, 35).put("random", "35");
				String code = String.valueOf(100000 + random.nextInt(900000));
				synchronized (server.store) {
					server.store.section("sms").put(phone, code);
					server.store.save();
				}
				return AccountServer.result(0, 0).put("random", code);
			}
		});
		signedIn(s, "bindtel", 1, new AccountApi() {
			public JSONObject handle(AccountServer server, JSONObject account, String[] p) throws JSONException {
				String code = AccountApis.arg(p, 2), phone = AccountApis.arg(p, 3);
				if (code.isEmpty() || phone.isEmpty()) return AccountServer.result(2, 2);
				if (!code.equals(server.store.section("sms").optString(phone))) return bound(85);
				server.store.section("sms").remove(phone);
				account.put("tel", phone);
				return bound(86);
			}
		});
		signedIn(s, "userBingEmail", 1, new AccountApi() {
			public JSONObject handle(AccountServer server, JSONObject account, String[] p) throws JSONException {
				String mail = AccountApis.arg(p, 2);
				if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return AccountServer.result(3, 61);
				JSONObject accounts = server.store.section("accounts");
				for (Iterator<String> it = accounts.keys(); it.hasNext();) {
					if (mail.equalsIgnoreCase(accounts.getJSONObject(it.next()).optString("email")))
						return AccountServer.result(3, 52);
				}
				String code = String.valueOf(100000 + random.nextInt(900000));
				account.put("bindmail", mail).put("bindcode", code);
				AccountApis.mail(server, mail, code);
				return AccountServer.result(0, 0);
			}
		});
		signedIn(s, "bindemail", 1, new AccountApi() {
			public JSONObject handle(AccountServer server, JSONObject account, String[] p) throws JSONException {
				String code = AccountApis.arg(p, 2), mail = AccountApis.arg(p, 3);
				if (code.isEmpty() || mail.isEmpty()) return AccountServer.result(2, 2);
				if (!mail.equals(account.optString("bindmail")) || !code.equals(account.optString("bindcode")))
					return bound(85);
				account.remove("bindmail");
				account.remove("bindcode");
				account.put("email", mail);
				return bound(86);
			}
		});
		signedIn(s, "updatepwd", 3, new AccountApi() {
			public JSONObject handle(AccountServer server, JSONObject account, String[] p) throws JSONException {
				if (AccountApis.arg(p, 2).isEmpty()) return AccountServer.result(2, 2);
				if (!AccountApis.arg(p, 1).equals(account.optString("pwd"))) return AccountServer.result(4, 10);
				account.put("pwd", AccountApis.arg(p, 2));
				return AccountServer.result(0, 0);
			}
		});
	}

	/** Registers an api whose parameter at index key is the authkey; the store is saved after it. */
	private static void signedIn(AccountServer s, String name, final int key, final AccountApi api) {
		s.register(name, new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				synchronized (server.store) {
					JSONObject account = AccountApis.account(server, AccountApis.arg(p, key));
					if (account == null) return AccountServer.result(1, 1001);
					JSONObject reply = api.handle(server, account, p);
					server.store.save();
					return reply;
				}
			}
		});
	}

	/** The reply of a binding: 86 bound, 85 wrong code. */
	private static JSONObject bound(int code) throws JSONException {
		return AccountServer.result(0, 0).put("code", code);
	}

	/** Moves an account to a new name, with its sign-ins and pending uploads. */
	private static void rename(AccountServer server, String from, String to) throws JSONException {
		JSONObject accounts = server.store.section("accounts");
		accounts.put(to, accounts.remove(from));
		JSONObject tokens = server.store.section("tokens");
		for (Iterator<String> it = tokens.keys(); it.hasNext();) {
			String token = it.next();
			if (from.equals(tokens.getString(token))) tokens.put(token, to);
		}
		JSONObject uploads = server.store.section("uploads");
		for (Iterator<String> it = uploads.keys(); it.hasNext();) {
			JSONObject upload = uploads.getJSONObject(it.next());
			if (from.equals(upload.optString("account"))) upload.put("account", to);
		}
	}
}
