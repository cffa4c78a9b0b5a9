package object.p2pipcam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The round avatar view of layout user_set. The circular clip is done by the User account issue. */
public class CircularImage extends ImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
