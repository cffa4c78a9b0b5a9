// Stand-in for the Sina Weibo SDK (a sign-in service): the user-profile request of the Weibo API, with
// no Weibo server reached. The profile is made from the uid; the picture is on the app's local account
// server (Weibo.pictures, set at sign-in).
package com.weibo.sdk.android.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken token) {
	}

	/** The user's profile ("id", "name", "screen_name", "profile_image_url"), to the listener on a thread of its own. */
	public void show(final long uid, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					String name = "Weibo user " + uid;
					listener.onComplete(new JSONObject().put("id", uid).put("name", name).put("screen_name", name)
							.put("profile_image_url", Weibo.pictures + uid + ".png").toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}.start();
	}
}
