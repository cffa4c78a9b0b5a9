package vstc.QWCJS.client;

import android.app.Activity;

/**
 * Alarm log of one plain camera, opened by the alarm notification (cameraid, camera_name,
 * log_content) and by CamerListViewActivity. Skeleton until the Sensors issue.
 */
public class AlarmLogActivity extends Activity {
}
