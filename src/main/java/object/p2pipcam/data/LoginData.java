package object.p2pipcam.data;

import java.io.File;

import android.content.Context;
import android.os.Build;

/** The signed-in session: the auth key "<account>:<key>" the account server returned, and its account name. */
public class LoginData {

	public static String LOGIN_SUCESS_AUTHKEY_NEW;
	public static String LOGIN_SUCESS_USERNAME;

	/** The app's own files directory, ending with a separator (the avatar is kept there). */
	public static String insatllPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	/** The phone's brand and model, sent as "brand" with a sign-in. */
	public static String getDeviceInfo(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}
}
