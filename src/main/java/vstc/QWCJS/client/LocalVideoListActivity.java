package vstc.QWCJS.client;

import android.app.Activity;

/**
 * One camera's local recordings (extras camera_name, cameraid). Skeleton until the Local
 * media issue.
 */
public class LocalVideoListActivity extends Activity {
}
