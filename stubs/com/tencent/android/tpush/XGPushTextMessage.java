// Stand-in for Tencent's XG push SDK (a push service): a push message as it arrives.
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private String title;
	private String customContent;

	public String getTitle() {
		return title;
	}

	/** The message's own fields, as JSON text. */
	public String getCustomContent() {
		return customContent;
	}
}
