package object.p2pipcam.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * Sign-out from CamerGridActivity's menu. Skeleton: the sign-out itself is the Cameras and User
 * account issues' work.
 */
public class ExitLoginDialog {

	public static void exitLogin(Context context, Activity activity) {
	}
}
