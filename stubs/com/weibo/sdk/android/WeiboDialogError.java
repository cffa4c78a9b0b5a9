// Stand-in for the Sina Weibo SDK (a sign-in service): an error of the authorisation dialog.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
