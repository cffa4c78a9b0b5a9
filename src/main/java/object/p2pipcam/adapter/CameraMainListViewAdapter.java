/*
 * Backs a camera list screen with a BaseAdapter whose rows come from listItems, one string-keyed
 * map per camera identified by its "cameraid" value. Outside callers add, update and remove
 * entries through the lookup methods near the end. Many of those methods lock the adapter instance
 * and stop at the first map whose id matches. getView then reads the maps to bind either a large
 * row or a compact row, chosen on each call from a saved preference. Click listeners made during
 * binding capture the row position, re-read the map when clicked and pass navigation, arming and
 * low-battery requests to the CamerGridActivity given to the constructor.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.DoorBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.SensorDoorData;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.QWCJS.client.CamerGridActivity;
import vstc.QWCJS.client.R;

import vstc2.nativecaller.NativeCaller;

public class CameraMainListViewAdapter extends BaseAdapter {
	private static final String LOG_TAG = "CameraMainListViewAdapter";
	/**
	 * Built from the constructor's context and reused for every row inflation in getView.
	 */
	private LayoutInflater listContainer = null;
	private Context context = null;
	/**
	 * Public and changed in place by the methods below. Writers include AddCamera, the Updata*
	 * methods and the click listeners. getCount reports its size, so after changing it the adapter
	 * must be notified before the list redraws.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Taken from the constructor's langue flag; only used to pick the localized offline banner in
	 * the large row.
	 */
	private boolean isZh = true;
	/**
	 * A single listener instance serves every snapshot load in both layouts. Its record of URIs
	 * already shown is static, so that record is shared across adapters too.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Receives every navigation, arming and low-battery request raised by the row listeners below.
	 */
	private CamerGridActivity camerGridActivity;

	/**
	 * initBigView applies width and height to the large row's snapshot frame.
	 */
	private int width;
	private int height;
	// 小画面布局
	private int smallWidth;
	/**
	 * Derived in the constructor with integer division: smallWidth is a fifth of the list width
	 * and smallHeight is half as much again. A width of 1080 gives 216 and 324.
	 */
	private int smallHeight;

	public CameraMainListViewAdapter(Context ct, CamerGridActivity camerGridActivity, int wh,
									 int height, boolean langue) {
		this.camerGridActivity = camerGridActivity;
		this.context = ct;
		this.listContainer = LayoutInflater.from(ct);
		this.width = wh;
		this.height = height;
		this.isZh = langue;

		// Both small sizes come from wh alone, while the large snapshot uses wh and height as
		// given.
		this.smallWidth = wh / 5;
		this.smallHeight = smallWidth * 3 / 2;
		// options must be ready before any bind, because both setBigItem and setSmallItem pass it
		// to the image loader. A missing file, a failed decode or a load still in progress all
		// show the default snapshot drawable. RGB_565 and IN_SAMPLE_INT keep the decoded bitmaps
		// small.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.snapshot_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.snapshot_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.snapshot_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build(); // 将配置应用于DisplayImageOptions.Builder
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so read row data through getItemCamera or getItemContent instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts for every row after a removed entry.
		return position;
	}

	private String getListType() {
		// Read on every getView call, so a changed mode applies to rows bound after the change.
		// When nothing is stored the large layout is used; any stored value other than "big"
		// selects the compact one.
		SharedPreferences preferences = context.getSharedPreferences("listtype", Context.MODE_PRIVATE);
		return preferences.getString("type", "big");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A newly inflated row gets a holder, has its views looked up and bound, and is then
		// tagged with the holder so a recycled view can skip the lookups.
		if (convertView == null) {
			if (getListType().equals("big")) {
				CameraListItem cameraBigItem = new CameraListItem();
				convertView = listContainer.inflate(
						R.layout.camera_main_listview_item, parent, false);
				initBigView(cameraBigItem, convertView, position);
				setBigItem(cameraBigItem, convertView, position);
				convertView.setTag(cameraBigItem);
			} else {
				CameraListItemSmall cameraSmallItem = new CameraListItemSmall();
				convertView = listContainer.inflate(
						R.layout.mian_camera_listview, parent, false);
				initSmallView(cameraSmallItem, convertView);
				setSmallItem(cameraSmallItem, convertView, position);
				convertView.setTag(cameraSmallItem);
			}

		} else {
			if (getListType().equals("big")) {
				// A recycled view can carry the other layout's holder if the mode changed since it
				// was made. The class name, as Class.toString prints it, tells which holder it
				// has. Example: a compact row reused in "big" mode prints
				// "...$CameraListItemSmall", so a fresh large row is inflated and replaces
				// convertView before binding.
				String tagFrom = convertView.getTag().getClass() + "";
				if (tagFrom
						.equals("class object.p2pipcam.adapter.CameraMainListViewAdapter$CameraListItemSmall")) {
					CameraListItem cameraBigItem = new CameraListItem();
					convertView = listContainer.inflate(
							R.layout.camera_main_listview_item, parent, false);
					initBigView(cameraBigItem, convertView, position);
					convertView.setTag(cameraBigItem);
				}

				// After the check above the tag is always a CameraListItem, either the reused
				// holder or the one just attached.
				CameraListItem cameraBigItem = (CameraListItem) convertView
						.getTag();
				setBigItem(cameraBigItem, convertView, position);

			} else {
				// Mirror of the check above for compact mode, replacing a recycled large row with
				// a fresh compact one.
				String tagFrom = convertView.getTag().getClass() + "";
				if (tagFrom
						.equals("class object.p2pipcam.adapter.CameraMainListViewAdapter$CameraListItem")) {
					CameraListItemSmall cameraSmallItem = new CameraListItemSmall();
					convertView = listContainer.inflate(
							R.layout.mian_camera_listview, parent, false);
					initSmallView(cameraSmallItem, convertView);
					convertView.setTag(cameraSmallItem);
				}
				CameraListItemSmall cameraSmallItem = (CameraListItemSmall) convertView
						.getTag();
				setSmallItem(cameraSmallItem, convertView, position);

			}
		}
		return convertView;
	}

	// 小画面布局
	private void setSmallItem(CameraListItemSmall cameraListItem,
							  View convertView, int position) {
		// Compact binding shows the id, snapshot and name. It then picks either the sensor panel
		// or the plain info panel, and finally lets the connection status override that choice.
		String did = (String) listItems.get(position).get("cameraid");
		cameraListItem.devUid.setText(did);
		String imagefilepath = ContentCommon.BASE_SDCARD_IMAGES + did + ".jpg";
		ImageLoader.getInstance().displayImage(imagefilepath,
				cameraListItem.imgSnapShot, options, animateFirstListener);
		Map<String, Object> mapItem = listItems.get(position);
		cameraListItem.devName.setText((String) mapItem.get("camera_name"));
		cameraListItem.camera_info_name.setText((String) mapItem
				.get("camera_name"));
		// The value must be present, since it is unboxed before the switch. The switch has only a
		// default branch, so every camera type takes the same path.
		int type = (Integer) mapItem.get("camera_type");
		switch (type) {
			default:
				String deviceType = (String) mapItem.get("camera_type_link");
				// A missing link type counts as "0", as in the big layout.
				if (deviceType == null) {
					deviceType = "0";
				}
				// Link types "1" and "2" get the name, status text and sensor icons. Every other
				// link type gets the plain info panel instead.
				if (deviceType.equals("1") || deviceType.equals("2")) {
					cameraListItem.sensorlayout.setVisibility(View.VISIBLE);
					cameraListItem.devName.setVisibility(View.VISIBLE);
					cameraListItem.devStatus.setVisibility(View.VISIBLE);
					cameraListItem.camera_info_layout.setVisibility(View.GONE);
					int arming = (Integer) mapItem.get("camera_sensor_isaraming");
					LogTools.LogWe("---------" + "arming:" + arming + ",did:" + did);
					// Arming flag: 1 shows the start_alarm icon with the sensor_list_Arming text,
					// and 0 shows stop_alarm with the disArming text. Any other value, including
					// the -1 set by AddCamera, hides both and shows the progress spinner.
					if (arming == 1) {
						cameraListItem.imgArming.setVisibility(View.VISIBLE);
						cameraListItem.tv_startalarm.setVisibility(View.VISIBLE);
						cameraListItem.imgArming.setBackgroundResource(R.drawable.start_alarm);
						cameraListItem.tv_startalarm
								.setText(R.string.sensor_list_Arming);
						cameraListItem.sensorprogress.setVisibility(View.GONE);
					} else if (arming == 0) {
						cameraListItem.imgArming.setVisibility(View.VISIBLE);
						cameraListItem.tv_startalarm.setVisibility(View.VISIBLE);
						cameraListItem.imgArming.setBackgroundResource(R.drawable.stop_alarm);
						cameraListItem.tv_startalarm.setText(R.string.sensor_list_disArming);
						cameraListItem.sensorprogress.setVisibility(View.GONE);
					} else {
						cameraListItem.imgArming.setVisibility(View.GONE);
						cameraListItem.tv_startalarm.setVisibility(View.GONE);
						cameraListItem.sensorprogress.setVisibility(View.VISIBLE);
					}
					int alrmBitmapVisiable = (Integer) mapItem
							.get("camer_sensor_alrm_visiable");
					// Alarm marker: -1 hides it, and 0 shows it and pulses the alarm log icon from
					// 10% to full opacity every 500 ms with no end. Other values leave the marker
					// as it already was on this view.
					if (alrmBitmapVisiable == -1) {
						cameraListItem.alarm.setVisibility(View.INVISIBLE);
					} else if (alrmBitmapVisiable == 0) {
						cameraListItem.alarm.setVisibility(View.VISIBLE);
						Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
						alphaAnimation.setDuration(500l);
						alphaAnimation.setRepeatCount(Animation.INFINITE);
						alphaAnimation.setRepeatMode(Animation.RESTART);
						cameraListItem.imgAlarmLog.setAnimation(alphaAnimation);
						alphaAnimation.start();
					}
					int isLowBat = (Integer) mapItem.get("camer_sensor_lowbat");
					// Low-battery marker: -1 hides it and 0 shows it; other values leave it
					// untouched.
					if (isLowBat == -1) {
						cameraListItem.low.setVisibility(View.INVISIBLE);
					} else if (isLowBat == 0) {
						cameraListItem.low.setVisibility(View.VISIBLE);
					}
				} else {
					cameraListItem.sensorlayout.setVisibility(View.GONE);
					cameraListItem.devName.setVisibility(View.GONE);
					cameraListItem.devStatus.setVisibility(View.GONE);
					cameraListItem.camera_info_layout.setVisibility(View.VISIBLE);
				}

				// 做相关监听
				CameraListItemSmallOntouchListener imglistener = new CameraListItemSmallOntouchListener(
						position, cameraListItem);
				cameraListItem.imgArming.setOnClickListener(imglistener);
				cameraListItem.imgAlarmLog.setOnClickListener(imglistener);
				cameraListItem.imgLowbat.setOnClickListener(imglistener);
				cameraListItem.imgimageView1.setOnClickListener(imglistener);
				cameraListItem.layout_left.setOnClickListener(imglistener);

				// Only compact rows get this touch listener; large rows have no equivalent.
				MyOnTouchLister myLister = new MyOnTouchLister(position);
				convertView.setOnTouchListener(myLister);

				// pppp_status values -1, 0, 1 and 4 fall back to the server status. Example: a
				// freshly added camera still has pppp_status -1, so its camera_serverstatus picks
				// the label.
				int status = (Integer) mapItem.get("pppp_status");
				if (status == -1 || status == 0 || status == 1 || status == 4) {
					status = (Integer) mapItem.get("camera_serverstatus");
				}

				LogTools.LogWe("did:" + did + ",status:" + status + "------------------------");
				// Compact rows reduce every code to four labels: 5 invalid id, 3 connect failed, 6
				// or 7 not online, and everything else online.
				int resid;
				if (status == 5) {
					resid = R.string.pppp_status_invalid_id;
				} else if (status == 3) {
					resid = R.string.pppp_status_connect_failed;
				} else if (status == 6 || status == 7) {
					resid = R.string.device_not_on_line;
				} else {
					resid = R.string.pppp_status_online;
				}
				// These failing codes replace the sensor choice made above with the plain info
				// panel. A sensor camera reporting 3 therefore looks the same as a plain camera.
				if ((status == 5) || (status == 3) || (status == 6)
						|| (status == 7)) {
					cameraListItem.sensorlayout.setVisibility(View.GONE);
					cameraListItem.devName.setVisibility(View.GONE);
					cameraListItem.devStatus.setVisibility(View.GONE);
					cameraListItem.camera_info_layout.setVisibility(View.VISIBLE);
				}
				cameraListItem.devStatus.setText(resid);
				cameraListItem.camera_info_status.setText(resid);
				break;
		}

	}

	private void initSmallView(CameraListItemSmall cameraListItem,
							   View convertView) {

		// Views are looked up once per inflation; setSmallItem then works only through the holder.
		cameraListItem.devUid = (TextView) convertView
				.findViewById(R.id.camera_info_uid);
		cameraListItem.imgSnapShot = (ImageView) convertView
				.findViewById(R.id.imagecamer);

		cameraListItem.devName = (TextView) convertView
				.findViewById(R.id.cameraname);
		cameraListItem.devStatus = (TextView) convertView
				.findViewById(R.id.camerstatu);
		cameraListItem.imgAlarmLog = (ImageView) convertView
				.findViewById(R.id.alarmlog);
		cameraListItem.imgArming = (ImageView) convertView
				.findViewById(R.id.start_alarm);
		cameraListItem.imgLowbat = (ImageView) convertView
				.findViewById(R.id.lowbat);
		cameraListItem.imgimageView1 = (LinearLayout) convertView
				.findViewById(R.id.imageView1);
		cameraListItem.sensorlayout = (LinearLayout) convertView
				.findViewById(R.id.sensor_device);
		cameraListItem.camera_info_layout = (LinearLayout) convertView
				.findViewById(R.id.camera_info_layout);
		cameraListItem.tv_startalarm = (TextView) convertView
				.findViewById(R.id.tv_startalarm);
		cameraListItem.camera_info_name = (TextView) convertView
				.findViewById(R.id.camera_info_name);
		cameraListItem.camera_info_status = (TextView) convertView
				.findViewById(R.id.camera_info_status);
		cameraListItem.tv_lowbat = (TextView) convertView
				.findViewById(R.id.tv_lowbat);
		cameraListItem.layout_left = (RelativeLayout) convertView
				.findViewById(R.id.layout_left);
		cameraListItem.alarm = (RelativeLayout) convertView
				.findViewById(R.id.alarm);
		cameraListItem.low = (RelativeLayout) convertView.findViewById(R.id.low);
		cameraListItem.sensorprogress = (ProgressBar) convertView
				.findViewById(R.id.sensor_pro);
		// The width argument is smallHeight and the height is smallWidth, so the snapshot is wider
		// than tall. With a list width of 500 it is 150 wide and 100 tall.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(smallHeight,
				smallWidth);
		cameraListItem.imgSnapShot.setLayoutParams(lp);

	}

	/**
	 * Assigned once in the constructor and shared by every snapshot load in both layouts.
	 */
	DisplayImageOptions options;

	private void setBigItem(CameraListItem cameraListItem, View convertView,
							int position) {
		String did = (String) listItems.get(position).get("cameraid");
		// Only the play button gets a click listener in the large row.
		ImgOntouchListener imglistener = new ImgOntouchListener(
				position, cameraListItem);
		cameraListItem.goPlayButton.setOnClickListener(imglistener);

		String imagefilepath = ContentCommon.BASE_SDCARD_IMAGES + did + ".jpg";
		// Exceptions thrown while starting the load are only logged, so the rest of the row still
		// binds.
		try {
			ImageLoader.getInstance().displayImage(imagefilepath,
					cameraListItem.snapshot, options, animateFirstListener);
		} catch (Exception e) {
			LogTools.LogWe("loader image exception ");
		}

		Map<String, Object> mapItem = listItems.get(position);
		cameraListItem.devName.setText((String) mapItem.get("camera_name"));

		String deviceType = (String) mapItem.get("camera_type_link");
		if (deviceType == null) {
			deviceType = "0";
		}
		if (deviceType.equals("1") || deviceType.equals("2")) {
			cameraListItem.cameraSensorList.setVisibility(View.VISIBLE);
			// The sensor strip is rebuilt from scratch on every bind. Clearing it first keeps a
			// recycled row from piling up panels from earlier cameras.
			cameraListItem.sensorItem.removeAllViews();
			LinearLayout view = (LinearLayout) LinearLayout.inflate(context,
					R.layout.cameralist_item_sensor_layout, null);
			LinearLayout openlayout = (LinearLayout) view
					.findViewById(R.id.sensor_open_layout);
			LinearLayout progresslayout = (LinearLayout) view
					.findViewById(R.id.sensor_progress);
			ImageView openImg = (ImageView) view
					.findViewById(R.id.snesor_type_open);
			TextView openTv = (TextView) view.findViewById(R.id.sensor_status);

			LinearLayout alarmlayout = (LinearLayout) view
					.findViewById(R.id.sensor_alarm_layout);
			ImageView alarmImg = (ImageView) view
					.findViewById(R.id.snesor_type_alarm);
			TextView alarmTv = (TextView) view
					.findViewById(R.id.sensor_alarm_name);

			LinearLayout lowbatlayout = (LinearLayout) view
					.findViewById(R.id.sensor_lowbat_layout);
			ImageView lowBatImg = (ImageView) view
					.findViewById(R.id.snesor_type_lowbat);
			TextView lowBatTv = (TextView) view
					.findViewById(R.id.sensor_lowbat_name);

			// Uses the same arming codes as the compact row, but with the sensor_arming_close and
			// sensor_arming_open icons. Unknown values show the panel's progress layout instead.
			int arming = (Integer) mapItem.get("camera_sensor_isaraming");
			if (arming == 1) {
				openlayout.setVisibility(View.VISIBLE);
				progresslayout.setVisibility(View.GONE);
				openImg.setBackgroundResource(R.drawable.sensor_arming_close);
				openTv.setText(R.string.sensor_list_Arming);
			} else if (arming == 0) {
				openlayout.setVisibility(View.VISIBLE);
				progresslayout.setVisibility(View.GONE);
				openImg.setBackgroundResource(R.drawable.sensor_arming_open);
				openTv.setText(R.string.sensor_list_disArming);
			} else {
				openlayout.setVisibility(View.GONE);
				progresslayout.setVisibility(View.VISIBLE);
			}
			int alrmBitmapVisiable = (Integer) mapItem
					.get("camer_sensor_alrm_visiable");
			// Here -1 removes the alarm panel from layout entirely (GONE), whereas the compact row
			// keeps the marker's space (INVISIBLE).
			if (alrmBitmapVisiable == -1) {
				alarmlayout.setVisibility(View.GONE);
			} else if (alrmBitmapVisiable == 0) {
				alarmlayout.setVisibility(View.VISIBLE);
				Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
				alphaAnimation.setDuration(500l);
				alphaAnimation.setRepeatCount(Animation.INFINITE);
				alphaAnimation.setRepeatMode(Animation.RESTART);
				alarmImg.setAnimation(alphaAnimation);
				alphaAnimation.start();
			}
			int isLowBat = (Integer) mapItem.get("camer_sensor_lowbat");
			if (isLowBat == -1) {
				lowbatlayout.setVisibility(View.GONE);
			} else if (isLowBat == 0) {
				lowbatlayout.setVisibility(View.VISIBLE);
			}

			// Each panel gets its own listener holding the icon and label it may update. The
			// handler picks the action by the clicked panel's id.
			openlayout
					.setOnClickListener(new SensorLayoutOnclickListener(position,
							openImg, openTv));

			alarmlayout
					.setOnClickListener(new SensorLayoutOnclickListener(position,
							alarmImg, alarmTv));

			lowbatlayout.setOnClickListener(new SensorLayoutOnclickListener(
					position, lowBatImg, lowBatTv));

			cameraListItem.sensorItem.addView(view);

			// ----门磁
			ArrayList<DoorBean> list = SensorDoorData
					.getSensorDoorBeanList(did);
			if (list != null) {
				int doorsize = list.size();
				for (int z = 0; z < doorsize; z++) {
					DoorBean door = list.get(z);
					String doorname = door.getName();
					int doorstatus = door.getStatus();

					LinearLayout doorView = (LinearLayout) LinearLayout.inflate(
							context, R.layout.cameralist_item_sensor_listitem, null);
					ImageView img = (ImageView) doorView
							.findViewById(R.id.snesor_door_open);
					TextView tvdoorname = (TextView) doorView
							.findViewById(R.id.sensor_door_name);

					if (doorstatus == 0) {
						img.setBackgroundResource(R.drawable.sensor_door_closed);
					} else {
						img.setBackgroundResource(R.drawable.sensor_door_open);
					}
					tvdoorname.setText(doorname);
					cameraListItem.sensorItem.addView(doorView);
				}
			}

		} else {
			cameraListItem.cameraSensorList.setVisibility(View.GONE);
		}

		// Same server-status fallback as the compact row.
		int status = (Integer) mapItem.get("pppp_status");
		if (status == -1 || status == 0 || status == 1 || status == 4) {
			status = (Integer) mapItem.get("camera_serverstatus");
		}

		int resid;
		// Large rows give each code its own label. Codes 8, 9 and 10 share the wrong-password
		// text, and any code outside 0 to 10 shows unknown.
		switch (status) {
			case 0:
				resid = R.string.pppp_status_connecting;
				break;
			case 1:
				resid = R.string.pppp_status_initialing;
				break;
			case 2:
				resid = R.string.pppp_status_online;
				break;
			case 3:
				resid = R.string.pppp_status_connect_failed;
				break;
			case 4:
				resid = R.string.pppp_status_disconnect;
				break;
			case 5:
				resid = R.string.pppp_status_invalid_id;
				break;
			case 6:
				resid = R.string.device_not_on_line;
				break;
			case 7:
				resid = R.string.pppp_status_connect_timeout;
				break;
			case 8:
				resid = R.string.pppp_status_wrongpwd;
				break;
			case 9:
				resid = R.string.pppp_status_wrongpwd;
				break;
			case 10:
				resid = R.string.pppp_status_wrongpwd;
				break;

			default:
				resid = R.string.pppp_status_unknown;
		}

		// Four labels (not online, connect failed, timeout and invalid id) swap the normal content
		// for the status banner and hide the sensor strip, even for sensor cameras. Example:
		// status 7 maps to timeout and shows the banner, while 8 maps to wrong password and keeps
		// the normal content.
		if ((resid != R.string.device_not_on_line)
				&& (resid != R.string.pppp_status_connect_failed)
				&& (resid != R.string.pppp_status_connect_timeout)
				&& (resid != R.string.pppp_status_invalid_id)) {

			cameraListItem.normalCamera.setVisibility(View.VISIBLE);
			cameraListItem.camerastatus.setVisibility(View.GONE);
		} else {
			cameraListItem.camerastatus.setVisibility(View.VISIBLE);
			cameraListItem.normalCamera.setVisibility(View.GONE);
			cameraListItem.cameraSensorList.setVisibility(View.GONE);
			if (isZh) {
				cameraListItem.statusImg
						.setBackgroundResource(R.drawable.camera_status_notonline_ch);
			} else {
				cameraListItem.statusImg
						.setBackgroundResource(R.drawable.camera_status_notonline);
			}

		}
	}

	private void initBigView(CameraListItem cameraListItem, View convertView,
							 int position) {
		cameraListItem.cameraSnapshot = (FrameLayout) convertView
				.findViewById(R.id.camera);
		cameraListItem.snapshot = (ImageView) convertView
				.findViewById(R.id.snapshot);
		cameraListItem.devName = (TextView) convertView
				.findViewById(R.id.cameraname);
		cameraListItem.statusImg = (ImageView) convertView
				.findViewById(R.id.camera_status_image);
		cameraListItem.cameraSensorList = (HorizontalScrollView) convertView
				.findViewById(R.id.camera_sensor_list);
		cameraListItem.normalCamera = (RelativeLayout) convertView
				.findViewById(R.id.normal_camera);
		cameraListItem.goPlayButton = (Button) convertView
				.findViewById(R.id.start_play);
		cameraListItem.camerastatus = (RelativeLayout) convertView
				.findViewById(R.id.camerastatus);
		cameraListItem.sensorItem = (LinearLayout) convertView
				.findViewById(R.id.sensor_list_item);
		// The frame's params are cast to RelativeLayout.LayoutParams, so the frame must stay a
		// direct child of a RelativeLayout. Its size is replaced with the constructor's width and
		// height.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cameraListItem.cameraSnapshot
				.getLayoutParams();
		lp.width = width;
		lp.height = height;
		cameraListItem.cameraSnapshot.setLayoutParams(lp);
	}

	/**
	 * Tries to reconnect a camera when its compact row is pressed while its raw pppp_status is 6.
	 */
	private class MyOnTouchLister implements View.OnTouchListener {
		private int position;

		public MyOnTouchLister(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Map<String, Object> mapItem = listItems.get(position);
			int type = (Integer) mapItem.get("pppp_status");
			if (type == 6 && event.getAction() == MotionEvent.ACTION_DOWN) {
				// The user name passed on is always the fixed "admin", not the stored camera_user.
				// The last argument is the saved account name, or null when none is saved.
				String did = (String) mapItem.get("cameraid");
				String pwd = (String) mapItem.get("camera_pwd");
				// Only the finger going down starts the connection, once per gesture. It reads
				// the raw pppp_status without the server-status fallback used for display.
				NativeCaller.StartPPPP(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(context, "accountname", null));

			}
			// Returning false leaves the touch unconsumed, so the row's own click and scroll
			// handling still runs.
			return false;
		}

	}

	/**
	 * 报警点击
	 */

	public class SensorLayoutOnclickListener implements View.OnClickListener {
		/**
		 * The panel's icon and label given at bind time; only the arming case changes them.
		 */
		private int position;
		private ImageView img;
		private TextView tv;

		public SensorLayoutOnclickListener(int pos, ImageView iv, TextView tv) {
			position = pos;
			img = iv;
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sensor_open_layout:
					Log.i("CameraMainListViewAdapter", ".........sensor_open_layout............");
					Map<String, Object> mapItem = listItems.get(position);
					// Arming toggle: 0 becomes 1 and 1 becomes 0 in the map, and the icon and text
					// change at once. Any other value leaves the map and the views alone, but the
					// flash, sound and setAlarm call below still run.
					int status = (Integer) mapItem.get("camera_sensor_isaraming");
					Log.i("CameraMainListViewAdapter", "start_alarm:" + status);
					if (status == 0) {
						img.setBackgroundResource(R.drawable.sensor_arming_open);
						tv.setText(R.string.sensor_list_disArming);
						mapItem.put("camera_sensor_isaraming", 1);
					} else if (status == 1) {
						img.setBackgroundResource(R.drawable.sensor_arming_close);
						tv.setText(R.string.sensor_list_Arming);
						mapItem.put("camera_sensor_isaraming", 0);
					}

					// A single 500 ms fade-in on the icon acts as feedback for the click.
					Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
					alphaAnimation.setDuration(500l);
					alphaAnimation.setRepeatCount(0);
					img.setAnimation(alphaAnimation);
					alphaAnimation.start();
					// Each click creates its own MediaPlayer, and the completion listener releases
					// it once the sound ends.
					MediaPlayer player = MediaPlayer.create(context, R.raw.doorbell);
					player.start();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					// setAlarm receives the value read before the toggle. Example: 0 for a click
					// that just changed the stored flag from 0 to 1.
					camerGridActivity.setAlarm(position, status);
					break;

				case R.id.sensor_alarm_layout:
					camerGridActivity.goAlarmActivity(position);
					break;

				case R.id.sensor_lowbat_layout:
					Map<String, Object> mapItems = listItems.get(position);
					// AddCamera stores the text "null" as the name until lowBatVisible(did, name)
					// sets a real one.
					String info = (String) mapItems.get("camer_sensor_lowbat_name");
					String did = (String) mapItems.get("cameraid");
					int isLowBat = (Integer) mapItems.get("camer_sensor_lowbat");
					// The dialog opens only while the flag is 0; at -1 the click does nothing.
					if (isLowBat == 0) {
						camerGridActivity.showLowbat(info, did);
					}
					break;
			}
		}

	}

	/**
	 * 小画面布局按钮监听
	 */
	public class CameraListItemSmallOntouchListener implements
			View.OnClickListener {

		/**
		 * Position and holder captured at bind time; the map itself is re-read on each click.
		 */
		private int position;
		private CameraListItemSmall list;

		public CameraListItemSmallOntouchListener(int pos,
												  CameraListItemSmall cameraListItem) {
			position = pos;
			list = cameraListItem;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imageView1:
					camerGridActivity.goSettingActivity(position);
					break;
				// Both this and the large row's play button open playback with a second argument
				// of 0.
				case R.id.layout_left:
					camerGridActivity.goPlayActivity(position, 0);
					break;
				// Same flip-and-report sequence as SensorLayoutOnclickListener's arming case,
				// drawn with the compact row's icon and label.
				case R.id.start_alarm:
					Map<String, Object> mapItem = listItems.get(position);
					int status = (Integer) mapItem.get("camera_sensor_isaraming");
					Log.i("CameraMainListViewAdapter", "start_alarm:" + status);
					if (status == 0) {
						list.imgArming.setBackgroundResource(R.drawable.stop_alarm);
						list.tv_startalarm
								.setText(R.string.sensor_list_disArming);
						mapItem.put("camera_sensor_isaraming", 1);
					} else if (status == 1) {
						list.imgArming
								.setBackgroundResource(R.drawable.start_alarm);
						list.tv_startalarm.setText(R.string.sensor_list_Arming);
						mapItem.put("camera_sensor_isaraming", 0);
					}
					Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
					alphaAnimation.setDuration(500l);
					alphaAnimation.setRepeatCount(0);
					list.imgArming.setAnimation(alphaAnimation);
					alphaAnimation.start();
					MediaPlayer player = MediaPlayer.create(context, R.raw.doorbell);
					player.start();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					camerGridActivity.setAlarm(position, status);
					break;
				case R.id.alarmlog:
					camerGridActivity.goAlarmActivity(position);
					break;
				case R.id.lowbat:
					// As in the big layout: the dialog opens while the flag is 0.
					Map<String, Object> lowItem = listItems.get(position);
					if ((Integer) lowItem.get("camer_sensor_lowbat") == 0) {
						camerGridActivity.showLowbat((String) lowItem.get("camer_sensor_lowbat_name"),
								(String) lowItem.get("cameraid"));
					}
					break;
			}
		}
	}

	/**
	 * Dispatches large-row clicks by view id. setBigItem attaches it only to the play button,
	 * which leads to goPlayActivity with 0.
	 */
	public class ImgOntouchListener implements View.OnClickListener {
		private int position;
		private CameraListItem list;

		public ImgOntouchListener(int pos, CameraListItem cameraListItem) {
			position = pos;
			list = cameraListItem;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imageView1:
					camerGridActivity.goSettingActivity(position);
					break;
				case R.id.start_play:
					camerGridActivity.goPlayActivity(position, 0);
					break;
				case R.id.layout_left:
					camerGridActivity.goPlayActivity(position, 0);
					break;
				case R.id.alarmlog:
					camerGridActivity.goAlarmActivity(position);
					break;
			}
		}
	}

	/**
	 * View holder for the large row, filled by initBigView and stored as the row's tag. getView
	 * compares this class's printed name with a literal, so renaming or moving the class means
	 * changing that literal too.
	 */
	private class CameraListItem {
		private FrameLayout cameraSnapshot;
		private ImageView snapshot;
		private TextView devName;
		private ImageView statusImg;
		private HorizontalScrollView cameraSensorList;
		private RelativeLayout normalCamera;
		private Button goPlayButton;
		private RelativeLayout camerastatus;
		private LinearLayout sensorItem;
		private View rightlayout;
	}

	/**
	 * 右边设置点击事件
	 */
	public class RightSettingViewOnClickListener implements View.OnClickListener {
		private int position;

		public RightSettingViewOnClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			camerGridActivity.goSettingActivity(position);
		}
	}

	/**
	 * View holder for the compact row, filled by initSmallView. Its printed class name is likewise
	 * matched by a literal in getView.
	 */
	private class CameraListItemSmall {
		public TextView devUid;
		public TextView devName;
		public TextView devType;
		public TextView tv_lowbat;
		public TextView devStatus;
		public ImageView imgSnapShot;
		public ImageView imgAlarmLog;
		public ImageView imgArming;
		public ImageView imgLowbat;
		public LinearLayout imgimageView1;
		public RelativeLayout layout_left;
		public RelativeLayout alarm;
		public RelativeLayout low;
		public LinearLayout sensorlayout;
		public ProgressBar sensorprogress;
		public TextView camera_info_name;
		public TextView camera_info_status;
		public LinearLayout camera_info_layout;
		public TextView tv_startalarm;
		public ImageButton imgBtnSetting;
	}

	public Map<String, Object> getItemCamera(int position) {
		// Returns the live map, not a copy, so writes to it show up at the next bind. A position
		// outside the list throws IndexOutOfBoundsException.
		return listItems.get(position);
	}

	public boolean AddCamera(String name, String did, String user, String pwd,
							 String cameralinkType, int status, String source) {
		// A did already in the list is refused with false, and nothing is added.
		if (CheckCameraInfo(did) == false)
			return false;

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("camera_name", name);
		map.put("cameraid", did);
		map.put("camera_user", user);
		map.put("camera_pwd", pwd);
		// New entries start with every state flag at -1, so rows show spinners or hidden markers
		// until updates arrive. pppp_status -1 makes both bindings show the server status passed
		// in here.
		map.put("camera_type", -1);
		map.put("pppp_status", -1);
		map.put("camera_serverstatus", status);
		map.put("camera_sensor_isaraming", -1);
		map.put("camera_sensor_flash", -1);
		map.put("camer_sensor_alrm_visiable", -1);
		map.put("camer_sensor_lowbat", -1);
		map.put("camera_type_link", cameralinkType);
		map.put("camera_type_zoom", -1);
		map.put("camer_sensor_lowbat_name", "null");
		map.put("camera_source", source);// 标识位，用来判断加载出来的设备是否是NVS

		listItems.add(map);
		return true;

	}

	/**
	 * 要加的设备是否是NVS的设备
	 *
	 * @param did
	 * @return 0 密码不同，1 密码相同，2 不存在
	 */

	public int sourceIsFromNVS(String did, String camName, String camPwd) {
		int result = 0;
		boolean flag = false;
		int size = listItems.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> map = listItems.get(i);
			String strDID = (String) map.get("cameraid");
			String strPwd = (String) map.get("camera_pwd");
			// On a match, name and password are overwritten and the source becomes "1" whatever
			// the result. The comparison uses the password read before the overwrite. Example:
			// stored "abc" with camPwd "abc" gives 1; camPwd "xyz" gives 0 and leaves "xyz"
			// stored.
			if (did.equals(strDID)) {// 如果取得设备，证明存在
				result = 0;
				map.put("camera_name", camName);
				map.put("camera_pwd", camPwd);
				map.put("camera_source", "1");// 改标识强制认为是nvs传来的
				flag = true;
				if (strPwd.equals(camPwd)) {
					result = 1;
				}
				break;
			}
		}
		// A did not found leaves every entry unchanged.
		if (!flag) {
			result = 2;// 不存在
		}
		return result;
	}

	/**
	 * 把设备来源标识改为"0"
	 *
	 * @param did
	 */
	public void changeCameraSource(String did) {
		int size = listItems.size();
		for (int i = 0; i < size; i++) {
			// Only the first matching entry changes; an unknown did does nothing.
			Map<String, Object> mapItem = listItems.get(i);
			String strDID = (String) mapItem.get("cameraid");
			if (strDID.equals(did)) {
				mapItem.put("camera_source", "0");
				break;
			}
		}
	}

	/**
	 * 删除从云上面回来并且和账号不一致的信息
	 *
	 * @param did
	 */
	public void deleteNVSCallBackDifferentCamera(String did) {
		int size = listItems.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> mapItem = listItems.get(i);
			String strDID = (String) mapItem.get("cameraid");
			// The loop must stop right after the removal, because size was read before it and the
			// list is now one shorter.
			if (strDID.equals(did)) {
				listItems.remove(i);
				break;
			}
		}
	}



	public void DeleteAllCamera() {
		int size = listItems.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> mapItem = listItems.get(i);
			String strDID = (String) mapItem.get("cameraid");
			// Every camera's StopPPPP is called before the list is cleared; delCamera makes no
			// such call.
			NativeCaller.StopPPPP(strDID);
		}
		listItems.clear();

	}

	/**
	 * Same test as CheckCameraInfo: true only when no entry has this did. It also logs each id it
	 * checks.
	 */
	private boolean CheckSensorDoorInfo(String did, String doortag) {
		synchronized (this) {
			int count = listItems.size();
			for (int i = 0; i < count; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strdid = (String) mapItem.get("cameraid");
				Log.e(LOG_TAG, "CheckSensorDoorInfo:" + strdid);
				if (strdid.equals(did))
					return false;
			}
			return true;
		}
	}


	/**
	 * Returns true only when the stored value actually changes, so callers can skip a redraw. It
	 * returns false when the value is unchanged or the did is unknown.
	 */
	public boolean UpdataCameraStatus(String did, int status) {
		Log.d(LOG_TAG, "UpdataCameraStatus... did: " + did + " status: "
				+ status);
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					int _status = (Integer) mapItem.get("pppp_status");
					if (_status == status) {
						return false;
					} else {
						mapItem.put("pppp_status", status);
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Writes unconditionally and returns true whenever the did is found.
	 */
	public boolean UpdataCameraServiceStatus(String did, int status) {
		LogTools.LogWe("UpdataCameraServiceStatus... did: " + did
				+ " status: " + status);
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camera_serverstatus", status);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The link type written here decides whether either binding shows sensor views. The zoom value
	 * is carried through getItemContent.
	 */
	public boolean UpdataCameraDeviceType(String did, String type, int type_zoom) {
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camera_type_link", type);
					mapItem.put("camera_type_zoom", type_zoom);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Writes the arming flag the bindings read: 1 and 0 get their icons, and any other value shows
	 * the spinner.
	 */
	public boolean UpdataSensorStatus(String did, int isAraming) {
		LogTools.LogWe("UpdataSensorStatus:" + isAraming);
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camera_sensor_isaraming", isAraming);
					LogTools.LogWe("STR_CAMERA_SENSOR:" + isAraming);
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Stores the alarm marker flag: -1 hides it, and 0 shows it, pulsing, at the next bind.
	 */
	public boolean alrmBitmapVisible(String did, int type) {
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camer_sensor_alrm_visiable", type);
					return true;
				}
			}
			return false;
		}
	}

	// 设置低电量标识
	public boolean lowBatVisibles(String did, int dismiss) {
		// Writes any value, so -1 hides the low-battery marker and 0 shows it.
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camer_sensor_lowbat", dismiss);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Always writes 0, which shows the marker and lets a click open the low-battery dialog. The
	 * stored name is kept.
	 */
	public boolean lowBatVisible(String did) {
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camer_sensor_lowbat", 0);
					Log.i(LOG_TAG, "lowBatVisible");
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Like the single-argument form, and also stores the name later passed to showLowbat.
	 */
	public boolean lowBatVisible(String did, String name) {
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camer_sensor_lowbat", 0);
					mapItem.put("camer_sensor_lowbat_name", name);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns true only when the type actually changes, and false for an unchanged value or an
	 * unknown did.
	 */
	public boolean UpdataCameraType(String did, int type) {
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				if (did.equals(strDID)) {
					int _type = (Integer) mapItem.get("camera_type");
					if (_type == type) {
						return false;
					} else {
						mapItem.put("camera_type", type);
						Log.i(LOG_TAG, "cameraMianAdapter-UpdataCameraType--type"
								+ type);
						return true;
					}
				}
			}
			return false;
		}
	}

	public CameraParamsBean getCameraParams(String did) {
		CameraParamsBean cameraParamsBean = new CameraParamsBean();
		for (int i = 0; i < listItems.size(); i++) {
			Map<String, Object> mapItem = listItems.get(i);
			String strdid = (String) mapItem.get("cameraid");
			// The loop does not stop at a match, so the last matching map fills the bean. An
			// unknown did returns a bean on which no setter was called.
			if (strdid.equals(did)) {
				String name = (String) mapItem.get("camera_name");
				String user = (String) mapItem.get("camera_user");
				String pwd = (String) mapItem.get("camera_pwd");
				int status = (Integer) mapItem.get("pppp_status");
				cameraParamsBean.setDid(did);
				cameraParamsBean.setName(name);
				cameraParamsBean.setUser(user);
				cameraParamsBean.setPwd(pwd);
				cameraParamsBean.setStatus(status);
			}

		}
		return cameraParamsBean;
	}

	/**
	 * True means the did is not yet in the list; AddCamera relies on this before appending.
	 */
	private boolean CheckCameraInfo(String did) {
		synchronized (this) {
			int cameracount = listItems.size();
			for (int i = 0; i < cameracount; i++) {
				String strdid = (String) listItems.get(i).get("cameraid");
				if (strdid.equals(did))
					return false;
			}
		}
		return true;
	}

	/**
	 * 返回指定下标的item
	 *
	 * @param pos
	 * @return
	 */
	public Map<String, Object> getItemContent(int pos) {
		synchronized (this) {
			// A position at or past the end returns null rather than throwing. A negative position
			// still throws from ArrayList.get.
			if (pos >= listItems.size()) {
				return null;
			} else {
				Map<String, Object> mapItem = listItems.get(pos);
				String name = (String) mapItem.get("camera_name");
				String did = (String) mapItem.get("cameraid");
				String user = (String) mapItem.get("camera_user");
				String pwd = (String) mapItem.get("camera_pwd");
				int type = (Integer) mapItem.get("camera_type");
				int status = (Integer) mapItem.get("pppp_status");
				String deviceType = (String) mapItem.get("camera_type_link");
				int type_zoom = (Integer) mapItem.get("camera_type_zoom");
				String source = (String) mapItem.get("camera_source");
				// The result is a new map with nine keys, so edits to it never reach the list.
				// Sensor flags, server status and the low-battery name are left out.
				mapItem = new HashMap<String, Object>();
				mapItem.put("camera_name", name);
				mapItem.put("cameraid", did);
				mapItem.put("camera_user", user);
				mapItem.put("camera_pwd", pwd);
				mapItem.put("camera_type", type);
				mapItem.put("pppp_status", status);
				mapItem.put("camera_type_link", deviceType);
				mapItem.put("camera_type_zoom", type_zoom);
				mapItem.put("camera_source", source);
				return mapItem;

			}
		}
	}

	/**
	 * 根据DID寻找该设备的位置
	 *
	 * @param did
	 * @return -1 未找到
	 */
	public int getCameraListPosition(String did) {
		// Returns -1 when the did is absent; unlike most lookups here it does not lock the
		// adapter.
		int size = listItems.size();
		for (int i = 0; i < size; i++) {
			String strDID = (String) listItems.get(i).get("cameraid");
			if (did.equals(strDID)) {
				return i;
			}
		}
		return -1;
	}

	public ArrayList<CameraParamsBean> getListItems() {
		// One bean per entry, in list order, built fresh on each call so edits to the beans leave
		// the maps alone.
		ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
		for (int i = 0; i < listItems.size(); i++) {
			CameraParamsBean bean = new CameraParamsBean();
			Map<String, Object> map = listItems.get(i);
			String name = (String) map.get("camera_name");
			String did = (String) map.get("cameraid");
			String user = (String) map.get("camera_user");
			String pwd = (String) map.get("camera_pwd");
			int status = (Integer) map.get("pppp_status");
			bean.setDid(did);
			bean.setName(name);
			bean.setPwd(pwd);
			bean.setStatus(status);
			bean.setUser(user);
			list.add(bean);

		}
		return list;

	}

	public boolean delCamera(String did) {
		Log.d(LOG_TAG, "Call delCamera");
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				String strDID = (String) listItems.get(i).get("cameraid");
				if (did.equals(strDID)) {
					// Clearing the map before removing it also empties it for any code still
					// holding that same map, such as a result of getItemCamera.
					listItems.get(i).clear();
					listItems.remove(i);
					return true;
				}
			}
			return false;
		}
	}

	public boolean UpdateCamera(String oldDID, String name, String did,
								String user, String pwd) {
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				// The id itself may change here, so later lookups must use the new did. Status and
				// sensor fields stay as they were.
				if (oldDID.equals(strDID)) {
					mapItem.put("camera_name", name);
					mapItem.put("cameraid", did);
					mapItem.put("camera_user", user);
					mapItem.put("camera_pwd", pwd);
					return true;
				}
			}
			return false;
		}
	}

	public boolean UpdateCameraInfoFromNet(String did, String name, String pwd) {
		Log.i(LOG_TAG, "adapter UpdateCameraInfoFromNet" + did);
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID = (String) mapItem.get("cameraid");
				// Only name and password change; the id and every status field are kept.
				if (did.equals(strDID)) {
					mapItem.put("camera_name", name);
					mapItem.put("camera_pwd", pwd);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 第一次加载时淡入显示
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and shared by every adapter. It only grows, keeping each URI that has already
		 * faded in.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			// A failed load brings a null bitmap and skips the animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Each path fades in over 500 ms only on its first successful display. Later
				// loads, such as a recycled row showing the same camera, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {

					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
