// Stand-in for the Sina Weibo SDK (a sign-in service): the listener of a Weibo API request.
package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {

	/** response: the JSON reply text. */
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
