package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import object.p2pipcam.data.LocalCameraData;

/**
 * One row per camera of LocalCameraData.listItems, in that order (callers index that list by the
 * clicked position). itemSize is the row height. Rows show the camera name until a later issue
 * gives them their own layout.
 */
public class CameralistviewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int itemSize;

	public CameralistviewAdapter(Context context, int itemSize) {
		inflater = LayoutInflater.from(context);
		this.itemSize = itemSize;
	}

	@Override
	public int getCount() {
		return LocalCameraData.listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return LocalCameraData.listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			convertView.setMinimumHeight(itemSize);
		}
		((TextView) convertView).setText((String) LocalCameraData.listItems.get(position).get("camera_name"));
		return convertView;
	}
}
