// Stand-in for Tencent's XG push SDK (a push service, not served by any registry): registration of
// this device for the account's push messages. No push service is reached: registration succeeds at
// once, giving this device's token, and the registration (preferences "xg_push": registered, with
// the account, null for none) is kept until unregistration. Push messages are the Sensors issue's.
package com.tencent.android.tpush;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushManager {

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = sp.getString("token", UUID.randomUUID().toString().replace("-", ""));
		sp.edit().putString("token", token).putBoolean("registered", true).putString("account", account).commit();
		callback.onSuccess(token, 0);
	}

	public static void unregisterPush(Context context) {
		context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putBoolean("registered", false)
				.remove("account").commit();
	}
}
