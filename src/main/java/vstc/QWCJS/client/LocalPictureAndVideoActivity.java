/*
 * The grid and the full-size gallery are both fed by one list of {path, createtime} pairs,
 * pictures. refresh reloads that list from the database on every resume and after each delete. The
 * two adapters read the list live, so both must be notified after it is replaced. The gallery's
 * selection drives the time label and names the picture the delete button removes. The static
 * helpers files, time and confirmDelete are also used by LocalVideoListActivity, so changing them
 * affects both screens.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

import object.p2pipcam.customComponent.MyGallery;
import object.p2pipcam.utils.DatabaseUtil;

import vstc.vscam.catcherror.MyApplication;

/**
 * One camera's pictures and recordings on this phone (extras camera_name, cameraid; isSensorPic is
 * always 0: the pictures of the picvideo table): the pictures as a grid, a tap shows one at full size
 * in a gallery to swipe through, where it can be deleted (its file and its row); the recordings row
 * opens LocalVideoListActivity.
 */
public class LocalPictureAndVideoActivity extends GlobalActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private String did;
	private String name;
	/**
	 * Each entry is {file path, createtime}; refresh replaces the whole list and never edits it in
	 * place.
	 */
	private ArrayList<String[]> pictures = new ArrayList<String[]>();
	private TextView tvVideos;
	private View fullView;
	private MyGallery gallery;
	private TextView tvFullTime;
	private PictureAdapter gridAdapter;
	/**
	 * Same list as gridAdapter; the constructor flag switches it to full-size rendering for the
	 * gallery.
	 */
	private PictureAdapter galleryAdapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_picture_video);
		MyApplication.getInstance().addActivity(this);
		did = getIntent().getStringExtra("cameraid");
		name = getIntent().getStringExtra("camera_name");
		// One set of options for both adapters: the default snapshot shows while loading, for an
		// empty path and for an unreadable file. RGB_565 with power-of-two sampling keeps the
		// decoded bitmaps smaller.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.snapshot_default)
				.showImageForEmptyUri(R.drawable.snapshot_default).showImageOnFail(R.drawable.snapshot_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		((TextView) findViewById(R.id.local_title)).setText(name);
		findViewById(R.id.back).setOnClickListener(this);
		tvVideos = (TextView) findViewById(R.id.local_videos);
		tvVideos.setOnClickListener(this);
		findViewById(R.id.local_delete).setOnClickListener(this);
		fullView = findViewById(R.id.local_full);
		tvFullTime = (TextView) findViewById(R.id.local_full_time);
		GridView grid = (GridView) findViewById(R.id.local_grid);
		gridAdapter = new PictureAdapter(false);
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(this);
		gallery = (MyGallery) findViewById(R.id.local_gallery);
		galleryAdapter = new PictureAdapter(true);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);
	}

	@Override
	public void onResume() {
		// Running refresh here also covers the first display, since onResume follows onCreate.
		super.onResume();
		// recordings deleted in LocalVideoListActivity are counted again on return
		refresh();
	}

	private void refresh() {
		pictures = files(this, did, DatabaseUtil.TYPE_PICTURE);
		// Recordings are only counted here; the count is formatted into the label string.
		tvVideos.setText(getString(R.string.local_videos, files(this, did, DatabaseUtil.TYPE_VIDEO).size()));
		// Both adapters read pictures directly, so each must be notified after the list is
		// replaced.
		gridAdapter.notifyDataSetChanged();
		galleryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.local_videos:
			Intent it = new Intent(this, LocalVideoListActivity.class);
			it.putExtra("camera_name", name);
			it.putExtra("cameraid", did);
			startActivity(it);
			break;
		case R.id.local_delete:
			// The gallery's selection is the picture on screen; with no selection, or a position
			// past the list's end, nothing is deleted.
			int position = gallery.getSelectedItemPosition();
			if (position < 0 || position >= pictures.size()) {
				break;
			}
			confirmDelete(this, R.string.local_delete_picture, did, pictures.get(position)[0], new Runnable() {
				@Override
				public void run() {
					// The list is smaller after a delete; an empty list closes the full view,
					// otherwise the label follows the gallery's new selection.
					refresh();
					if (pictures.isEmpty()) {
						fullView.setVisibility(View.GONE);
					} else {
						showTime(gallery.getSelectedItemPosition());
					}
				}
			});
			break;
		}
	}

	/** A picture of the grid: the gallery opens on it. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fullView.setVisibility(View.VISIBLE);
		// The grid and the gallery share list positions, so the grid index opens the same picture.
		gallery.setSelection(position);
		showTime(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Swiping through the gallery keeps the time label on the picture shown.
		showTime(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void showTime(int position) {
		// Guards against a position left over from a list that has since shrunk.
		if (position >= 0 && position < pictures.size()) {
			tvFullTime.setText(time(pictures.get(position)[1]));
		}
	}

	/** Back closes the full-size picture first. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts back only while the full view is shown; otherwise the default handling
		// finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && fullView.getVisibility() == View.VISIBLE) {
			fullView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The camera's pictures or recordings, as the database lists them: {path, createtime}. */
	static ArrayList<String[]> files(Context context, String did, String type) {
		ArrayList<String[]> files = new ArrayList<String[]>();
		DatabaseUtil dbUtil = new DatabaseUtil(context);
		dbUtil.open();
		// Any type other than TYPE_VIDEO reads pictures. Each call opens and closes its own
		// database connection.
		Cursor cursor = DatabaseUtil.TYPE_VIDEO.equals(type) ? dbUtil.queryAllVideo(did) : dbUtil.queryAllPicture(did);
		while (cursor.moveToNext()) {
			files.add(new String[] { cursor.getString(cursor.getColumnIndex(DatabaseUtil.KEY_FILEPATH)),
					cursor.getString(cursor.getColumnIndex(DatabaseUtil.KEY_CREATETIME)) });
		}
		cursor.close();
		dbUtil.close();
		return files;
	}

	/** A row's time yyyy-MM-dd_HH_mm as yyyy-MM-dd HH:mm. */
	static String time(String createtime) {
		// The first underscore, between date and hour, becomes a space and every later one a
		// colon; null gives empty text.
		return createtime == null ? "" : createtime.replaceFirst("_", " ").replace('_', ':');
	}

	/** Asks, then deletes the camera's picture or recording at path, its file and its row, and runs done. */
	static void confirmDelete(final Activity activity, int message, final String did, final String path,
			final Runnable done) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.local_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is removed whatever delete returns, so an entry whose file is
						// already gone still leaves the list.
						new File(path).delete();
						DatabaseUtil dbUtil = new DatabaseUtil(activity);
						dbUtil.open();
						dbUtil.deleteVideoOrPic(did, path);
						dbUtil.close();
						// Runs after the row is gone, so a refresh inside done no longer lists the
						// deleted entry.
						done.run();
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	/** The pictures: thumbnails with their time in the grid, the whole picture in the gallery. */
	private class PictureAdapter extends BaseAdapter {
		private final boolean full;

		/**
		 * true renders bare ImageViews that fill the gallery; false inflates the grid cell with a
		 * thumbnail and its time.
		 */
		PictureAdapter(boolean full) {
			this.full = full;
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (full) {
				img = convertView == null ? new ImageView(LocalPictureAndVideoActivity.this) : (ImageView) convertView;
				// The layout params are set on every call, recycled views included, so each
				// picture fills the gallery.
				img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				convertView = img;
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.local_picture_item, parent, false);
				}
				img = (ImageView) convertView.findViewById(R.id.local_item_img);
				((TextView) convertView.findViewById(R.id.local_item_time)).setText(time(pictures.get(position)[1]));
			}
			ImageLoader.getInstance().displayImage("file://" + pictures.get(position)[0], img, options);
			return convertView;
		}
	}
}
