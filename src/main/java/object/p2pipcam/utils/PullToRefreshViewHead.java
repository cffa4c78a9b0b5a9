package object.p2pipcam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pull-down-to-refresh container around the camera list (id ipcammain). Finished by the Cameras
 * issue; for now it lays out its children and reports no pull.
 */
public class PullToRefreshViewHead extends LinearLayout {

	public interface OnHeaderToRefreshListener {
		void onHeaderToRefresh(PullToRefreshViewHead view);
	}

	public PullToRefreshViewHead(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshViewHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** String resources of the header and footer labels. */
	public void setStringRes(int lastUpdate, int pullLabel, int releaseLabel, int refreshingLabel,
			int footerReleaseLabel, int footerPullLabel, int footerRefreshingLabel) {
	}

	public void setOnHeaderToRefreshListener(OnHeaderToRefreshListener listener) {
	}

	public void onHeaderToRefreshComplete() {
	}
}
