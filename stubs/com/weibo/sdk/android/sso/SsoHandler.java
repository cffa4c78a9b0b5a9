// Stand-in for the Sina Weibo SDK (a sign-in service): Weibo sign-in from an activity, with no Weibo
// server reached. A sign-in completes at once for the device's one Weibo user: its uid is made from the
// app key and the app's package, its access token from the uid and the time.
package com.weibo.sdk.android.sso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	/** Signs the user in; the listener gets "access_token", "expires_in" (30 days) and "uid" on the main thread. */
	public void authorize(final WeiboAuthListener listener) {
		String h = sha1(weibo.appKey + ":" + activity.getPackageName());
		String uid = String.valueOf(Long.parseLong(h.substring(0, 12), 16) % 9000000000L + 1000000000L);
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "2.00" + sha1(uid + ":" + System.nanoTime()).substring(0, 28));
		values.putString("expires_in", "2592000");
		try {
			InputStream in = activity.getAssets().open("public_resources.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			in.close();
			Weibo.pictures = new JSONObject(out.toString("UTF-8")).getString("service") + "pictures/sina/";
		} catch (Exception e) {
			Weibo.pictures = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in's sign-in starts no activity: there is no result to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
