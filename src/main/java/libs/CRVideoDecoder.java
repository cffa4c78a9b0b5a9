/*
 * Builds a decoder from a saved preference and feeds it one frame at a time. createInstance
 * returns a native-library VideoDecoder when the stored flag is 1, and an H264Decoder otherwise.
 * decodeFrame holds the instance lock and then takes one of two paths. For VideoDecoder it copies
 * the frame behind a 28-byte header into one reusable 2 MiB buffer. For CRVideoDecoder6 it passes
 * the caller's bytes through, after re-creating the decoder once if the first frame is larger than
 * the default maximum. Each path reuses its parameter object from call to call.
 */
package libs;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalnotro.ah264decode.util.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import junit.framework.Assert;

public abstract class CRVideoDecoder
{
	/**
	 * DECODE_SUCCESS and DECODE_ERROR_SUCCESS are both 0, so a result can be compared against
	 * either one.
	 */
	public static final int DECODE_SUCCESS = 0;
	public static final int DECODE_ERROR_SUCCESS = 0;
	public static final int DECODE_ERROR_CREATEBITMAP = 1;
	public static final int DECODE_ERROR_COPYPIXEL = -2;
	public static final int DECODE_ERROR_TOO_LARGE_FRAME = -3;
	
	public static final String KEY_FFMPEG_DECODE_STATUS = "key_ffmpeg_decode_status";
	/**
	 * The header fields written below fill 2+2+2+1+1+4+4+1 = 17 bytes, and a skip of 11 more makes
	 * 28.
	 */
	private static final int VIDEO_FRAME_HEAD_LENGTH = 28;
	private CRVideoDecoder6.DecodeParam mCRVideoDecoderParam;
	private VideoDecoder.DecodeParam mVideoDecoderParam;
	public boolean mFirstDecodeFrame = true;
	
	protected CRVideoDecoder()
	{
		;
	}

	public static CRVideoDecoder createInstance(Context ctx)
	{
		// The key defaults to 0 when it was never stored, and only the value 1 selects
		// VideoDecoder.
		boolean ffmDecode = PreferenceManager.getDefaultSharedPreferences( ctx )
				.getInt(KEY_FFMPEG_DECODE_STATUS, 0) == 1;
		
		return ffmDecode ? new VideoDecoder() : new H264Decoder();
	}
	
	/**
	 * @param decodeParam 解码参数
	 */
	public abstract int decoder_decode( Object decodeParam );
	
	public int decoder_create( Object param )
	{
		// Subclasses that call this through super re-arm the first-frame size check that
		// decodeFrame makes on the CRVideoDecoder6 path.
		mFirstDecodeFrame = true;
		return 0;
	}

	public abstract void decoder_close();

