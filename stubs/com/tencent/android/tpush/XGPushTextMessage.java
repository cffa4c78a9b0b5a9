// Stand-in for Tencent's XG push SDK (a push service): a push message as it arrives.
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private String title;
	private String customContent;

	XGPushTextMessage(String title, String customContent) {
		this.title = title;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	/** The message's own fields, as JSON text. */
	public String getCustomContent() {
		return customContent;
	}
}
