package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * VideoActivity's camera list, one row per camera. The mode is the list the screen offers: 1 the
 * phone's recordings (the screen opens with it), 2 the camera's SD card, whose rows also show the
 * camera's P2P status (named as in the grid; only an online camera's card can be opened).
 */
public class PictureActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CameraParamsBean> list;
	private int mode = 1;
	private Context context;

	public PictureActivityAdapter(Context context, ArrayList<CameraParamsBean> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void changeCameraStatus(String did, int status) {
		for (CameraParamsBean bean : list) {
			if (bean.getDid().equals(did))
				bean.setStatus(status);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		CameraParamsBean bean = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getName());
		TextView status = (TextView) convertView.findViewById(android.R.id.text2);
		status.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		status.setText(CameralistviewAdapter.statusText(context, bean.getStatus()));
		return convertView;
	}
}
