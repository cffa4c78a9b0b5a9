// Stand-in for the vendor's OpenGL video view, used in the play screen's layout. OpenGL cannot
// run under the host, so this is a plain View; it shows no frames yet.
package com.opgl.decode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GLFrameSurface extends View {

	public GLFrameSurface(Context context) {
		super(context);
	}

	public GLFrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No OpenGL context is made here, so the version is not used. */
	public void setEGLContextClientVersion(int version) {
	}

	/** Nothing is drawn yet. */
	public void setRenderer(GLFrameRenderer renderer) {
	}
}
