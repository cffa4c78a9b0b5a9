// Stand-in for the vendor's OpenGL video view, used in the play screens' layouts. OpenGL cannot run
// under the host, so this is a plain View: it draws its renderer's last frame scaled to the view, over
// its background (where the play screen puts JPEG frames).
package com.opgl.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GLFrameSurface extends View {

	private GLFrameRenderer renderer;

	public GLFrameSurface(Context context) {
		super(context);
	}

	public GLFrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No OpenGL context is made here, so the version is not used. */
	public void setEGLContextClientVersion(int version) {
	}

	public void setRenderer(GLFrameRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = renderer == null ? null : renderer.frame();
		if (frame != null) {
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
