/*
 * Decodes a stream of video frames on a dedicated worker thread. Incoming packets are parsed into
 * Frame objects by data2CommonFrame or data2FfmpegFrame, depending on the decoder type, and
 * pumpFrame queues them and wakes the worker. The run loop drops frames until a key frame, trims
 * backlog when the queue grows, paces decoding by frame timestamps, and decodes into one reused
 * ImageBuffer. decodeFrame then copies the pixels into a Bitmap lent by the callback. start must
 * create the decoder before the thread runs, and close joins the thread before closing the decoder
 * and clearing the queue.
 */
package com.jalnotro.ah264decode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalnotro.ah264decode.varender.RenderSurfaceView;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.Assert;

import libs.CRVideoDecoder;
import libs.CRVideoDecoder6;
import libs.H264Decoder;
import libs.VideoDecoder;

/**
 * Serves as the FrameCallback that receives packets and as the Runnable for the decode thread; the
 * instance's own monitor is what the worker waits on and pumpFrame notifies.
 */
public class VideoDecodeShell implements FrameCallback, Runnable {
    public static interface VideoDecodeCallback {
        static final int SUSPEND = 1;
        static final int QUIT = 0;
        static final int CONTINUE = 2;
        /**
         * aToBeReused is the shared output buffer; returning null makes decodeFrame report
         * DECODE_ERROR_AFRAME_ERROR for that frame.
         */
        Bitmap acquireBitmap(VideoDecodeShell aShell, int aWidth, int aHeight, ImageBuffer aToBeReused);
        void releaseBitmap(VideoDecodeShell aShell, Bitmap aBitmap);
    }
    
    public static interface VideoDecodeCallback2 {
        static final int MAX_FRAMES_COUNT = 50; 
        static final int FRAME_OVERFLOW_THROW = 0; 
        static final int FRAME_OVERFLOW_IGNORE = 1;
        /**
         * Called on the decode thread once per loop pass with the current queue size; returning 0
         * enables the backlog trimming and short-sleep checks in run, and any other value skips
         * them.
         */
        int onFrameListSizeFetched(VideoDecodeShell aShell, int FramesSize);
    }
    
    
    public static interface VideoDecodeCallback3 {
        /**
         * Called on the decode thread after every decode attempt with the decoder's raw result,
         * before any bitmap copy.
         */
        void onDecodeFrame(int aResult, Frame aFrame);
    }
	
	public static final int DECODE_ERROR_SUCCESS = 0;
	public static final int DECODE_ERROR_CREATEBITMAP = 1;
	public static final int DECODE_ERROR_COPYPIXEL = -2;
	public static final int DECODE_ERROR_AFRAME_ERROR = -1;
	public static final int DECODE_ERROR_TOO_LARGE_FRAME = 0x8000;
	public static final int TYPE_H264 = 0;
	public static final int TYPE_MPEG4 = 1;
	public static final int TYPE_MJPEG = 2;
    public static final int VERSION_COMMON = 0;
    public static final int VERSION_FFMPEG = 1;
    /**
     * The interval is compared against the timestamp span of the queue; the short time is the
     * pacing sleep cap in milliseconds used while sleepShort is set.
     */
    public static final int DECODE_SLEEPSHORT_TIMEINTERVAL = 3000;
    public static final int DECODE_SLEEPSHORT_TIME = 10;
    
    public static final String tag = "VideoDecodeShell";
	private boolean mFfmpegEnabledDetect = false;
	private int mFrameNum = 0;
    /**
     * Pacing sleep cap in milliseconds when the queue is not backed up.
     */
    protected static final int DECODE_SLEEP_TIME = 1000;
    
    /**
     * Non-null while decoding; close clears it, which is the run loop's exit condition.
     */
    protected volatile Thread currentThread;
    protected CRVideoDecoder decoder;
    protected VideoDecodeCallback mCallback;
    protected VideoDecodeCallback2 mCallback2;
    protected VideoDecodeCallback3 mCallback3;
    /**
     * Above this queue size run discards frames up to the next key frame; above half of it, a long
     * timestamp span only shortens the pacing sleep.
     */
    protected int decode_capacity = 80;
    /**
     * Filled by pumpFrame on producer threads and drained by the decode thread; the monitor on
     * this is used only to sleep while it is empty.
     */
    protected final ConcurrentLinkedQueue< Frame > frames = new ConcurrentLinkedQueue< Frame>();
    /** 当帧队列有大量数据时,sleepShort为true */
    private boolean sleepShort = false;
	private Context mContext;
    
