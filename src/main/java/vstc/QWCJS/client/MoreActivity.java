package vstc.QWCJS.client;

import android.app.Activity;

/**
 * The fourth tab of MainActivity (extras accname, accpwd, isThirdLogin, OpenId, login_isauto).
 * Skeleton until the Cameras issue.
 */
public class MoreActivity extends Activity {
}
