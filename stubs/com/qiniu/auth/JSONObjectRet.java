// Replacement for the old Qiniu upload SDK (not served by any registry): what an upload reports.
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	/** Bytes sent so far, of total. */
	public abstract void onProcess(long current, long total);

	/** resp: the upload server's JSON reply ("hash" and the "x:" parameters). */
	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(Exception ex);
}