	/**
	 * Shared by every call on the VideoDecoder path, so its contents are only valid until the next
	 * decodeFrame call.
	 */
	private byte[] mVideoData = new byte[1024 * 1024 * 2];
	public int decodeFrame(Frame aFrame, byte[] rgbBuffer) {
		return decodeFrame(this,aFrame,rgbBuffer);
	}
	/**
	 * Synchronized because both paths overwrite the same buffer and parameter objects that the
	 * native decode reads.
	 */
	protected synchronized int decodeFrame(CRVideoDecoder decoder,Frame frame,byte[] rgbBuffer) {
		int              nRet = CRVideoDecoder.DECODE_ERROR_SUCCESS;
		if(decoder instanceof VideoDecoder) {
			VideoDecoder adecoder = (VideoDecoder)decoder;
			
			if(mVideoDecoderParam == null) {
				mVideoDecoderParam = adecoder.new DecodeParam();
			}
			// Written as a subtraction so that offset + length cannot overflow an int. For
			// example, offset 10 and length 20 pass only when data.length is at least 30.
			if(frame.length < 0 || frame.offset < 0 || frame.offset > frame.data.length - frame.length) {
				return CRVideoDecoder.DECODE_ERROR_TOO_LARGE_FRAME;
			}
			// The frame plus the header must fit in the 2 MiB buffer: 2097152 - 28 =
			// 2097124, so at most 2097123 bytes are accepted.
			if(frame.length < decoder.mVideoData.length - VIDEO_FRAME_HEAD_LENGTH) {				
				// The buffer is rewritten from position 0 on every call, and the payload always
				// starts at byte 28.
				ByteBuffer bb = ByteBuffer.wrap(decoder.mVideoData);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.putShort((short) frame.width); // 视频宽
				bb.putShort((short) frame.height); // 视频高
				bb.putShort((short) 1); // 时间基
				bb.put((byte) 25); // 帧率
				bb.put((byte) 0x0); // 视频数据类型
	
				bb.putInt(0);// 时间戳高位
				bb.putInt(0);// 时间戳低位
				
				bb.put((byte) 0x09);
				
				// Skipping 11 bytes leaves those header bytes as they were from earlier calls,
				// which is zero on first use.
				bb.position(bb.position() + 11);
	
				bb.put(frame.data, frame.offset, frame.length);
			}else{
				Log.e("Video frame length (%s) exceeds mVideoData lenth on ffmpeg decoding", frame.length + "");
				return CRVideoDecoder.DECODE_ERROR_TOO_LARGE_FRAME;
			}

			mVideoDecoderParam.buffer = decoder.mVideoData;
			mVideoDecoderParam.offset = 0;
			// The length covers the header and the payload, so a 1000-byte frame is passed as
			// 1028.
			mVideoDecoderParam.length = frame.length + VIDEO_FRAME_HEAD_LENGTH;
			mVideoDecoderParam.keyFrm = frame.keyFrmFlg;
			mVideoDecoderParam.imgRGB = rgbBuffer;

			nRet = adecoder.decoder_decode(mVideoDecoderParam);	
		}else {
			CRVideoDecoder6 adecoder = (CRVideoDecoder6) decoder;
			Assert.assertTrue(decoder instanceof CRVideoDecoder6);
			
			// The check runs only on the first frame after a create. A frame 1280 wide exceeds
			// 720, so reCreate(1280, height) reopens the native decoder at that size.
			if(decoder.mFirstDecodeFrame && (frame.width > CRVideoDecoder6.MAX_WIDTH || frame.height > CRVideoDecoder6.MAX_HEIGHT)) {
				// Re-create the decoder with the frame size when it exceeds the default maximum
				int result = adecoder.reCreate(frame.width, frame.height);
				if(result != CRVideoDecoder.DECODE_SUCCESS) {
					return CRVideoDecoder.DECODE_ERROR_TOO_LARGE_FRAME;
				}
			}
			
			// Cleared even when no re-create happened, so later frames are never size-checked
			// again until decoder_create is called.
			decoder.mFirstDecodeFrame = false;
			
			if(mCRVideoDecoderParam == null) {
				mCRVideoDecoderParam = adecoder.new DecodeParam();
			}
			
			if(frame.data == null || frame.offset < 0 || frame.length < 0
					|| frame.offset > frame.data.length - frame.length) {
				return CRVideoDecoder.DECODE_ERROR_TOO_LARGE_FRAME;
			}
		
			mCRVideoDecoderParam.buffer = frame.data;
			mCRVideoDecoderParam.offset = frame.offset;
			mCRVideoDecoderParam.length = frame.length;
			mCRVideoDecoderParam.imgRGB = rgbBuffer;		
			mCRVideoDecoderParam.out_offset = 0;
			// The output capacity is the entire rgbBuffer, which must therefore be non-null.
			mCRVideoDecoderParam.out_length = rgbBuffer.length;
			mCRVideoDecoderParam.width = frame.width;
			mCRVideoDecoderParam.height = frame.height;
			nRet = adecoder.decoder_decode(mCRVideoDecoderParam);	
		}
		
		return nRet;
	}
}
