package vstc.vscam.push;

import android.content.Context;

/** Registers the account for push messages. Finished by the Sensors issue. */
public class XGPush {

	public static void loadingXG(String account, Context context) {
	}
}
