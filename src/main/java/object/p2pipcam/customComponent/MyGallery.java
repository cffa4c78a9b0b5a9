package object.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The thumbnail strip of the card add screens (id thumb_gallery). Finished by the Local media issue. */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
