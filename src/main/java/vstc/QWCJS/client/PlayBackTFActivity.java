package vstc.QWCJS.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vstc.vscam.catcherror.MyApplication;

/**
 * The recordings on a camera's SD card (extras camera_name, cameraid; VideoActivity also passes
 * camera_pwd and camera_user, which the open session does not need). Started only while the camera is
 * online: it asks for all the recordings made until now (BridgeService.getTFRecordFileList), lists
 * each that PlayBackTFInterface reports with its size, and plays the one tapped (PlayBackActivity).
 */
public class PlayBackTFActivity extends GlobalActivity implements BridgeService.PlayBackTFInterface,
		AdapterView.OnItemClickListener {
	private String did;
	private String name;
	private BridgeService bridgeService;
	private TextView tvStatus;
	/** {name, size} of each recording, in the camera's order. */
	private ArrayList<Object[]> files = new ArrayList<Object[]>();
	private FileAdapter adapter;
	/** The results come on the P2P library's thread; the rows are added on this one. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback_tf);
		MyApplication.getInstance().addActivity(this);
		did = getIntent().getStringExtra("cameraid");
		name = getIntent().getStringExtra("camera_name");
		((TextView) findViewById(R.id.playback_tf_title)).setText(name);
		tvStatus = (TextView) findViewById(R.id.playback_tf_status);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.playback_tf_list);
		adapter = new FileAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		BridgeService.setPlayBackTFInterface(this);
		bindService(new Intent(this, BridgeService.class), conn, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			bridgeService.getTFRecordFileList(PlayBackTFActivity.this, did, 0,
					(int) (System.currentTimeMillis() / 1000));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setPlayBackTFInterface(null);
		unbindService(conn);
	}

	/** One recording found; the last (bEnd 1) tells how many there are, none with an empty name. */
	@Override
	public void callBackRecordFileSearchResult(String did, final String filename, final int size,
			final int recordcount, int pagecount, int pageindex, int pagesize, final int bEnd) {
		if (!this.did.equals(did)) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (filename.length() > 0) {
					files.add(new Object[] { filename, size });
					adapter.notifyDataSetChanged();
				}
				if (bEnd == 1) {
					tvStatus.setText(recordcount == 0 ? getString(R.string.playback_tf_none)
							: getString(R.string.playback_tf_count, recordcount));
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, PlayBackActivity.class);
		it.putExtra("camera_name", name);
		it.putExtra("cameraid", did);
		it.putExtra("filename", (String) files.get(position)[0]);
		startActivity(it);
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			Object[] file = files.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText((String) file[0]);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					Formatter.formatFileSize(PlayBackTFActivity.this, (Integer) file[1]));
			return convertView;
		}
	}
}
