// Stand-in for the Sina Weibo SDK (a sign-in service): Weibo sign-in from an activity.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/** No sign-in happens yet: the listener is not called. */
	public void authorize(WeiboAuthListener listener) {
	}

	/** Hands on the result of the sign-in activity; none is started yet. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
