// Replacement for the vendor library's frame helper: turns a decoded video frame into RGB565 pixels.
// A frame is planar YUV 4:2:0 (I420): the Y plane (width*height bytes), then the U and V planes
// (a quarter of that each), the same buffer that GLFrameRenderer.update(buf, width*height) draws.
package vstc2.nativecaller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PPPManager {

	public static class VideoFrame {
		public byte[] videoBuffer;
		public int width;
		public int height;
		public int h264Data;
	}

	private static PPPManager instance;

	public static synchronized PPPManager shareInstance() {
		if (instance == null) {
			instance = new PPPManager();
		}
		return instance;
	}

	/** width*height*2 bytes, one native-order RGB565 value a pixel, positioned at 0. */
	public ByteBuffer getRgb565(VideoFrame frame) {
		int w = frame.width;
		int h = frame.height;
		byte[] yuv = frame.videoBuffer;
		int ySize = w * h;
		int cw = (w + 1) / 2;
		int cSize = cw * ((h + 1) / 2);
		ByteBuffer out = ByteBuffer.allocate(ySize * 2).order(ByteOrder.nativeOrder());
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = (j / 2) * cw + i / 2;
				int y = (yuv[j * w + i] & 0xff) - 16;
				int u = (yuv[ySize + c] & 0xff) - 128;
				int v = (yuv[ySize + cSize + c] & 0xff) - 128;
				int r = clamp((298 * y + 409 * v + 128) >> 8);
				int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((298 * y + 516 * u + 128) >> 8);
				out.putShort((short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
			}
		}
		out.rewind();
		return out;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
