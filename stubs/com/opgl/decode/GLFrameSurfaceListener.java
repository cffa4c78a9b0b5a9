// Stand-in for the vendor's OpenGL video view's listener interface, which the play screen implements.
package com.opgl.decode;

public interface GLFrameSurfaceListener {

	void onPlayState(int state);

	void onPlayStart();
}
