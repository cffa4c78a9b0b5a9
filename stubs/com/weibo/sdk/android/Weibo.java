// Stand-in for the Sina Weibo SDK (a sign-in service, not served by any registry): the app's key and
// redirect address for Weibo sign-in.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
