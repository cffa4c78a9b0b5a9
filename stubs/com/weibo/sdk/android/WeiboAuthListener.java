// Stand-in for the Sina Weibo SDK (a sign-in service): the listener of a Weibo authorisation.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values: "access_token", "expires_in" and "uid". */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
