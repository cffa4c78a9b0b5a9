// Stand-in for Tencent's QQ connect SDK (a sign-in service, not served by any registry): QQ sign-in
// and the QQ API requests made after it, with no QQ server reached. A sign-in completes at once for the
// device's one QQ user: its openid is made from the app id and the app's package, its access token from
// the openid and the time. The user's profile is made from the openid; its picture is on the app's
// local account server (the "service" setting in assets/public_resources.txt, path pictures/qq/).
package com.tencent.tauth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private final String appId;
	private final Context context;
	private String accessToken;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}

	/** True after a sign-in, until logout. */
	public boolean isSessionValid() {
		return accessToken != null;
	}

	/** Signs the user in; the listener gets "openid", "access_token" and "expires_in" (90 days) on the main thread. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = new JSONObject();
		try {
			String openid = sha1(appId + ":" + activity.getPackageName()).substring(0, 32).toUpperCase();
			accessToken = sha1(openid + ":" + System.nanoTime()).substring(0, 32).toUpperCase();
			values.put("openid", openid).put("access_token", accessToken).put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void logout(Context context) {
		accessToken = null;
	}

	/** The stand-in's sign-in starts no activity: there is no result to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * A QQ API request. "user/get_user_info" and "user/get_simple_userinfo" with the "openid" and
	 * "access_token" of a sign-in give the user's "nickname" and pictures ("figureurl_qq_2"); otherwise
	 * ret is not 0 and there are no user fields.
	 */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) {
		JSONObject reply = new JSONObject();
		try {
			String openid = params == null ? null : params.getString("openid");
			if (openid == null || openid.isEmpty() || params.getString("access_token", "").isEmpty()
					|| !(graphPath.equals("user/get_user_info") || graphPath.equals("user/get_simple_userinfo"))) {
				return reply.put("ret", 100000).put("msg", "no such request or no sign-in");
			}
			String picture = service() + "pictures/qq/" + openid + ".png";
			return reply.put("ret", 0).put("nickname", "QQ user " + openid.substring(0, Math.min(6, openid.length())))
					.put("figureurl_qq_1", picture).put("figureurl_qq_2", picture);
		} catch (Exception e) {
			return reply;
		}
	}

	/** The app's "service" setting: its local account server. */
	private String service() throws Exception {
		InputStream in = context.getAssets().open("public_resources.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		return new JSONObject(out.toString("UTF-8")).getString("service");
	}

	static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
