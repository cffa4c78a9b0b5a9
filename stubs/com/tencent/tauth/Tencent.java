// Stand-in for Tencent's QQ connect SDK (a sign-in service, not served by any registry): QQ sign-in
// and the QQ API requests made after it.
package com.tencent.tauth;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** No one is signed in. */
	public boolean isSessionValid() {
		return false;
	}

	/** No sign-in happens yet: the listener is not called. */
	public void login(Activity activity, String scope, IUiListener listener) {
	}

	public void logout(Context context) {
	}

	/** Hands on the result of the sign-in activity; none is started yet. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * A QQ API request (graphPath such as "user/get_user_info", params with the token). No request
	 * is made yet: the reply holds no field, so the caller's field reads fail with JSONException.
	 */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) {
		return new JSONObject();
	}
}
