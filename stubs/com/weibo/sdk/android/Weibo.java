// Stand-in for the Sina Weibo SDK (a sign-in service, not served by any registry): the app's key and
// redirect address for Weibo sign-in. No Weibo server is reached (see sso/SsoHandler, api/UsersAPI).
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	/** The app key the sign-in is for. */
	public String appKey;

	/** Where the stand-in's users' pictures are: the app's local account server, set at sign-in. */
	public static String pictures;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		return instance;
	}
}
