// Stand-in for Tencent's QQ connect SDK (a sign-in service): the listener of a QQ sign-in.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	/** response: "openid", "access_token" and "expires_in" (seconds). */
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
