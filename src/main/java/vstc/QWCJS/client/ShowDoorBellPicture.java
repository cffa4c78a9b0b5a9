package vstc.QWCJS.client;

import android.app.Activity;

/**
 * Shows a door-bell picture (extras path and time). Skeleton until the Sensors issue.
 */
public class ShowDoorBellPicture extends Activity {
}
