// Replacement for the old Qiniu upload SDK (not served by any registry): upload of a file under a key
// with an upload token. The file goes to the upload address of the app's local account server (the
// "service" setting in assets/public_resources.txt, path "upload"), which keeps it: POST
// upload?token=..&key=..&x:..=.. with the file as the body, on a thread of its own.
package com.qiniu.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import com.qiniu.auth.JSONObjectRet;

import android.content.Context;
import android.net.Uri;

public class IO {

	/** The key the next upload is stored under; the app sets it from its server's reply. */
	public static String UNDEFINED_KEY;

	public static void putFile(final Context context, final String uptoken, final String key, final Uri uri,
			final PutExtra extra, final JSONObjectRet ret) {
		new Thread() {
			public void run() {
				try {
					byte[] file = read(uri.getScheme() == null || uri.getScheme().equals("file")
							? new FileInputStream(new File(uri.getPath()))
							: context.getContentResolver().openInputStream(uri));
					StringBuilder url = new StringBuilder(service(context)).append("upload?token=")
							.append(URLEncoder.encode(uptoken, "UTF-8")).append("&key=").append(URLEncoder.encode(key, "UTF-8"));
					if (extra != null && extra.params != null) {
						for (Map.Entry<String, String> p : extra.params.entrySet())
							url.append('&').append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
									.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					OutputStream out = conn.getOutputStream();
					out.write(file);
					out.close();
					ret.onProcess(file.length, file.length);
					int code = conn.getResponseCode();
					InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
					String reply = in == null ? "" : new String(read(in), "UTF-8");
					conn.disconnect();
					if (code != HttpURLConnection.HTTP_OK) throw new IOException("upload refused (" + code + "): " + reply);
					ret.onSuccess(new JSONObject(reply));
				} catch (Exception e) {
					ret.onFailure(e);
				}
			}
		}.start();
	}

	/** The app's "service" setting: its account server, which takes the uploads. */
	private static String service(Context context) throws Exception {
		return new JSONObject(new String(read(context.getAssets().open("public_resources.txt")), "UTF-8"))
				.getString("service");
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
