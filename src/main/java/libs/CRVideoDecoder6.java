/*
 * Base for decoders that keep a native handle and can be reopened with a larger maximum frame
 * size. decodeFrame fills its DecodeParam for each frame.
 */
package libs;

public abstract class CRVideoDecoder6 extends CRVideoDecoder {
	public static final int MAX_WIDTH = 720;
	public static final int MAX_HEIGHT = 576;
	
	/**
	 * A value of 0 means no native decoder is open.
	 */
	protected int mHandle = 0;
	
	protected CRVideoDecoder6(){
		super();
	}

	public class DecodeParam {
		public byte[] buffer;
		public int offset;
		public int length;
		public byte[] imgRGB;
		public int out_offset;
		public int out_length;
		
		public int width;
		public int height;
	}
	
	public class CreateParam {
		public int mMaxWidth = CRVideoDecoder6.MAX_WIDTH;
		public int mMaxHeight = CRVideoDecoder6.MAX_HEIGHT;
	}
	
	/**
	 * Closes the current decoder and creates one sized to the given frame. The result of
	 * decoder_create is returned, so 0 means success.
	 */
	public int reCreate(int width, int height) {
		decoder_close();
		
		CreateParam param = new CreateParam();
		param.mMaxWidth = width;
		param.mMaxHeight = height;
		return this.decoder_create(param);
	}
}
