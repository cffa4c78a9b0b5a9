// Stand-in for Tencent's XG push SDK (a push service): the result of a push registration.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/** data: the device token. */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
