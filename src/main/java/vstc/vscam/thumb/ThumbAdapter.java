/*
 * Lists camera rows for CardActivity, each row a map whose "cameraid" value names a thumbnail file
 * in the SD-card images directory. getView inflates or reuses a card_listitem row, sets the total
 * count text, hides bind_llt and starts the thumbnail load through the shared ImageLoader.
 * Pressing the row's button can reveal bind_llt, and after 800 ms updateHandler calls bindCameraAt
 * on the activity with the row's position. Because the list is kept by reference, edits by the
 * caller appear at the next getView or click.
 */
package vstc.vscam.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.utils.LogTools;

import vstc.QWCJS.client.CardActivity;
import vstc.QWCJS.client.R;

public class ThumbAdapter extends BaseAdapter {

	/**
	 * The caller's list, not copied; only its size and each map's "cameraid" value are read.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Overwritten by every getView call; a row's lasting holder is the one stored as its view tag.
	 */
	private ViewHolder holder;

	private ImageLoadingListener animateFirstListener =
			new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	private Context context;

	private class ViewHolder {
		TextView numview;
		TextView name;
		Button sure;
		RelativeLayout bind_llt;
		RelativeLayout pic_llt;
		ImageView pic_thumb;

	}

	private CardActivity mCardActivity;

	public ThumbAdapter(Context context, CardActivity activity,
						List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);

		mCardActivity = activity;

		// A missing, empty or failed image falls back to card_def; loaded bitmaps go to the memory
		// and disc caches, are downscaled by an integer sample factor and use RGB_565, which takes
		// half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.card_def)
				.showImageForEmptyUri(R.drawable.card_def)
				.showImageOnFail(R.drawable.card_def).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as an Integer rather than the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a fresh inflate pays for the findViewById calls; a reused view returns its holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_listitem, null);
			holder = new ViewHolder();

			holder.numview = (TextView) convertView.findViewById(R.id.tip_1);
			holder.name = (TextView) convertView.findViewById(R.id.tip_3);
			holder.sure = (Button) convertView.findViewById(R.id.bind_button);

			holder.pic_thumb = (ImageView) convertView.findViewById(R.id.pic_themb);
			holder.bind_llt = (RelativeLayout) convertView.findViewById(R.id.bind_llt);
			holder.pic_llt = (RelativeLayout) convertView.findViewById(R.id.pic_llt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The count is the list size, not the row index, so with 5 rows every row shows 5 in the
		// find_carema text.
		holder.numview.setText(String.format(
				context.getString(R.string.find_carema), Integer.valueOf(list.size())));
		holder.name.setText("");

		// Hidden on every bind so a reused view does not keep bind_llt visible from an earlier
		// click.
		holder.bind_llt.setVisibility(View.GONE);

		// the row's own holder, not the shared field that later rows overwrite
		final ViewHolder rowHolder = holder;
		holder.sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the list when clicked, so a list changed since binding yields the entry
				// now at this position.
				if (CardActivity.getType((String) list.get(position).get("cameraid")) == 2) {
					rowHolder.bind_llt.setVisibility(View.VISIBLE);
				}

				Message msg = new Message();
				msg.what = position;
				msg.obj = list.get(position).get("cameraid");

				// Delivered 800 ms later on the Looper this adapter was built on. Only msg.what
				// reaches bindCameraAt.
				updateHandler.sendMessageDelayed(msg, 800);
			}
		});

		// For a cameraid of "A1" the path is BASE_SDCARD_IMAGES followed by "A1.jpg".
		String imagefilepath =ContentCommon.BASE_SDCARD_IMAGES + list.get(position).get("cameraid")+ ".jpg";
        try {
            ImageLoader.getInstance().
                    displayImage(imagefilepath, holder.pic_thumb,
					options, animateFirstListener);
        } catch (Exception e) {
            LogTools.LogWe("loader image exception ");
        }

		return convertView;
	}

	/**
	 * Created during construction; handleMessage uses only msg.what, the position fixed when the
	 * row was bound.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mCardActivity.bindCameraAt(msg.what);
		};
	};

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and never cleared, so across all ThumbAdapters a URI fades in just once, the
		 * first time it loads with a bitmap.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
