/*
 * Loads the "h264Decoder" native library and wraps it. open yields a handle from a maximum width
 * and height, decode reads buffer and output arrays plus an int array of offsets and sizes, and
 * close releases the handle.
 */
package libs;

import junit.framework.Assert;

public class H264Decoder extends CRVideoDecoder6 {
	static {
		System.loadLibrary("h264Decoder");
	}
	/**
	 * Packed in the order offset, length, out_offset, out_length, width, height. The array is
	 * reused on every call, which the synchronized decodeFrame keeps from overlapping.
	 */
	private final int[] paramReuse = new int[6];
	public H264Decoder(){
		super();
	}
	private native int open(int width,int height);
	public int decoder_create(Object param) {
		super.decoder_create(param);
		// The previous handle must have been closed first, which reCreate does.
		Assert.assertEquals(0, mHandle);
		CreateParam cparam;
		if(param == null) {
			cparam = new CreateParam();
		}else {
			cparam = (CreateParam) param;
		}
		this.mHandle = open(cparam.mMaxWidth,cparam.mMaxHeight);
		// A zero handle from open is reported as -1.
		int ret = (mHandle == 0?-1:0);
		return ret;
	}

	public int decoder_decode(Object param){
		DecodeParam aParam = (DecodeParam)param;
		paramReuse[0] = aParam.offset;
		paramReuse[1] = aParam.length;
		paramReuse[2] = aParam.out_offset;
		paramReuse[3] = aParam.out_length;
		paramReuse[4] = aParam.width;
		paramReuse[5] = aParam.height;
		return decode(mHandle,aParam.buffer,aParam.imgRGB,paramReuse);
	}

	public void decoder_close(){
		if(mHandle != 0) {
			close(mHandle);
			mHandle = 0;
		}
	}
	
	private native  int decode(int handle,byte[] b, byte[] b2, int[] i);
	private native void close(int handle);
}
