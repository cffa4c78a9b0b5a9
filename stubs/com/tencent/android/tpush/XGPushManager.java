// Stand-in for Tencent's XG push SDK (a push service, not served by any registry): registration of
// this device for the account's push messages. No push service is reached yet, so registration
// reports failure.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onFail(null, -1, "no push service");
	}

	public static void unregisterPush(Context context) {
	}
}
