package object.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A gallery whose items each fill it: the cameras found on the card add screens (id thumb_gallery) and
 * a camera's pictures at full size (LocalPictureAndVideoActivity). A fling moves on by one item.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The items do not follow the finger: the fling alone moves on, and no item is left between two. */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// the item on the right comes when the finger goes left
		int next = getSelectedItemPosition() + (velocityX < 0 ? 1 : -1);
		if (next >= 0 && next < getCount()) {
			setSelection(next);
		}
		return true;
	}
}
