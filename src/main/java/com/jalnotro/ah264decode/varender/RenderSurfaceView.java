/*
 * A SurfaceView that shows a stream of H.264 or MJPEG frames. For H.264 it either feeds a platform
 * MediaCodec that renders straight to this view's surface, or hands frames to a software
 * VideoDecodeShell, which calls back acquireBitmap and releaseBitmap to borrow a reusable bitmap
 * and draw it. A shared preference under SUPPORT_DECODE_TYPE records how far hardware setup got,
 * so a device whose codec failed twice is switched to software. Callers run initRender before
 * pumpFrame and stopRend to tear down. pollDecodedFrame registers a one-shot snapshot callback,
 * answered from the bitmap, from the software decoder's last buffer, or from a separate decoder on
 * the next key frame.
 */
package com.jalnotro.ah264decode.varender;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalnotro.ah264decode.util.Common;
import com.jalnotro.ah264decode.util.Frame;
import com.jalnotro.ah264decode.util.ImageBuffer;
import com.jalnotro.ah264decode.util.VideoDecodeShell;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import junit.framework.Assert;

import libs.CRVideoDecoder;
import libs.H264Decoder;
import libs.VideoDecoder;

public class RenderSurfaceView extends SurfaceView implements VideoDecodeShell.VideoDecodeCallback,
		SurfaceHolder.Callback {
	private static final String TAG = "RenderSurfaceView";
	/**
	 * One-shot receiver of a decoded image; each successful delivery clears the registered
	 * callback, so a caller must register again for another snapshot.
	 */
	public interface PollDecodedFrameCallback {
		void onDecodedFrame(ImageBuffer imageBuffer, Bitmap.Config format);
	}

	/**
	 * Number of frames queued to the hardware codec with no output before it is treated as failed;
	 * the counter is static, so it is shared by every instance.
	 */
	private static final int MAX_FRAME_NUM_OF_NO_DECODED = 50;
	private static int sNoDecodedNum = 0;

	protected Rect rendArea = new Rect();
	private long mFrameIdx;
	private long mFirstTimestamp;
	private long mFirstRendTime;

	/**
	 * Set by the surface callbacks; while true the input retry loop stops and releaseBitmap skips
	 * drawing.
	 */
	private boolean mIsDestoryed = false;

	private VideoDecodeShell mDecoder;

	private volatile MediaCodec mMediaCodec;
	private ByteBuffer[] mInputBuffers;

	private MediaCodec.BufferInfo mBufferInfo;

	protected int mBmpWidth;
	protected int mBmpHeight;
	private boolean mIsffmpegSupported;
	private int mType;
	private Bitmap mBitmap;
	/**
	 * True while the software decoder owns mBitmap, from acquireBitmap until releaseBitmap;
	 * waiters block on this object's monitor.
	 */
	protected boolean mBitmapLocked = false;
	private static CRVideoDecoder sDecoder = null;
	private PollDecodedFrameCallback mPollDecodedFrameCallback;
	private ImageBuffer mDecodedBuffer;
	public static boolean sIsShowing = true;
	boolean mIsInited = false;
	public boolean mHWDecodeEnable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	/**
	 * Values stored under SUPPORT_DECODE_TYPE: -1 unset, 0 hardware worked, 1 hardware being tried
	 * (with a 255 KB input limit on retry), 2 fall back to software.
	 */
	private static int FORCE_SOFWARE_DECODE = 2;
	private static int HARDWARE_DECODE_255 =1;
	private static String SUPPORT_DECODE_TYPE="support_decode_type";
	private static int HARDWARE_SUCCESS =0;
	private static SharedPreferences mSP ;
	public RenderSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		mSP = PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	public RenderSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
		mSP = PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		getHolder().addCallback(this);
		mSP = PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	private boolean hwDecodeEnable() {
		return mHWDecodeEnable;
	}

	public void setHWDecodeEnable(boolean enable) {
		// The request is honoured only on API 16 or newer, where MediaCodec is available.
		mHWDecodeEnable = enable && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}

	/**
	 *
	 * detect ffmpeg decoder wether can decode hi264.
	 *
	 * */
	public static void detectDecoder(Context context, InputStream inputStream){
		// Runs the probe only while Common.isFFMPEGSupported returns null. Status 0 is committed
		// before decoding and 1 only after decoder_decode returns, so a native crash in between
		// leaves 0 persisted.
		mSP = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mSP.edit();
		Boolean isFfmpegSupported = Common.isFFMPEGSupported(context);
		if (isFfmpegSupported == null) {
			VideoDecoder vds = new VideoDecoder();
			int nRet = vds.decoder_create(null);
			editor.putInt("key_ffmpeg_decode_status", 0).commit();
			if (nRet == 0) {
				VideoDecoder.DecodeParam param = vds.new DecodeParam();
				byte[] length = new byte[4];
				try {
					// The first four bytes are read and discarded; available() then sizes the
					// buffer for the rest, and the read loop stops early on end of stream, which
					// the assertion below reports.
					int size = inputStream.read(length);
					size = inputStream.available();
					param.buffer = new byte[size];
					int count = 0;
					while (count != size) {
						int nCount = inputStream.read(param.buffer, count,
								size - count);
						if (nCount == -1) {
							break;
						}
						count += nCount;
					}
					Assert.assertEquals(size, count);
					inputStream.close();
					param.offset = 20;
					param.length = size - param.offset;
					param.keyFrm = 1;
					param.imgRGB = new byte[352 * 288 * 2];
					vds.decoder_decode(param);
					editor.putInt("key_ffmpeg_decode_status", 1).commit();
					vds.decoder_close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Only H.264 needs setup. In hardware mode codec creation waits for the first pumpFrame,
	 * because the format needs that frame's size and parameter sets. In software mode the result
	 * of start() is returned, and the decoder callback is attached only when it is 0.
	 */
	public int initRender(Context context, int type) {
		mType = type;
		if (mType == VideoDecodeShell.TYPE_H264) {
			mIsffmpegSupported = Common.isFFMPEGSupported(context);
			if (hwDecodeEnable()) {
				Log.i(TAG, "hw");
				mIsInited = false;
			} else {
				Log.i(TAG,
						mIsffmpegSupported ? "ffmpeg" : "h264");
				mDecoder = new VideoDecodeShell(getContext(),
						mIsffmpegSupported ? VideoDecodeShell.VERSION_FFMPEG : VideoDecodeShell.VERSION_COMMON, type);
				int ret = mDecoder.start();
				if (ret == 0) {
					mDecoder.setCallback(RenderSurfaceView.this);
					mIsInited = true;
				}
				return ret;
			}
		}

		return 0;
	}

	public void pumpFrame(Frame frame) {
		if (mType == VideoDecodeShell.TYPE_H264) {
			if (hwDecodeEnable()) {
				// A stored value of 2 means hardware setup failed before; the frame is re-pumped
				// once with hardware disabled, which goes down the software branch and does not
				// recurse again.
				if (mSP.getInt(SUPPORT_DECODE_TYPE, -1) == FORCE_SOFWARE_DECODE) {
					Log.i("Decode Type", "FORCE_SOFWARE_DECODE");
					setHWDecodeEnable(false);
					initRender(getContext(), VideoDecodeShell.TYPE_H264);
					pumpFrame(frame);
				} else {
					try {
						if (!mIsInited) {
							initMediaCodec(frame);
							mIsInited = true;
						}
						pumpVideoFrame(frame);
					} catch (IllegalStateException e) {
						// Any failure in codec setup or feeding, including the no-output
						// InterruptedException from pumpVideoFrame, tears down the codec and
						// replays this same frame through the software decoder so it is not lost.
						e.printStackTrace();
						stopRend();
						setHWDecodeEnable(false);
						initRender(getContext(), VideoDecodeShell.TYPE_H264);
						pumpFrame(frame);
					} catch (InterruptedException e) {
						e.printStackTrace();
						stopRend();
						setHWDecodeEnable(false);
						initRender(getContext(), VideoDecodeShell.TYPE_H264);
						pumpFrame(frame);
					} catch (Exception e) {
						e.printStackTrace();
						stopRend();
						setHWDecodeEnable(false);
						initRender(getContext(), VideoDecodeShell.TYPE_H264);
						pumpFrame(frame);
					}
				}
			} else {
				mDecoder.pumpFrame(frame);
			}

		} else if (mType == VideoDecodeShell.TYPE_MJPEG && RenderSurfaceView.sIsShowing) {
			// Each MJPEG frame is decoded on its own and drawn scaled to the whole surface frame;
			// undecodable data is dropped silently.
			mBitmap = BitmapFactory.decodeByteArray(frame.data, frame.offset, frame.length);
			if (mBitmap == null) {
				return;
			}

			SurfaceHolder holder = getHolder();
			try {
				Canvas c = holder.lockCanvas();
				if (c != null) {
					Rect rSrc = holder.getSurfaceFrame();
					c.drawBitmap(mBitmap, null, rSrc, null);
					holder.unlockCanvasAndPost(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pollDecodedFrame(final PollDecodedFrameCallback callback) {
		mPollDecodedFrameCallback = callback;
		// HW decoder can't directly support call pollDecodedFrame
		if (mType == VideoDecodeShell.TYPE_MJPEG) {
			// Copies the last drawn bitmap at four bytes per pixel, e.g. 640x480 gives 1,228,800
			// bytes, reported as ARGB_8888. On an exception or error the callback stays
			// registered.
			try {
				ImageBuffer imageBuffer = new ImageBuffer();
				int w = mBitmap.getWidth();
				int h = mBitmap.getHeight();
				int bytes = w * h * 4;
				ByteBuffer bs = ByteBuffer.allocate(bytes);
				mBitmap.copyPixelsToBuffer(bs);
				imageBuffer.mBuffer = bs.array();
				imageBuffer.width = mBitmap.getWidth();
				imageBuffer.height = mBitmap.getHeight();

				mDecodedBuffer = imageBuffer;

				mPollDecodedFrameCallback.onDecodedFrame(mDecodedBuffer,
						Bitmap.Config.ARGB_8888);
				mPollDecodedFrameCallback = null;
				mDecodedBuffer = null;
			} catch (Exception e) {
				e.printStackTrace();
				mDecodedBuffer = null;
			} catch (Error e) {
				e.printStackTrace();
				mDecodedBuffer = null;
			}

		} else if (!hwDecodeEnable() && mPollDecodedFrameCallback != null) {
			mDecodedBuffer = getLatestBitmap();
			mPollDecodedFrameCallback.onDecodedFrame(mDecodedBuffer,
					Bitmap.Config.RGB_565);
			mPollDecodedFrameCallback = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void stopRend() {
		// Cleared first so the next pumpFrame rebuilds the hardware codec.
		mIsInited = false;
		if (sDecoder != null) {
			sDecoder.decoder_close();
			// A closed decoder is not reused: the next snapshot creates a new one.
			sDecoder = null;
		}
		if (hwDecodeEnable()) {
			// The fields are nulled before stop and release, so a concurrent pumpVideoFrame
			// reading the volatile mMediaCodec sees null and returns instead of touching a
			// released codec.
			MediaCodec mediaCodec = mMediaCodec;
			if (mediaCodec != null) {
				mMediaCodec = null;
				mInputBuffers = null;
				mediaCodec.stop();
				mediaCodec.release();
			}

		} else {

			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				// Paints the surface opaque black so the last frame does not stay visible.
				canvas.drawARGB(255, 0, 0, 0);
				holder.unlockCanvasAndPost(canvas);
			}

			VideoDecodeShell decoder = mDecoder;
			if (decoder != null) {
				// The callback is detached before close so the decoder can no longer call
				// acquireBitmap or releaseBitmap on this view.
				decoder.setCallback(null);
				decoder.close();
				mDecoder = null;
			}

			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void surfaceCreated(SurfaceHolder holder) {
		mIsDestoryed = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsDestoryed = true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void pumpVideoFrame(Frame frame) throws InterruptedException {
		MediaCodec mediaCodec = mMediaCodec;
		mFrameIdx++;

		ByteBuffer[] inputBuffers = mInputBuffers;
		if (mediaCodec == null || inputBuffers == null) {
			return;
		}
		long sysInterval = System.currentTimeMillis() - mFirstRendTime;
		long streamInterval = frame.timeStamp - mFirstTimestamp;
		long timerInterval = streamInterval - sysInterval;
		if (mFrameIdx % 10 == 0) {
			mFirstRendTime = System.currentTimeMillis();
			mFirstTimestamp = frame.timeStamp;
		}
		// Stream is ahead of the wall clock: restart the timing reference
		if (timerInterval > 0) {
			if (timerInterval > 50) {
				mFirstRendTime = System.currentTimeMillis();
				mFirstTimestamp = frame.timeStamp;
			}
			mFirstRendTime = System.currentTimeMillis();
			mFirstTimestamp = frame.timeStamp;
		}

		// call sdk callback
		if (frame.isKeyFrame() && mPollDecodedFrameCallback != null) {
			// The snapshot decodes the key frame with its own software decoder, since the hardware
			// codec's output is released straight to the surface. If creation fails sDecoder stays
			// null and the next key frame tries again.
			if (sDecoder == null) {
				if (mIsffmpegSupported) {
					sDecoder = new VideoDecoder();
				} else {
					sDecoder = new H264Decoder();
				}

				int nRet = sDecoder.decoder_create(null);
				if (nRet != 0) {
					sDecoder = null;
				}
			}

			ImageBuffer imageBuf = new ImageBuffer();
			imageBuf.width = frame.width;
			imageBuf.height = frame.height;
			// Two bytes per pixel for RGB_565, e.g. 1280x720 needs 1,843,200 bytes.
			imageBuf.mBuffer = new byte[frame.width * frame.height * 2];
			// A failed snapshot waits for the next key frame; this one still goes to the codec below.
			int result = sDecoder == null ? -1 : sDecoder.decodeFrame(frame, imageBuf.mBuffer);
			if (result == 0) {
				mPollDecodedFrameCallback.onDecodedFrame(imageBuf, Bitmap.Config.RGB_565);
				mPollDecodedFrameCallback = null;
			}
		}
		// Retry while no input buffer is available yet
		int inIndex = -1;
		// Each pass holds this object's lock and uses zero timeouts; the loop ends once an input
		// slot is taken or the surface is destroyed, in which case the frame is dropped.
		while (inIndex == -1 && mIsDestoryed == false) {
			synchronized (this) {
				// A zero-length frame is queued with the end-of-stream flag.
				boolean eossent = (frame.length == 0);
				inIndex = mediaCodec.dequeueInputBuffer(0);
				if (inIndex >= 0) {
					ByteBuffer buffer = inputBuffers[inIndex];
					buffer.clear();
					if (frame.length > buffer.remaining()) {
						Log.e(TAG, String.format(
								"frame is larger than buffer! %d>%d",
								frame.length, buffer.remaining()));
						// An oversized frame is dropped, but its slot is queued empty so the codec
						// gets it back.
						mediaCodec.queueInputBuffer(inIndex, 0, 0,
								frame.timeStamp, 0);
						return;
					}
					buffer.put(frame.data, frame.offset, frame.length);
					// Resets the position; the codec reads by the offset and size given to
					// queueInputBuffer.
					buffer.clear();
					mediaCodec.queueInputBuffer(inIndex, 0, frame.length,
							frame.timeStamp, eossent ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				} else {
					Log.d(TAG,
							String.format("dequeueInputBuffer return %d", inIndex));
				}
				// At most one output buffer is taken per pass; releasing it with true renders it
				// to the configured surface.
				int index = mediaCodec.dequeueOutputBuffer(mBufferInfo, 0);

				if (index >= 0) {
					// 已经有一帧数据被解码完毕
					sNoDecodedNum = -1;
					ByteBuffer[] outputBuffers = mediaCodec
							.getOutputBuffers();
					ByteBuffer buffer = outputBuffers[index];
					mediaCodec.releaseOutputBuffer(index, true);

				} else {
					switch (index) {
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						Log.d(TAG, String.format("%s:%d",
								"INFO_OUTPUT_BUFFERS_CHANGED",
								frame.keyFrmFlg));
						break;

					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
						Log.d(TAG, String.format("%s:%d:%s",
								"INFO_OUTPUT_FORMAT_CHANGED",
								frame.keyFrmFlg,
								mediaCodec.getOutputFormat()));
						break;

					case MediaCodec.INFO_TRY_AGAIN_LATER:
						Log.d(TAG, String.format("%s:%d",
								"INFO_TRY_AGAIN_LATER",
								frame.keyFrmFlg));
						break;
					default:
						break;
					}

					// 超过50帧解码不出图像，则认为解码失败
					// Counted once per frame, on the pass that queues it, not on each busy pass.
					if (sNoDecodedNum != -1 && inIndex >= 0
							&& ++sNoDecodedNum > MAX_FRAME_NUM_OF_NO_DECODED) {
						// E.g. with no output yet, the 51st frame queued raises this, and
						// pumpFrame falls back to software.
						throw new InterruptedException();
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initMediaCodec(Frame frame) throws Exception {
		Assert.assertTrue(hwDecodeEnable());

		MediaCodec mediaCodec = MediaCodec.createDecoderByType("video/avc");
		// Serialises configuration and the preference update across all instances. Reaching
		// start() moves the stored value on: 2 becomes 1 and 1 becomes 0.
		synchronized (RenderSurfaceView.class) {
			configCodec(frame, mediaCodec, getHolder().getSurface());
			mediaCodec.start();

			if (mSP.getInt(SUPPORT_DECODE_TYPE, -1) == FORCE_SOFWARE_DECODE) {
				mSP.edit().putInt(SUPPORT_DECODE_TYPE, HARDWARE_DECODE_255).commit();
				Log.i("Decode Type", "HARDWARE_DECODE_255");
			} else if (mSP.getInt(SUPPORT_DECODE_TYPE, -1) == HARDWARE_DECODE_255) {
				mSP.edit().putInt(SUPPORT_DECODE_TYPE, HARDWARE_SUCCESS).commit();
				Log.i("Decode Type", "HARDWARE_SUCCESS");
			}
		}

		mInputBuffers = mediaCodec.getInputBuffers();
		mBufferInfo = new MediaCodec.BufferInfo();
		// Assigned last, so once the volatile field is non-null the input buffers and BufferInfo
		// are already set.
		mMediaCodec = mediaCodec;
		mFirstRendTime = System.currentTimeMillis();
		mFirstTimestamp = frame.timeStamp;
		mFrameIdx = 0;
	}

	/**
	 * Finds a 00 00 01 start code whose next byte's low four bits equal nalType; callers pass 7
	 * and 8, the H.264 SPS and PPS types. The unit ends at the next 00 00 00, and a leading 0 is
	 * added so the copy begins 00 00 00 01. E.g. 00 00 00 01 67 … with the next start code at
	 * index 15 gives xpsStart 1, copies 14 bytes into out[1..14] and sets outLen to 15. Returns -1
	 * when not found, -2 without an end, -3 when it exceeds outLen.
	 */
	private static int getXPS(byte[] data, int offset, int length, byte[] out,
			int[] outLen, int nalType) {
		int xpsStart = -1;
		for (int i = offset; i < length - 4; ++i) {
			if (data[i] == 0 && data[i + 1] == 0 && 1 == data[i + 2]
					&& nalType == (data[i + 3] & 0xF)) {
				xpsStart = i;
				break;
			}
		}

		if (-1 != xpsStart) {
			int xpsEnd = -1;

			for (int i = xpsStart + 4; i < length - 4; ++i) {
				if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 0) {
					xpsEnd = i;
					break;
				}
			}

			if (-1 == xpsEnd) {
				return -2;
			}

			if (xpsEnd - xpsStart + 1 > outLen[0]) {
				return -3;
			}

			out[0] = 0;
			System.arraycopy(data, xpsStart, out, 1, xpsEnd - xpsStart);
			outLen[0] = xpsEnd - xpsStart + 1;
			return 0;
		}

		return -1;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void configCodec(Frame frame, MediaCodec codec, Surface surface)
			throws Exception {

		MediaFormat format = new MediaFormat();
		// 设置解码推荐的编码大小
		if (mSP.getInt(SUPPORT_DECODE_TYPE, -1) == HARDWARE_DECODE_255) {
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 255 * 1024);
			Log.i("Decode Type", "HARDWARE_DECODE_255");
		} else {
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (int)(frame.width
				* frame.height * 0.8));
		}
		
		// The marker is committed before configure and start, so if either crashes the process the
		// next run sees it: unset or 0 becomes 1, and 1 becomes 2, which forces software.
		if (mSP.getInt(SUPPORT_DECODE_TYPE, -1) == -1 ||
				mSP.getInt(SUPPORT_DECODE_TYPE, -1) == HARDWARE_SUCCESS) {
			mSP.edit().putInt(SUPPORT_DECODE_TYPE, HARDWARE_DECODE_255).commit();
			Log.i("Decode Type", "HARDWARE_DECODE_255");
		} else if (mSP.getInt(SUPPORT_DECODE_TYPE, -1) == HARDWARE_DECODE_255) {
			mSP.edit().putInt(SUPPORT_DECODE_TYPE, FORCE_SOFWARE_DECODE).commit();
			Log.i("Decode Type", "FORCE_SOFWARE_DECODE");
		}
		format.setInteger(MediaFormat.KEY_WIDTH, frame.width);
		format.setInteger(MediaFormat.KEY_HEIGHT, frame.height);

		// set sps and pps

		byte[] xpsbuf = new byte[128];
		int[] xpsLen = { 128 };
		int result = getXPS(frame.data, frame.offset, frame.length, xpsbuf,
				xpsLen, 7);
		if (0 == result) {
			ByteBuffer csd0 = ByteBuffer.allocate(xpsLen[0]);
			csd0.put(xpsbuf, 0, xpsLen[0]);
			// Rewinds to position 0 so the codec reads the whole parameter set.
			csd0.clear();
			format.setByteBuffer("csd-0", csd0);
		}

		xpsLen[0] = 128;
		result = getXPS(frame.data, frame.offset, frame.length, xpsbuf, xpsLen,
				8);
		if (0 == result) {
			ByteBuffer csd1 = ByteBuffer.allocate(xpsLen[0]);
			csd1.put(xpsbuf, 0, xpsLen[0]);
			csd1.clear();
			format.setByteBuffer("csd-1", csd1);
		}
		format.setString(MediaFormat.KEY_MIME, "video/avc");

		// With sIsShowing false the codec is configured without an output surface.
		if (sIsShowing) {
			codec.configure(format, surface, null, 0);
		} else {
			codec.configure(format, null, null, 0);
		}
	}

	@Override
	public Bitmap acquireBitmap(VideoDecodeShell context, int width,
			int height, ImageBuffer imageBuffer) {
		synchronized (this) {
			// Blocks until the previous bitmap is released, then claims it for the caller until
			// releaseBitmap.
			while (mBitmapLocked) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread();

				}
			}
			mBitmapLocked = true;
		}
		if (mBitmap == null) {
			try {
				mBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			mDecodedBuffer = imageBuffer;
			return mBitmap;
		} else if (mBitmap.getWidth() == width && mBitmap.getHeight() == height) {
			return mBitmap;
		}

		mBitmap.recycle();
		try {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		mDecodedBuffer = imageBuffer;
		return mBitmap;
	}

	@Override
	public void releaseBitmap(VideoDecodeShell context, Bitmap bitmap) {
		// Unlocks and wakes a waiter in acquireBitmap or getLatestBitmap before drawing, so
		// drawing happens outside the lock.
		mBitmapLocked = false;
		synchronized (this) {
			notify();
		}

		if (mIsDestoryed) {
			return;
		}

		SurfaceHolder holder = getHolder();
		Assert.assertNotNull(holder);

		Canvas c = holder.lockCanvas();
		if (c != null) {
			Rect rSrc = holder.getSurfaceFrame();
			c.drawBitmap(bitmap, null, rSrc, null);
			holder.unlockCanvasAndPost(c);
		}
	}

	private ImageBuffer getLatestBitmap() {
		synchronized (this) {
			// If interrupted, the interrupt flag is restored and null is returned, so the poll
			// callback receives null.
			while (mBitmapLocked) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
					return null;
				}
			}

			return mDecodedBuffer;
		}
	}
}
