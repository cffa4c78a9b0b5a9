package object.p2pipcam.content;

import android.os.Environment;

/** The app's folders and server settings. */
public class ContentCommon {

	/** Camera thumbnails <did>.jpg (written to <external storage>/eye4/epitome), as a URI prefix for the image loader. */
	public static final String BASE_SDCARD_IMAGES = "file://"
			+ Environment.getExternalStorageDirectory().getAbsolutePath() + "/eye4/epitome/";
	/** Snapshots of cameras found on the LAN (<external storage>/eye4/temp), as a URI prefix. */
	public static final String BASE_SDCARD_TEMP = "file://"
			+ Environment.getExternalStorageDirectory().getAbsolutePath() + "/eye4/temp/";

	/** Base address of the account server: the "service" key of assets/public_resources.txt. */
	public static String ConnectionURLNew;
	/** Address of the app-update XML: update.xml of the account server (set by StartActivity). */
	public static String uriUpdate;
	/** Alarm server address written to the cameras; none is configured yet. */
	public static String MemberAdd;
	/** Initialisation string of the P2P library; none is configured yet. */
	public static String initString;
}
