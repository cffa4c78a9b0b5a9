// Stand-in for the vendor's OpenGL YUV frame renderer. It takes the frame size and the decoded
// frames (planar YUV 4:2:0, Y plane first) that the play screen hands it; it draws nothing yet.
package com.opgl.decode;

public class GLFrameRenderer {

	public GLFrameRenderer(GLFrameSurface surface) {
	}

	public void setViewSize(int width, int height) {
	}

	public void update(int width, int height) {
	}

	/** frame: the Y plane (ySize = width*height bytes) followed by the U and V planes. */
	public void update(byte[] frame, int ySize) {
	}
}
