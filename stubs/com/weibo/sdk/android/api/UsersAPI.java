// Stand-in for the Sina Weibo SDK (a sign-in service): the user-profile request of the Weibo API.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken token) {
	}

	/** Nothing is asked yet: no reply reaches the listener. */
	public void show(long uid, RequestListener listener) {
	}
}