    /**
     * Uses VideoDecoder when the CPU info string mentions armv7, otherwise H264Decoder; mContext
     * stays null here.
     */
    public VideoDecodeShell() {
    	super();
    	
    	String cpuInfo = ACommonMethod.getCPUInfo();
        if (cpuInfo != null) {
            cpuInfo = cpuInfo.toLowerCase(Locale.getDefault());
            if (cpuInfo.contains("armv7")) {
                decoder = new VideoDecoder();
            }
        }
    	
    	if ( decoder == null ) {
            decoder = new H264Decoder();
        }
    }
    
	/**
	 * VERSION_COMMON accepts only TYPE_H264, and VERSION_FFMPEG ignores aDataType; any other
	 * combination fails the assertion and leaves decoder unset.
	 */
	public VideoDecodeShell(Context aContext, int aVerType, int aDataType) {
        super();
        mContext = aContext;
        if ( aVerType == VERSION_COMMON ) {
            if ( aDataType == TYPE_H264 ) {            
                decoder = new H264Decoder();
            } else {
                Assert.assertTrue( false );
            }
        } else if ( aVerType == VERSION_FFMPEG ){
            decoder = new VideoDecoder();
        } else {
            Assert.assertTrue( false );
        }
    }
    
    /**
     * Output buffer sized to the latest frame and handed both to the decoder and to acquireBitmap;
     * it is touched only by the decode thread and by close after the join.
     */
    protected final ImageBuffer mImageBufferReuse = new ImageBuffer();
    @Override
    public void run() {
        // start assigns currentThread before starting the thread, so run is only valid on the
        // thread start created.
        Assert.assertTrue( currentThread == Thread.currentThread() );
        android.os.Process.setThreadPriority(-16);
        boolean waitingKeyFrame = true;
        long lastTimerOfStartingDecoding = 0;
        long lastTimeStampOfDecodingFrame = 0;
        while (currentThread != null) {
            
            final int fetchedFramesCount = frames.size();
            int fetchedContinue = 0;
            if ( mCallback2 != null ) {
                fetchedContinue = mCallback2.onFrameListSizeFetched(this, fetchedFramesCount);
            }
            
            // sleepShort is recomputed every pass: reset here, then set below only when the
            // callback is absent or returned 0 and the queue is backed up.
            sleepShort = fetchedContinue == 0;
            
            if ( sleepShort ) {
                sleepShort = false;
                if (fetchedFramesCount > decode_capacity) {
                    sleepShort = true;
                    Log.d(tag, String.format("frames size is %d.", fetchedFramesCount));
                    Frame aFrame;
                    // Drops frames from the head until a key frame is at the head or the queue is
                    // empty; e.g. with capacity 80, 90 queued frames and the first key frame at
                    // index 30, thirty frames are dropped and the key frame is decoded next.
                    while (true) {
                        aFrame = frames.peek();
                        if ( aFrame == null || aFrame.isKeyFrame() ) {
                            break;
                        }

                        aFrame = pollFrame();
                        if (aFrame == null) {
                            break;
                        } else {
                            lastTimeStampOfDecodingFrame = aFrame.timeStamp;
                        }

                        if (aFrame.isKeyFrame()) {
                            break;
                        }
                    }

                    // The queue emptied without a key frame, so later non-key frames are dropped
                    // until one arrives.
                    if (aFrame == null) {
                        waitingKeyFrame = true;
                    }
                } else if ( fetchedFramesCount > ( decode_capacity / 2 ) ) { 
                    // E.g. with capacity 80 and 41 to 80 queued frames, a span between first and
                    // last timestamps above 3000 selects the short sleep.
                    if ( timeStampIntervalInFrames(frames) > DECODE_SLEEPSHORT_TIMEINTERVAL ) {
                        sleepShort = true;
                    }
                }
            }

            Frame aFrame = pollFrame();
            if (aFrame == null) {
                synchronized (this) {
                    try {
                        // A frame pumped since the poll above has already notified: wait only while empty.
                        if (frames.isEmpty()) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt(); // 重新设置中断位
                    }
                }

                continue;
            } else {
                Assert.assertNotNull( aFrame );
                // Set at start and after a trim that emptied the queue; decoding must restart from
                // a key frame.
                if ( waitingKeyFrame) {
                    if ( aFrame.isKeyFrame() ) {
                        waitingKeyFrame = false;
                    } else {
                        // discard this frame, conditionless.
                        continue;
                    }
                }

                // Paces decoding to the timestamps: with a 40 gap and 15 ms elapsed since the last
                // decode started, 40 > 20, so it sleeps min(40 - 15 - 5, cap) = 20 ms, or 10 ms
                // when sleepShort is set.
                if (lastTimerOfStartingDecoding != 0) {
                    long timeInMillisOfDecodingFrame = System.currentTimeMillis() - lastTimerOfStartingDecoding;
                    long decodingTimeStampInterval = aFrame.timeStamp - lastTimeStampOfDecodingFrame;
                    long aDiscardTimer = timeInMillisOfDecodingFrame + 5;
                    if (decodingTimeStampInterval > aDiscardTimer) {
                        try {
                            long sleepTime;
                            if ( sleepShort ) {
                                sleepTime = DECODE_SLEEPSHORT_TIME;
                            } else {
                                sleepTime = DECODE_SLEEP_TIME;
                            }
                            // 本次循环原始休眠时间 - 当前情况下耗时 - 剩余偏移 = 实际继续休眠时间 .
                            long theNeedSleep = decodingTimeStampInterval - timeInMillisOfDecodingFrame - 5;
                            sleepTime = theNeedSleep > sleepTime ? sleepTime : theNeedSleep;
                            Thread.sleep( sleepTime );
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                // Taken after the sleep, so the next pass's elapsed time includes this frame's
                // decode.
                lastTimerOfStartingDecoding = System.currentTimeMillis();
                lastTimeStampOfDecodingFrame = aFrame.timeStamp;

                // 图像内存,根据所解码的帧的实际大小与已缓存的图像内存的大小决定
                // 是否需要重新申请内存
                if (!mImageBufferReuse.match(aFrame.width, aFrame.height)) {
                    mImageBufferReuse.realloc(aFrame.width, aFrame.height);
                }

                // A failed decode is only logged; the loop continues with the next frame.
                int aResult = decodeFrame(aFrame);
                if ( aResult != VideoDecodeShell.DECODE_ERROR_SUCCESS) {
                    Log.e(tag, new StringBuilder("decode a frame error, error code = ")
                        .append(aResult).toString());
                }   
            }
        }
    }
    
    /**
     * Returns last minus first timestamp in queue order; an empty queue gives -1 - (-1) = 0 and a
     * single frame also 0. The iterator tolerates concurrent offers and polls.
     */
    private static synchronized long timeStampIntervalInFrames(
            ConcurrentLinkedQueue<Frame> aWorkingFrames) {
        Iterator<Frame> iterator = aWorkingFrames.iterator();
        long header = -1;
        long tail = -1;
        while (iterator.hasNext()) {
            Frame frm = iterator.next();
            if (header == -1) {
                header = frm.timeStamp;
            }
            if (!iterator.hasNext()) {
                tail = frm.timeStamp;
            }
        }
        
        return tail - header;
    }
    
    public boolean isActive() {
        return currentThread != null;
    }
    
    /**
     * The decoder writes pixels into mImageBufferReuse.mBuffer; the copy to a Bitmap happens only
     * on success while RenderSurfaceView.sIsShowing is set, and a null Bitmap turns the result
     * into DECODE_ERROR_AFRAME_ERROR after mCallback3 has already seen the decoder's result.
     */
    protected int decodeFrame( Frame aFrame ) {
        int aResult = decoder.decodeFrame(aFrame, mImageBufferReuse.mBuffer);
        if ( mCallback3 != null ) {
            mCallback3.onDecodeFrame(aResult, aFrame);
        }
        
        if( aResult == VideoDecodeShell.DECODE_ERROR_SUCCESS && RenderSurfaceView.sIsShowing ){
            // Read once so the null check and both calls use the same callback even if close
            // clears mCallback meanwhile.
            VideoDecodeCallback aCallback = mCallback;
        	if ( aCallback != null ) {
                Bitmap mBitmap = aCallback.acquireBitmap(
                        VideoDecodeShell.this,
                        mImageBufferReuse.width,
                        mImageBufferReuse.height,
                        mImageBufferReuse);
                ByteBuffer bfPixels;
                if ( mBitmap != null ) {
                    bfPixels = ByteBuffer.wrap(mImageBufferReuse.mBuffer);
                    // Copies from the wrapped buffer's start, so mBuffer must hold at least the
                    // bitmap's byte count.
                    mBitmap.copyPixelsFromBuffer(bfPixels);
                    aCallback.releaseBitmap(
                            VideoDecodeShell.this, mBitmap);
                } else {
                    aResult = VideoDecodeShell.DECODE_ERROR_AFRAME_ERROR;
                }
            }
        }
        
        return aResult;
    }
    
    /**
     * Passes a CreateParam only for CRVideoDecoder6 decoders, otherwise null; the worker thread
     * starts only when decoder_create returns 0, and that code is returned so callers can tell.
     */
    public int start() {
        CRVideoDecoder6.CreateParam param = null;
        if ( decoder instanceof CRVideoDecoder6 ) {
            CRVideoDecoder6 cvd = (CRVideoDecoder6) decoder;
            param = cvd.new CreateParam();
        }
        
        int decoder_create = decoder.decoder_create(param);
        if ( decoder_create == 0 ) {
            currentThread = new Thread(this, "VideoDecodeShell");
            currentThread.start();
            Thread.yield();
        }
        return decoder_create;
    }
    
    /**
     * Clearing mCallback first stops later decodes from requesting bitmaps. Then it nulls
     * currentThread and interrupts to wake the worker from wait or sleep, so the loop sees the
     * null and exits.
     */
    public void close() {
        mCallback = null;
        
        if ( currentThread != null ) {
            Thread aThread = currentThread;
            currentThread = null;
            aThread.interrupt();
            
            // The decoder is closed below only once the decode thread has ended; a caller's
            // interrupt is kept for it.
            boolean interrupted = false;
            while (aThread.isAlive()) {
                try {
                    aThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    aThread.interrupt();
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        
        // Runs even when no thread was started; afterwards the queue is empty and the output
        // buffer is shrunk to zero size.
        decoder.decoder_close();
        frames.clear();
        mImageBufferReuse.realloc(0, 0);
    }
    
    public void pumpFrame( Frame aFrame ) {
        // Checking isEmpty, offering and notifying under the same monitor the worker holds for its
        // own isEmpty check and wait means a frame cannot slip in between them; only the
        // empty-to-non-empty transition needs a notify.
        synchronized ( this ) {
            boolean pending = frames.isEmpty();
            boolean offer = frames.offer(aFrame);
            Assert.assertTrue( offer );
            if ( pending ) {
                notify();
            }
        }
    }
    
    public Frame pollFrame() {
        return frames.poll();
    }
    
    // 协议将有两个版本,针对后续版本的处理
    public static Frame data2CommonFrame( int aType, long aServerTimer, byte [] aData, int aOffset, int aLength ) {
        // Needs at least 48 bytes. E.g. with aOffset 0 and aLength 100, width is read from bytes
        // 20–21, height from 22–23, alg from byte 36 and the key flag from byte 16, and the
        // payload starts at 48 with length 52. Bad ranges and negative dimensions return null.
        if ( !isRangeInside( aData, aOffset, aLength, 8 + 12 + 28 ) ) {
            return null;
        }
        int aPos = aOffset + 8 + 12;
        byte frameAlg = aData[aPos + 16];
        int aApprentLength = aLength - 8 - 12 - 28;
        int aApprentOffset = aPos + 28;
        
        byte isKeyFrame = aData[ aOffset + 8 + 8];
        Frame frame = new Frame( (byte) aType, aData, aApprentOffset, aApprentLength, isKeyFrame, aServerTimer);
        frame.alg = frameAlg;
        
        frame.width = CommonMethod.bytesToShort(aData, aPos, true);
        frame.height = CommonMethod.bytesToShort(aData, aPos +2, true);
        if ( frame.width < 0 || frame.height < 0 ) {
            return null;
        }
        
        return frame;
    }

    private static boolean isRangeInside( byte [] aData, int aOffset, int aLength, int aMinLength ) {
        // Comparing against aData.length - aOffset avoids the int overflow that aOffset + aLength
        // could hit.
        return aData != null && aOffset >= 0 && aLength >= aMinLength
                && aLength <= aData.length - aOffset;
    }
    
    public static Frame data2FfmpegFrame( int aType, long aServerTimer, byte [] aData, int aOffset, int aLength ) {
        // Needs at least 24 bytes. E.g. with aOffset 0 and aLength 100, the payload starts at byte
        // 20 with length 80 and includes the width and height bytes read from 20–23. No alg is
        // set.
        if ( !isRangeInside( aData, aOffset, aLength, 8 + 12 + 4 ) ) {
            return null;
        }
        int aPos = aOffset + 8 + 12;
        
        int aApprentLength = aLength - 8 - 12;
        int aApprentOffset = aPos;
        
        byte isKeyFrame = aData[ aOffset + 8 + 8];
        Frame frame = new Frame( (byte) aType, aData, aApprentOffset, aApprentLength, isKeyFrame, aServerTimer);

        frame.width = CommonMethod.bytesToShort(aData, aPos, true);
        frame.height = CommonMethod.bytesToShort(aData, aPos + 2, true);
        if ( frame.width < 0 || frame.height < 0 ) {
            return null;
        }
        
        return frame;
    }

    @Override
    public int onFrameFetched(Object aCore, int aType, long aServerTimer,
            byte[] aData, int aOffset, int aLength) {
        // Only type 1 packets are queued; other types are ignored, but the current queue size is
        // still returned.
        if ( aType == 1 ) {
            final Frame frame;
            if ( decoder instanceof CRVideoDecoder6 ) {
                frame = VideoDecodeShell.data2CommonFrame( aType, aServerTimer, aData, aOffset, aLength);
            }else {
                frame = VideoDecodeShell.data2FfmpegFrame( aType, aServerTimer, aData, aOffset, aLength);
            }
            
        	if ( frame != null ) {
                pumpFrame( frame );
            }
        }
        
        return frames.size();
    }
    
    public int onFrameFetched(ByteBuffer frmData) {
        int currentPosition = frmData.position();
        // Needs an array-backed buffer; it reads an unsigned 32-bit timestamp at position + 4 and
        // then parses from array index 0 with length remaining() + 8. It always returns 0.
        if ( frmData.array().length - currentPosition < 8 ) {
            return 0;
        }
        
        long serverTimer = CommonMethod.bytesToUnsignedInt(
                frmData.array(), currentPosition + 4, true);
        
        final Frame frame;
        if ( decoder instanceof CRVideoDecoder6 ) {
            frame = VideoDecodeShell.data2CommonFrame(1,
                    serverTimer, frmData.array(), 0, frmData.remaining() + 8);
        }else {
            frame = VideoDecodeShell.data2FfmpegFrame(1,
                    serverTimer, frmData.array(), 0, frmData.remaining() + 8);
        }
        
        if ( frame != null ) {
            pumpFrame( frame );
        }
        return 0;
    }
    
    public void setCallback( VideoDecodeCallback aCallback ) {
        mCallback = aCallback;
    }
    
    public void setCallback2( VideoDecodeCallback2 aCallback2 ) {
        mCallback2 = aCallback2;
    }
    
    public void setCallback3( VideoDecodeCallback3 aCallback3 ) {
        mCallback3 = aCallback3;
    }
    
    public void setDecoderCapacity( int aCapacity ) {        
        // Read by the decode thread on every pass, so a change takes effect on the next loop
        // iteration.
        decode_capacity = aCapacity;
    }
}
