package object.p2pipcam.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import vstc.QWCJS.client.LoginByVstarcam;
import vstc.vscam.catcherror.MyApplication;
import vstc2.nativecaller.NativeCaller;

/**
 * Sign-out from CamerGridActivity's exit-login dialog: the camera sessions end, the saved login type,
 * third-party sign-ins and password are cleared (so nothing signs in again by itself), and the app
 * returns to LoginByVstarcam, closing its screens.
 */
public class ExitLoginDialog {

	public static void exitLogin(Context context, Activity activity) {
		NativeCaller.Free();
		context.getSharedPreferences("login_type", 0).edit().putString("login_type", "").commit();
		context.getSharedPreferences("sinaInfo", 0).edit().clear().commit();
		context.getSharedPreferences("qq_username", 0).edit().clear().commit();
		context.getSharedPreferences("userinfo", 0).edit().putString("userpwd", "").commit();
		Intent intent = new Intent(context, LoginByVstarcam.class);
		intent.putExtra("isLogin", "1");
		activity.startActivity(intent);
		MyApplication.getInstance().exit();
		activity.finish();
	}
}
