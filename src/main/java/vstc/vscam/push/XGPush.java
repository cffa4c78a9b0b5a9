package vstc.vscam.push;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import object.p2pipcam.utils.LogTools;

/**
 * Registers this device for the account's push messages (XG push) at sign-in, while the user's push
 * switch (startPush/open, on until set) is on. XGPushReceiver hands the messages on.
 */
public class XGPush {

	public static void loadingXG(String account, Context context) {
		if (!context.getSharedPreferences("startPush", 0).getBoolean("open", true)) {
			return;
		}
		XGPushManager.registerPush(context, account, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				LogTools.LogWe("XG push registered, token " + data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				LogTools.LogWe("XG push registration failed: " + errCode + " " + msg);
			}
		});
	}
}
