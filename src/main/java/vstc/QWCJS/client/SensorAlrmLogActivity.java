package vstc.QWCJS.client;

import android.app.Activity;

/**
 * Alarm and event log of a sensor-hub camera (extras cameraid, camera_name, camera_pwd, ...).
 * Skeleton until the Sensors issue.
 */
public class SensorAlrmLogActivity extends Activity {
}
