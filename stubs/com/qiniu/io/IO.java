// Replacement for the old Qiniu upload SDK (not served by any registry): upload of a file under a key
// with an upload token. No upload server is reached yet, so every upload reports failure.
package com.qiniu.io;

import java.io.IOException;

import com.qiniu.auth.JSONObjectRet;

import android.content.Context;
import android.net.Uri;

public class IO {

	/** The key the next upload is stored under; the app sets it from its server's reply. */
	public static String UNDEFINED_KEY;

	public static void putFile(Context context, String uptoken, String key, Uri uri, PutExtra extra,
			JSONObjectRet ret) {
		ret.onFailure(new IOException("no upload server"));
	}
}
