package vstc.vscam.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.utils.LogTools;

/**
 * Client of the account server (ContentCommon.ConnectionURLNew): POST &lt;service&gt;&lt;api&gt; with the
 * parameters in order as a form body "p=..&p=..", a null parameter written as a bare "p".
 */
public class WebData {

	/** Sends api with its positional params; the reply text, or null when the server cannot be reached. */
	public static String sendHttpMessge(String api, String[] params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i++) {
				if (i > 0) body.append('&');
				body.append('p');
				if (params[i] != null) body.append('=').append(URLEncoder.encode(params[i], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(ContentCommon.ConnectionURLNew + api).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) reply.write(buf, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			LogTools.LogWe("WebData " + api + ": " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Fills LocalCameraData.serviceData with the signed-in account's cameras (api "getDevsList": a
	 * "list" of {did, name, user, pwd, push}); true when it has any.
	 */
	public static boolean getWebServiceDataByVstarcamAccount() {
		String reply = sendHttpMessge("getDevsList",
				new String[] { "getDevsList", LoginData.LOGIN_SUCESS_AUTHKEY_NEW });
		LocalCameraData.serviceData.clear();
		try {
			JSONObject obj = new JSONObject(reply == null ? "{}" : reply);
			JSONArray list = obj.optJSONArray("list");
			if (obj.optInt("ret", -1) != 0 || obj.optInt("errcode", -1) != 0 || list == null) {
				return false;
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject dev = list.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cameraid", dev.optString("did"));
				map.put("camera_name", dev.optString("name"));
				map.put("camera_pwd", dev.optString("pwd"));
				map.put("camera_push", dev.optString("push"));
				LocalCameraData.serviceData.add(map);
			}
		} catch (JSONException e) {
			LogTools.LogWe("getDevsList: " + e);
		}
		return !LocalCameraData.serviceData.isEmpty();
	}
}
