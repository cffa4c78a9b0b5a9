package object.p2pipcam.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vstc.QWCJS.client.CameraPlayActivity;

/**
 * Records the live stream of one camera to a file, as the play screen hands it the frames
 * (CameraPlayActivity.VideoRecorder): JPEG pictures (mode 2, type 2) or the camera library's coded
 * frames (mode 1, the type it gives them). The frames are queued in a CustomBuffer and written by a
 * thread of their own. When recording stops, the file gets its row in the database (type "video",
 * the date of its start as "yyyy-MM-dd_HH_mm", as snapshots have).
 * <p>
 * File: &lt;external storage&gt;/eye4/video/&lt;yyyy-MM-dd_HH_mm&gt;_&lt;n&gt;&lt;did&gt;.rec, n counting
 * that camera's recordings of the minute from 1. It is the frames one after another, each read back
 * with DataInputStream: int start code 0xff00ff, int type (2: a JPEG picture; else an H.264 frame of
 * the library's frame type), int time (ms after the frame before, or after the start for the first),
 * int length, then length bytes of frame.
 */
public class CustomVideoRecord implements CameraPlayActivity.VideoRecorder {

	public static final int START_CODE = 0xff00ff;

	private final CameraPlayActivity activity;
	private final String did;
	private final CustomBuffer buffer = new CustomBuffer();
	private volatile boolean recording;
	private Thread thread;

	public CustomVideoRecord(CameraPlayActivity activity, String did) {
		this.activity = activity;
		this.did = did;
	}

	public synchronized void startRecordVideo(int mode) {
		if (recording) {
			return;
		}
		final String date = new SimpleDateFormat("yyyy-MM-dd_HH_mm").format(new Date());
		final DatabaseUtil db = new DatabaseUtil(activity);
		db.open();
		android.database.Cursor cursor = db.queryVideoOrPictureByDate(did, date, DatabaseUtil.TYPE_VIDEO);
		int seri = cursor.getCount() + 1;
		cursor.close();
		db.close();
		File dir = new File(Environment.getExternalStorageDirectory(), "eye4/video");
		dir.mkdirs();
		final File file = new File(dir, date + "_" + seri + did + ".rec");
		final DataOutputStream out;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		} catch (IOException e) {
			Log.e("CustomVideoRecord", "cannot record to " + file, e);
			return;
		}
		buffer.ClearAll();
		recording = true;
		activity.setVideoRecord(this);
		thread = new Thread("video-recorder") {
			public void run() {
				try {
					CustomBufferData data;
					while ((data = buffer.RemoveData(100)) != null || recording) {
						if (data != null) {
							out.writeInt(data.head.startcode);
							out.writeInt(data.head.type);
							out.writeInt(data.head.time);
							out.writeInt(data.head.length);
							out.write(data.data, 0, data.head.length);
						}
					}
					out.close();
					db.open();
					db.createVideoOrPic(did, file.getAbsolutePath(), DatabaseUtil.TYPE_VIDEO, date);
					db.close();
				} catch (IOException e) {
					Log.e("CustomVideoRecord", "recording to " + file + " failed", e);
				}
			}
		};
		thread.start();
	}

	public synchronized void stopRecordVideo() {
		if (!recording) {
			return;
		}
		activity.setVideoRecord(null);
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A frame: for JPEG pictures size and keyframe are the width and height, so the data is the picture. */
	@Override
	public void VideoRecordData(int type, byte[] data, int size, int keyframe, int time) {
		if (!recording) {
			return;
		}
		CustomBufferHead head = new CustomBufferHead();
		head.startcode = START_CODE;
		head.type = type;
		head.time = time;
		head.length = type == 2 ? data.length : size;
		CustomBufferData frame = new CustomBufferData();
		frame.head = head;
		frame.data = data;
		buffer.addData(frame);
	}
}
