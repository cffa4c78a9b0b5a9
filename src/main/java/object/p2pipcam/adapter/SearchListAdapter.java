package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras a LAN search found, one row each (camera_name, cameraid, mac). AddCamera runs on the
 * search callback's thread; the screen calls notifyDataSetChanged on its own.
 */
public class SearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Adds a camera unless its id is listed already; returns whether it was added. */
	public synchronized boolean AddCamera(String mac, String name, String did) {
		for (Map<String, Object> map : listItems) {
			if (did.equals(map.get("cameraid")))
				return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mac", mac);
		map.put("camera_name", name);
		map.put("cameraid", did);
		listItems.add(map);
		return true;
	}

	public synchronized Map<String, Object> getItemContent(int position) {
		if (position < 0 || position >= listItems.size())
			return null;
		return listItems.get(position);
	}

	public synchronized void ClearAll() {
		listItems.clear();
	}

	@Override
	public synchronized int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemContent(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Map<String, Object> map = getItemContent(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) map.get("camera_name"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText((String) map.get("cameraid"));
		return convertView;
	}
}
