package com.jalnotro.ah264decode.util;

/** An RGB565 picture buffer (2 bytes a pixel) reused between decoded frames. */
public class ImageBuffer {
	public byte[] mBuffer;
	public int width;
	public int height;

	public boolean match(int w, int h) {
		return mBuffer != null && width == w && height == h;
	}

	/** Allocates w x h pixels; 0 x 0 frees the buffer. */
	public void realloc(int w, int h) {
		width = w;
		height = h;
		mBuffer = (w > 0 && h > 0) ? new byte[w * h * 2] : null;
	}
}
