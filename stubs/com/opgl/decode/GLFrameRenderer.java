// Stand-in for the vendor's OpenGL YUV frame renderer: OpenGL cannot run under the host, so it keeps
// the last decoded frame it is handed (planar YUV 4:2:0, Y plane first), turned into plain pixels,
// and has its GLFrameSurface draw that.
package com.opgl.decode;

import android.graphics.Bitmap;

import vstc2.nativecaller.PPPManager;

public class GLFrameRenderer {

	private final GLFrameSurface surface;
	private int width, height;
	private Bitmap frame;

	public GLFrameRenderer(GLFrameSurface surface) {
		this.surface = surface;
	}

	/** The GL viewport; the plain frame fills its view. */
	public void setViewSize(int width, int height) {
	}

	/** The size of the frames to come. */
	public synchronized void update(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** frame: the Y plane (ySize = width*height bytes) followed by the U and V planes. */
	public void update(byte[] frame, int ySize) {
		PPPManager.VideoFrame f = new PPPManager.VideoFrame();
		synchronized (this) {
			if (width * height != ySize) return;
			f.width = width;
			f.height = height;
		}
		f.videoBuffer = frame;
		Bitmap b = Bitmap.createBitmap(f.width, f.height, Bitmap.Config.RGB_565);
		b.copyPixelsFromBuffer(PPPManager.shareInstance().getRgb565(f));
		synchronized (this) {
			this.frame = b;
		}
		surface.postInvalidate();
	}

	/** The last frame, or null before the first. */
	public synchronized Bitmap frame() {
		return frame;
	}
}
