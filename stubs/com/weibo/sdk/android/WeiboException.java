// Stand-in for the Sina Weibo SDK (a sign-in service): an error reported by the Weibo API.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
