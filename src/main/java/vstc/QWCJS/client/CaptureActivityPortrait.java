package vstc.QWCJS.client;

import android.app.Activity;

/**
 * The QR-code scan screen that AddCameraByHand returns to. Skeleton until the Add camera
 * issue.
 */
public class CaptureActivityPortrait extends Activity {
}
