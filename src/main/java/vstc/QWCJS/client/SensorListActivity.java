package vstc.QWCJS.client;

import android.app.Activity;

/**
 * The sensors of one camera (extras did, pwd), opened by DeviceStartCodeChoiceCameraActivity.
 * Skeleton until the Sensors issue.
 */
public class SensorListActivity extends Activity {
}
