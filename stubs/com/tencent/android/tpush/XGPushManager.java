// Stand-in for Tencent's XG push SDK (a push service, not served by any registry): registration of
// this device for the account's push messages. No push service is reached: registration succeeds at
// once, giving this device's token, and the registration (preferences "xg_push": registered, with
// the account, null for none) is kept until unregistration. A push message to an account arrives
// when a test or a try asks (pushToAccount), as the broadcast ACTION_PUSH_MESSAGE to this app's
// XGPushBaseReceiver, if this device is registered under that account.
package com.tencent.android.tpush;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class XGPushManager {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	/** The push service sends the message (title, custom content: JSON) to the account; false: not delivered here. */
	public static boolean pushToAccount(Context context, String account, String title, String customContent) {
		SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		if (!sp.getBoolean("registered", false) || account == null || !account.equals(sp.getString("account", null))) {
			return false;
		}
		context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
				.putExtra("title", title).putExtra("custom_content", customContent));
		return true;
	}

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
