package com.jalnotro.ah264decode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Common {

	/**
	 * The stored result of RenderSurfaceView.detectDecoder ("key_ffmpeg_decode_status"): null
	 * before the probe, true when it decoded.
	 */
	@SuppressWarnings("deprecation")
	public static Boolean isFFMPEGSupported(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (!sp.contains("key_ffmpeg_decode_status")) {
			return null;
		}
		return sp.getInt("key_ffmpeg_decode_status", 0) == 1;
	}
}
