package vstc.vscam.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import vstc.QWCJS.client.BridgeService;

/** Receives the XG push messages (declared in the manifest) and hands each to BridgeService, which notifies. */
public class XGPushReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		BridgeService.getXGPushNotification(context, message);
	}
}
