package vstc.QWCJS.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import object.p2pipcam.utils.CustomVideoRecord;
import object.p2pipcam.utils.DatabaseUtil;

import vstc.vscam.catcherror.MyApplication;

/**
 * One camera's recordings on this phone (extras camera_name, cameraid), as the live view wrote them
 * (CustomVideoRecord): a tap plays one, each frame after the time it was recorded after the one before,
 * with the time played so far; the one chosen can be deleted (its file and its row). Only JPEG
 * pictures (type 2) are shown: the coded H.264 frames of the camera library need its decoder, which
 * the phone does not have apart from the live stream.
 */
public class LocalVideoListActivity extends GlobalActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private String did;
	private ArrayList<String[]> videos = new ArrayList<String[]>();
	private VideoAdapter adapter;
	private ImageView videoView;
	private TextView tvTime;
	private View deleteView;
	private View noneView;
	private Player player;
	/** The recording chosen last, or null. */
	private String chosen;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_video_list);
		MyApplication.getInstance().addActivity(this);
		did = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.local_video_title)).setText(getIntent().getStringExtra("camera_name"));
		findViewById(R.id.back).setOnClickListener(this);
		videoView = (ImageView) findViewById(R.id.local_video_view);
		tvTime = (TextView) findViewById(R.id.local_video_time);
		deleteView = findViewById(R.id.local_delete);
		deleteView.setOnClickListener(this);
		noneView = findViewById(R.id.local_video_none);
		ListView list = (ListView) findViewById(R.id.local_video_list);
		adapter = new VideoAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		refresh();
	}

	private void refresh() {
		videos = LocalPictureAndVideoActivity.files(this, did, DatabaseUtil.TYPE_VIDEO);
		noneView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.local_delete:
			LocalPictureAndVideoActivity.confirmDelete(this, R.string.local_delete_video, did, chosen, new Runnable() {
				@Override
				public void run() {
					stopPlaying();
					chosen = null;
					videoView.setImageDrawable(null);
					tvTime.setText("");
					deleteView.setVisibility(View.GONE);
					refresh();
				}
			});
			break;
		}
	}

	/** A recording of the list: it plays from its start. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		stopPlaying();
		chosen = videos.get(position)[0];
		deleteView.setVisibility(View.VISIBLE);
		tvTime.setText(clock(0));
		player = new Player(chosen);
		player.start();
	}

	private void stopPlaying() {
		if (player != null) {
			player.interrupt();
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaying();
	}

	/** Milliseconds as m:ss. */
	private static String clock(int ms) {
		return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
	}

	/** Reads the recording frame by frame and shows each picture at its time. */
	private class Player extends Thread {
		private final String path;

		Player(String path) {
			super("local-video-player");
			this.path = path;
		}

		@Override
		public void run() {
			int played = 0;
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
				try {
					while (!isInterrupted() && in.readInt() == CustomVideoRecord.START_CODE) {
						int type = in.readInt();
						int time = in.readInt();
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						Thread.sleep(time);
						played += time;
						if (type == 2) {
							show(BitmapFactory.decodeByteArray(data, 0, data.length), played);
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// the end of the file, or a file that is gone: the last frame stays
			} catch (InterruptedException e) {
				// another recording, or the screen closed
			}
		}

		private void show(final Bitmap bitmap, final int played) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (player != Player.this) {
						return;
					}
					if (bitmap != null) {
						videoView.setImageBitmap(bitmap);
					}
					tvTime.setText(clock(played));
				}
			});
		}
	}

	/** The recordings: when each was made and its size. */
	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			String[] video = videos.get(position);
			((TextView) convertView).setText(getString(R.string.local_video_size,
					LocalPictureAndVideoActivity.time(video[1]), new File(video[0]).length() / 1024));
			return convertView;
		}
	}
}
