// Stand-in for the Sina Weibo SDK (a sign-in service): the access token a Weibo sign-in gives.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	public Oauth2AccessToken(String token, String expiresIn) {
	}
}
