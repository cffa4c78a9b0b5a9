// Replacement for the old Qiniu upload SDK (not served by any registry): extra fields of an upload.
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {

	/** Parameters sent with the file, named "x:..." */
	public HashMap<String, String> params;
}
