package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

import object.p2pipcam.data.LocalCameraData;
import vstc.QWCJS.client.R;

/**
 * One row per camera of LocalCameraData.listItems, in that order (callers index that list by the
 * clicked position). itemSize is the row height. A row shows the camera's name and its P2P status
 * (pppp_status, named as in the grid's rows; -1, nothing reported yet, shows as connecting, since
 * the grid starts a session for every listed camera).
 */
public class CameralistviewAdapter extends BaseAdapter {
	private static final int[] STATUS = { R.string.pppp_status_connecting, R.string.pppp_status_initialing,
			R.string.pppp_status_online, R.string.pppp_status_connect_failed, R.string.pppp_status_disconnect,
			R.string.pppp_status_invalid_id, R.string.device_not_on_line, R.string.pppp_status_connect_timeout,
			R.string.pppp_status_wrongpwd, R.string.pppp_status_wrongpwd, R.string.pppp_status_wrongpwd };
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
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			convertView.setMinimumHeight(itemSize);
		}
		Map<String, Object> map = LocalCameraData.listItems.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) map.get("camera_name"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(
				statusText(convertView.getContext(), (Integer) map.get("pppp_status")));
		return convertView;
	}

	/** The name of a P2P status, as the grid's rows show it. */
	public static String statusText(Context context, int status) {
		status = Math.max(0, status);
		return context.getString(status < STATUS.length ? STATUS[status] : R.string.pppp_status_unknown);
	}
}
