package vstc.QWCJS.client;

import android.app.Activity;

/**
 * The recordings on a camera's SD card (extras camera_name, cameraid, camera_pwd, camera_user;
 * BridgeService.getTFRecordFileList). Skeleton until the Local media issue.
 */
public class PlayBackTFActivity extends Activity {
}
