/*
 * Intercepts a downward drag that starts while the child list is at its top, then drives a header
 * TextView from the drag distance. onInterceptTouchEvent only watches for the gesture. Once it
 * returns true, onTouchEvent gets the rest of the gesture, sizes the header to half the finger
 * travel and decides on release whether to refresh. The refreshing flag blocks new pulls until the
 * owner calls onHeaderToRefreshComplete, which also stamps the last-update time shown under later
 * labels.
 */
package object.p2pipcam.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-down-to-refresh container around the camera list (id ipcammain): pulling the list down from
 * its top shows a header (pull label, then release label past the release distance); releasing
 * there shows the refreshing label and calls the listener, until onHeaderToRefreshComplete.
 */
public class PullToRefreshViewHead extends LinearLayout {

	/**
	 * Called once per release past releaseDistance; the owner must call onHeaderToRefreshComplete
	 * afterwards, or no further pull is accepted.
	 */
	public interface OnHeaderToRefreshListener {
		void onHeaderToRefresh(PullToRefreshViewHead view);
	}

	private final TextView header;
	private final int touchSlop;
	/**
	 * 60 dp in pixels, for example 120 px at density 2; because onTouchEvent halves the drag, that
	 * needs 240 px of finger travel.
	 */
	private final int releaseDistance;
	private OnHeaderToRefreshListener listener;
	/**
	 * String resource ids; 0 means unset, which show renders as empty text.
	 */
	private int lastUpdateLabel, pullLabel, releaseLabel, refreshingLabel;
	private String lastUpdate;
	private float downY;
	private boolean pulling, refreshing;

	public PullToRefreshViewHead(Context context) {
		this(context, null);
	}

	public PullToRefreshViewHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		// The header is added before any children inflated from layout, so it sits above the list.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** String resources of the header and footer labels (this view has no footer). */
	public void setStringRes(int lastUpdate, int pullLabel, int releaseLabel, int refreshingLabel,
			int footerReleaseLabel, int footerPullLabel, int footerRefreshingLabel) {
		this.lastUpdateLabel = lastUpdate;
		this.pullLabel = pullLabel;
		this.releaseLabel = releaseLabel;
		this.refreshingLabel = refreshingLabel;
	}

	public void setOnHeaderToRefreshListener(OnHeaderToRefreshListener listener) {
		this.listener = listener;
	}

	public void onHeaderToRefreshComplete() {
		refreshing = false;
		// Set only here, so no last-update line appears until the first refresh has finished.
		lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each gesture starts here: both methods measure from this down position, and pulling
		// resets so an earlier pull does not carry over.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing
				&& ev.getY() - downY > touchSlop && listAtTop()) {
			// Returning true takes the gesture from the list; the later MOVE and UP events then
			// reach onTouchEvent, measured from this DOWN.
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the finger travel becomes the header height, so a 200 px drag gives 100 px; the
		// check below doubles it back to compare the raw travel with touchSlop.
		float pulled = (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Covers a drag that reaches this view without having been intercepted.
			if (!pulling && !refreshing && pulled * 2 > touchSlop && listAtTop()) {
				pulling = true;
			}
			if (pulling) {
				show(pulled >= releaseDistance ? releaseLabel : pullLabel, (int) pulled);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL never starts a refresh, even past the distance; the header is then hidden
			// unless a refresh is already running.
			if (pulling && pulled >= releaseDistance && ev.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				// While refreshing, the header stays at releaseDistance height.
				show(refreshingLabel, releaseDistance);
				if (listener != null) {
					listener.onHeaderToRefresh(this);
				}
			} else if (!refreshing) {
				header.setVisibility(GONE);
			}
			pulling = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void show(int label, int height) {
		String text = label == 0 ? "" : getContext().getString(label);
		if (lastUpdate != null && lastUpdateLabel != 0) {
			text += "\n" + getContext().getString(lastUpdateLabel) + " " + lastUpdate;
		}
		header.setText(text);
		// Upward drags give a negative height, which is clamped to 0.
		header.setMinHeight(Math.max(0, height));
		header.setVisibility(VISIBLE);
	}

	/** True when the list inside is scrolled to its top (or there is no list). */
	private boolean listAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView) {
				AbsListView list = (AbsListView) child;
				// An empty list counts as at its top. Otherwise the first adapter position must be
				// visible, with its top not scrolled above the padding. Only the first AbsListView
				// child is checked.
				return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop());
			}
		}
		return true;
	}
}
