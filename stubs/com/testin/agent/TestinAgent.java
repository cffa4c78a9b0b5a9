// Stand-in for the Testin crash-report SDK (not served by any registry): it reports nothing.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

	public static void onResume(Context context) {
	}

	public static void onStop(Context context) {
	}

	public static void setUserInfo(String user) {
	}
}
