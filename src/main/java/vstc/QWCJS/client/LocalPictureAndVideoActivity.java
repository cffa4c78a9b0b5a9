package vstc.QWCJS.client;

import android.app.Activity;

/**
 * One camera's local pictures and recordings (extras camera_name, cameraid, isSensorPic).
 * Skeleton until the Local media issue.
 */
public class LocalPictureAndVideoActivity extends Activity {
}
