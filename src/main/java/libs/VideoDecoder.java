/*
 * Loads the "cr_vdec" and "mc" native libraries and drives them through an int handle.
 * decoder_create runs global initialisation and then creates the handle, decoder_decode hands the
 * whole DecodeParam object to native code, and decoder_close releases the handle.
 */
package libs;

import junit.framework.Assert;

public class VideoDecoder extends CRVideoDecoder {
	static{
		System.loadLibrary("cr_vdec");
		System.loadLibrary("mc");
	}

	private int handle;
	
	public VideoDecoder(){
		super();
	}
	
	@Override
	public int decoder_create(Object param) {
		// Fails unless no handle has been assigned on this instance yet.
		Assert.assertEquals(0, handle);
		gloable_init();
	    handle = create();
		return (handle == 0?-1:0);
	}
	
	@Override
	public int decoder_decode( Object param ){
		DecodeParam aParam = (DecodeParam)param;
	    return decode( handle ,  new int[]{2},aParam);
	}

	@Override
	public void decoder_close(){
		// Needs a successful decoder_create first. The field is left unchanged after close.
		Assert.assertTrue(handle != 0);
		close(handle);
	}
	
	private native int decode(int handle,int[] ixx,DecodeParam param);
	private native int create();
	private native void close(int handle);
	private native void gloable_init();
	private native void gloable_terminate();
	
	/**
	 * CRVideoDecoder.decodeFrame fills buffer, offset, length, keyFrm and imgRGB. imgFmt starts at
	 * 1 unless changed.
	 */
	public class DecodeParam{
		public byte[] buffer;
		public int offset;
		public int length;
		public byte[] imgRGB;
		public int imgHeight;
		public int imgWidth;
		public int keyFrm;
		public String algName;
		public int imgFmt = 1;
	}

}
