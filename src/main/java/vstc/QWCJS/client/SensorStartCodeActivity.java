package vstc.QWCJS.client;

import android.app.Activity;

/**
 * Pairs a new sensor of one type with a camera (extras type, did, pwd; request 2014).
 * Skeleton until the Sensors issue.
 */
public class SensorStartCodeActivity extends Activity {
}
