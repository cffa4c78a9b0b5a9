package vstc.QWCJS.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import object.p2pipcam.content.ContentCommon;

import org.json.JSONObject;

/**
 * The launcher: reads the account server's address (the "service" setting of
 * assets/public_resources.txt) into ContentCommon.ConnectionURLNew, and the app-update XML there into
 * ContentCommon.uriUpdate, then opens Login, which may sign
 * in at once, and hands on the isNotifiy extra that a push notification sets.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ContentCommon.ConnectionURLNew = new JSONObject(readTextFile(getAssets().open("public_resources.txt")))
					.optString("service");
			ContentCommon.uriUpdate = ContentCommon.ConnectionURLNew + "update.xml";
		} catch (Exception e) {
		}
		Intent it = new Intent(this, Login.class);
		String isNotifiy = getIntent().getStringExtra("isNotifiy");
		if (isNotifiy != null)
			it.putExtra("isNotifiy", isNotifiy);
		startActivity(it);
		finish();
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readTextFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
		} finally {
			inputStream.close();
		}
		return outputStream.toString("UTF-8");
	}
}
