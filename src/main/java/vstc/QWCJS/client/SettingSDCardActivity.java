package vstc.QWCJS.client;

import android.app.Activity;

/**
 * A camera's SD-card settings (BridgeService slot sdcardActivity). Skeleton until the Camera
 * settings issue.
 */
public class SettingSDCardActivity extends Activity {
}
