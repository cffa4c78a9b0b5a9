package vstc.QWCJS.client;

import android.app.Activity;

/**
 * The add-camera menu that CamerGridActivity opens (request 201). Skeleton until the Add
 * camera issue.
 */
public class MainAddCaremaActivity extends Activity {
}
