/*
 * The account server's account apis (part of the replacement in stubs/stubserver), answered from the
 * store. An account is a plain JSON object in section "accounts", keyed by its name, with the fields
 *   name, pwd            the password as given ("" for an account a QQ or Weibo sign-in made)
 *   realname, email, tel, addr   "" when not given
 *   ispwdtry             "1" the account has its own password; "0" a QQ or Weibo sign-in made it
 *   oauth, openid        "QQ" or "SINA" and the user id there, for an account a sign-in made
 *   imagehead            key of the avatar in section "files" (Uploads); "" none
 *   loginnum, lasttime   number and time of the sign-ins
 *   resetcode            the code mailed for a forgotten password, until it is used
 * and whatever fields later api groups keep there. A sign-in gives the authkey "<name>:<token>";
 * section "tokens" maps each token to its account's name (account(server, authkey) finds it). Mail
 * (the forgotten-password code) goes to section "outbox", by address, and to standard output.
 *
 *   add                 name, pwd, realname, email, tel, addr, two more, platform, guid ("-1": not
 *                       given; the two more fields are unknown, every caller sends "-1")
 *                       -> 0/0; 4/4 the name is taken
 *   login               name, pwd, "0", "1", brand, signature, time, random, "0", "0"
 *                       -> authkey; 1/1 no such account; 1/2 wrong password;
 *                       1/3 the signature is not the hex SHA-1 of time followed by random
 *   oAuth               token, openid, "QQ" or "SINA", platform, guid, "1", ""
 *                       -> authkey of the account of that QQ or Weibo user (made at its first sign-in)
 *   existsUserAndEmail  name, email, language, guid -> 0/0 a code is mailed to the e-mail;
 *                       1/1 no such account; 1/2 the e-mail is not the account's
 *   forgotPwd           name, new pwd, code, guid -> 0/0 the password is changed; 1/1; 4/46 not the
 *                       code that was mailed
 *   getUserinfo         authkey -> name, realname, tel, email, addr, loginnum, lasttime, ispwdtry,
 *                       imagehead (the avatar's address, "0" when there is none); tel and email
 *                       "未填写" ("not filled in") when none is bound
 *   upHeadImage         authkey -> filename, upkey: the key and the token of an avatar upload (Uploads)
 * Each: 2/2 a needed parameter is empty; 1/1001 the authkey is not (or no longer) valid. The first
 * parameter is the api's name.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApis {

	private static final SecureRandom random = new SecureRandom();

	static void install(AccountServer s) {
		s.register("add", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				int code = create(server, arg(p, 1), arg(p, 2), arg(p, 3), arg(p, 4), arg(p, 5), arg(p, 6));
				return code == 0 ? AccountServer.result(0, 0) : AccountServer.result(code, code);
			}
		});
		s.register("login", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				if (!sha1(arg(p, 7) + arg(p, 8)).equals(arg(p, 6))) return AccountServer.result(1, 3);
				synchronized (server.store) {
					int code = check(server, arg(p, 1), arg(p, 2));
					if (code != 0) return AccountServer.result(1, code);
					return AccountServer.result(0, 0).put("authkey", signIn(server, arg(p, 1)));
				}
			}
		});
		s.register("oAuth", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				if (arg(p, 1).isEmpty() || arg(p, 2).isEmpty() || !(arg(p, 3).equals("QQ") || arg(p, 3).equals("SINA")))
					return AccountServer.result(2, 2);
				synchronized (server.store) {
					JSONObject account = oAuth(server, arg(p, 3), arg(p, 2), "");
					return AccountServer.result(0, 0).put("authkey", signIn(server, account.getString("name")));
				}
			}
		});
		s.register("existsUserAndEmail", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				if (arg(p, 1).isEmpty() || arg(p, 2).isEmpty()) return AccountServer.result(2, 2);
				synchronized (server.store) {
					JSONObject account = server.store.section("accounts").optJSONObject(arg(p, 1));
					if (account == null) return AccountServer.result(1, 1);
					if (!account.optString("email").equalsIgnoreCase(arg(p, 2))) return AccountServer.result(1, 2);
					String code = String.valueOf(100000 + random.nextInt(900000));
					account.put("resetcode", code);
					mail(server, account.getString("email"), code);
					server.store.save();
					return AccountServer.result(0, 0);
				}
			}
		});
		s.register("forgotPwd", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				if (arg(p, 1).isEmpty() || arg(p, 2).isEmpty() || arg(p, 3).isEmpty()) return AccountServer.result(2, 2);
				synchronized (server.store) {
					JSONObject account = server.store.section("accounts").optJSONObject(arg(p, 1));
					if (account == null) return AccountServer.result(1, 1);
					if (!arg(p, 3).equals(account.optString("resetcode"))) return AccountServer.result(4, 46);
					account.remove("resetcode");
					account.put("pwd", arg(p, 2)).put("ispwdtry", "1");
					server.store.save();
					return AccountServer.result(0, 0);
				}
			}
		});
		s.register("getUserinfo", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				synchronized (server.store) {
					JSONObject account = account(server, arg(p, 1));
					if (account == null) return AccountServer.result(1, 1001);
					JSONObject r = AccountServer.result(0, 0);
					for (String field : new String[] { "name", "realname", "tel", "email", "addr", "lasttime", "ispwdtry" })
						r.put(field, account.optString(field));
					for (String field : new String[] { "tel", "email" })
						if (r.getString(field).isEmpty()) r.put(field, "未填写");
					String head = account.optString("imagehead");
					return r.put("loginnum", account.optInt("loginnum"))
							.put("imagehead", head.isEmpty() ? "0" : Uploads.address(server, head));
				}
			}
		});
		s.register("upHeadImage", new AccountServer.Api() {
			public JSONObject handle(AccountServer server, String[] p) throws JSONException {
				synchronized (server.store) {
					JSONObject account = account(server, arg(p, 1));
					if (account == null) return AccountServer.result(1, 1001);
					String key = "head/" + account.getString("name") + "-" + System.currentTimeMillis() + ".png";
					String upkey = Uploads.expect(server, account.getString("name"), key);
					return AccountServer.result(0, 0).put("filename", key).put("upkey", upkey);
				}
			}
		});
	}

	/** Parameter i, "" when it is missing or null. */
	static String arg(String[] p, int i) {
		return i < p.length && p[i] != null ? p[i] : "";
	}

	/** A new account: 0 made; 4 the name is taken; 2 name or password empty, or ':' in the name. */
	static int create(AccountServer server, String name, String pwd, String realname, String email, String tel,
			String addr) throws JSONException {
		if (name.isEmpty() || pwd.isEmpty() || name.contains(":")) return 2;
		synchronized (server.store) {
			JSONObject accounts = server.store.section("accounts");
			if (accounts.has(name)) return 4;
			accounts.put(name, new JSONObject().put("name", name).put("pwd", pwd).put("ispwdtry", "1")
					.put("realname", given(realname)).put("email", given(email)).put("tel", given(tel))
					.put("addr", given(addr)).put("imagehead", "").put("loginnum", 0).put("lasttime", ""));
			server.store.save();
			return 0;
		}
	}

	/** Checks a name and password: 0 they match; 1 no such account; 2 wrong password. */
	static int check(AccountServer server, String name, String pwd) throws JSONException {
		JSONObject account = server.store.section("accounts").optJSONObject(name);
		if (account == null) return 1;
		return !account.optString("pwd").isEmpty() && account.optString("pwd").equals(pwd) ? 0 : 2;
	}

	/** The account of a QQ or Weibo user, made at its first sign-in (nickname: its realname then). */
	static JSONObject oAuth(AccountServer server, String type, String openid, String nickname) throws JSONException {
		JSONObject accounts = server.store.section("accounts");
		for (Iterator<String> it = accounts.keys(); it.hasNext();) {
			JSONObject a = accounts.getJSONObject(it.next());
			if (type.equals(a.optString("oauth")) && openid.equals(a.optString("openid"))) return a;
		}
		String name = type.toLowerCase() + "_" + openid;
		for (int n = 2; accounts.has(name); n++) name = type.toLowerCase() + "_" + openid + "_" + n;
		JSONObject account = new JSONObject().put("name", name).put("pwd", "").put("ispwdtry", "0")
				.put("oauth", type).put("openid", openid).put("realname", nickname).put("email", "")
				.put("tel", "").put("addr", "").put("imagehead", "").put("loginnum", 0).put("lasttime", "");
		accounts.put(name, account);
		server.store.save();
		return account;
	}

	/** Counts a sign-in of the account. */
	static void count(AccountServer server, String name) throws JSONException {
		JSONObject account = server.store.section("accounts").getJSONObject(name);
		account.put("loginnum", account.optInt("loginnum") + 1)
				.put("lasttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		server.store.save();
	}

	/** Counts a sign-in of the account and gives it a new authkey. */
	static String signIn(AccountServer server, String name) throws JSONException {
		count(server, name);
		String token = token();
		server.store.section("tokens").put(token, name);
		server.store.save();
		return name + ":" + token;
	}

	/** The account an authkey "<name>:<token>" was given to, or null. */
	public static JSONObject account(AccountServer server, String authkey) throws JSONException {
		if (authkey == null || authkey.indexOf(':') < 0) return null;
		String name = server.store.section("tokens").optString(authkey.substring(authkey.lastIndexOf(':') + 1), null);
		return name == null ? null : server.store.section("accounts").optJSONObject(name);
	}

	/** Sends a mail: kept in section "outbox" under the address, and shown on standard output. */
	static void mail(AccountServer server, String to, String code) throws JSONException {
		server.store.section("outbox").put(to, code);
		System.out.println("account server: mail to " + to + ": your code is " + code);
	}

	/** A random token of 32 hex digits. */
	static String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	static String sha1(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** A field as given; "-1" and "未填写" ("not filled in") are what the callers send for none. */
	static String given(String value) {
		return value.equals("-1") || value.equals("未填写") ? "" : value;
	}
}
