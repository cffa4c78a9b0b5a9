/*
 * Lists alarm records, one row per record. Each row shows the event name decoded from a numeric
 * code, the URL-decoded camera nickname, a formatted time and a snapshot loaded from the SD-card
 * images folder by camera UID. Tapping the snapshot or the watch area searches
 * LocalCameraData.listItems for the same UID and starts CameraPlayActivity with that camera's
 * name, status, id and credentials. The Context is held in a static field so that the static
 * getTime can read string resources.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import object.p2pipcam.bean.AlarmInfoBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.AsyncImageLoader;

import vstc.QWCJS.client.CameraPlayActivity;
import vstc.QWCJS.client.R;

public class AlarmInfoAdapter extends BaseAdapter{


	/**
	 * Static, so it holds the Context of the most recently constructed adapter and is shared by
	 * every instance and by getTime.
	 */
	private static Context ctxt;
	private List<AlarmInfoBean> alarmList=new ArrayList<AlarmInfoBean>();
	public AsyncImageLoader imageLode;
	DisplayImageOptions options;
	
	/**
	 * Side length in pixels of the square snapshot icon.
	 */
	private int wh;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Stub, empty-URI and failed loads all show the default snapshot drawable, and images are
	 * cached in memory and on disk as RGB_565.
	 */
	public AlarmInfoAdapter(Context ctxt,List<AlarmInfoBean> alarmList,int wh){
		AlarmInfoAdapter.ctxt=ctxt;
		this.alarmList=alarmList;
		this.wh=wh;
	    options = new DisplayImageOptions.Builder()
         .showStubImage(R.drawable.snapshot_default)
			.showImageForEmptyUri(R.drawable.snapshot_default)
			.showImageOnFail(R.drawable.snapshot_default).cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
         .build();	
	}
	
	@Override
	public int getCount() {
		return alarmList.size();
	}
	@Override
	public Object getItem(int position) {
		return alarmList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Assigned on every getView call. It is not read in the code shown here.
	 */
	int position1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		position1=position;
		LayoutInflater lf=LayoutInflater.from(ctxt);
		ViewHolder viewHolder=null;	
		// A recycled row reuses the ViewHolder stored in its tag, so the views are looked up only
		// once per inflated row.
		if(convertView==null){
			convertView=lf.inflate(R.layout.alarminfomation, null);						
			viewHolder=new ViewHolder();
			viewHolder.ivIcon=(ImageView) convertView.findViewById(R.id.iv_alarminfo_icon);
			viewHolder.tvDz=(TextView) convertView.findViewById(R.id.tv_alarminfo_dz);//发出的动作
			viewHolder.tvFrom=(TextView) convertView.findViewById(R.id.iv_alarminfo_ln);
			viewHolder.tvTime=(TextView) convertView.findViewById(R.id.iv_alarminfo_sj);
			viewHolder.rlWatch=(LinearLayout) convertView.findViewById(R.id.rl_alarm_watch);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}

		//设置布局和数据的样式
		ViewGroup.LayoutParams lp=viewHolder.ivIcon.getLayoutParams();
		// Replaces the icon's layout params with a RelativeLayout.LayoutParams of wh by wh, which
		// the icon's parent must accept.
		lp=new RelativeLayout.LayoutParams(wh, wh);
		viewHolder.ivIcon.setLayoutParams(lp);
		viewHolder.tvDz.setText(getDZ(alarmList.get(position).getDz()));

		try {
			// If the UTF-8 decode throws, the text is not set, and a recycled row keeps the
			// nickname from its earlier record.
			viewHolder.tvFrom.setText(URLDecoder.decode( alarmList.get(position).getNickname(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		viewHolder.tvTime.setText(getTime(alarmList.get(position).getDate()));
		// A UID of "ABC" gives BASE_SDCARD_IMAGES + "ABC.jpg".
		String imagefilepath=ContentCommon.BASE_SDCARD_IMAGES+alarmList.get(position).getUid()+".jpg";
		ImageLoader.getInstance().displayImage(imagefilepath, viewHolder.ivIcon, options, animateFirstListener);

		// The loop does not stop at the first match, so every camera entry with the same UID
		// starts its own activity.
		viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < LocalCameraData.listItems.size(); i++) {

					Map<String, Object> mapItem = LocalCameraData.listItems
							.get(i);

					String uid = (String) mapItem.get("cameraid");
					// 判断当前摄像头UID是否和传递过来的UID相同
					if (uid.equals(alarmList.get(position).getUid())) {

						// 若相同就传递这些数据给播放界面
						int sta = (Integer) mapItem.get("pppp_status");
						String name = (String) mapItem.get("camera_name");
						String did = (String) mapItem.get("cameraid");
						String user = (String) mapItem.get("camera_user");
						String pwd = (String) mapItem.get("camera_pwd");
						
						Intent intent = new Intent(ctxt,
								CameraPlayActivity.class);
						intent.putExtra("camera_name", name);
						intent.putExtra("pppp_status", sta);
						intent.putExtra("cameraid", did);
						intent.putExtra("camera_pwd", pwd);
						intent.putExtra("camera_user", user);
						ctxt.startActivity(intent);
					}
				}
			}
		});		
		// Repeats the snapshot click behaviour for the watch area of the row.
		viewHolder.rlWatch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < LocalCameraData.listItems.size(); i++) {

					Map<String, Object> mapItem = LocalCameraData.listItems
							.get(i);

					String uid = (String) mapItem.get("cameraid");
					// 判断当前摄像头UID是否和传递过来的UID相同
					if (uid.equals(alarmList.get(position).getUid())) {

						// 若相同就传递这些数据给播放界面
						int sta = (Integer) mapItem.get("pppp_status");
						String name = (String) mapItem.get("camera_name");
						String did = (String) mapItem.get("cameraid");
						String user = (String) mapItem.get("camera_user");
						String pwd = (String) mapItem.get("camera_pwd");
						
						Intent intent = new Intent(ctxt,
								CameraPlayActivity.class);
						intent.putExtra("camera_name", name);
						intent.putExtra("pppp_status", sta);
						intent.putExtra("cameraid", did);
						intent.putExtra("camera_pwd", pwd);
						intent.putExtra("camera_user", user);
						ctxt.startActivity(intent);
					}
				}
			}
		});	
		return convertView;
	}
	
	/**
	 * Parses the code as decimal and matches its hex form. "10" becomes "a" (doorbell), "16"
	 * becomes "10" (delete all sensors), and "3" becomes "3", which matches nothing and returns
	 * "0". A non-numeric code throws NumberFormatException.
	 */
	public String getDZ(String dz){

		String action=Integer.toHexString(Integer.parseInt(dz));
		
		if ( action.equals("0")) {
			return ctxt.getResources().getString(R.string.m0);
		} else if (action.equals("1")) {
			return ctxt.getResources().getString(R.string.sensor_Alarm);
		} else if (action.equals("2")) {
			return ctxt.getResources().getString(R.string.sensor_Lowbattery);
		}  else if (action.equals("5")) {
			return ctxt.getResources().getString(R.string.sensor_list_Arming);
		} else if (action.equals("6")) {
			return ctxt.getResources().getString(R.string.sensor_list_disArming);
		} else if (action.equals("7")) {
			return ctxt.getResources().getString(R.string.sensor_sos);
		} else if (action.equals("8")) {
			return ctxt.getResources().getString(R.string.sensor_code);
		} else if (action.equals("10")) {
			return ctxt.getResources().getString(R.string.sensor_Delete_all_sensors);
		} else if (action.equals("11")) {
			return ctxt.getResources().getString(R.string.sensor_stop_code);
		} else if (action.equals("12")) {
			return ctxt.getResources().getString(R.string.alerm_motion_alarm);
		} else if (action.equals("13")) {
			return ctxt.getResources().getString(R.string.sdcard_video_gpio);
		} else if (action.equals("a")) {
			return ctxt.getResources().getString(R.string.sensor_Doorbell);
		} else if (action.equals("b")) {
			return ctxt.getResources().getString(R.string.sensor_open);
		} else if (action.equals("c")) {
			return ctxt.getResources().getString(R.string.sensor_close);
		} else if (action.equals("d")) {
			return ctxt.getResources().getString(R.string.sensor_CameraGroups);
		} else if (action.equals("e")) {
			return ctxt.getResources().getString(R.string.sensor_cancel_alarm);
		}
		return "0";
		}
	
	/**
	 * Expects at least 12 digits laid out as year(4) month(2) day(2) hour(2) minute(2). It builds
	 * year, month and day with localized suffixes, then "hour:minute". A shorter string throws
	 * StringIndexOutOfBoundsException. It reads the static ctxt, so an adapter must have been
	 * constructed first.
	 */
	public static String getTime(String time){
		StringBuffer overTime=new StringBuffer();
		
		overTime.append(time.substring(0, 4));
		overTime.append(ctxt.getResources().getString(R.string.cameraplay_text_year));
		overTime.append(time.substring(4, 6));
		overTime.append(ctxt.getResources().getString(R.string.cameraplay_text_mouth));
		overTime.append(time.substring(6, 8));
		overTime.append(ctxt.getResources().getString(R.string.cameraplay_text_day));
		overTime.append(time.substring(8, 10));
		overTime.append(":");
		overTime.append(time.substring(10, 12));
		
		
		return overTime.toString();
	}
	/**
	 * Fades an image in only the first time its URI loads successfully. The list is static, so
	 * this is remembered across all adapters for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Runs a 500 ms fade-in animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
   
	class ViewHolder
	{
		ImageView ivIcon;
		TextView tvDz;//发出的动作
		TextView tvFrom;
		TextView tvTime;
		LinearLayout rlWatch;
	}
	
	
	/**
	 * Converts each byte of the string in the platform default charset to two uppercase hex
	 * digits, separated by spaces. For example, "AB" becomes "41 42".
	 */
	public static String str2HexStr(String str)
	{  
        char[] chars = "0123456789ABCDEF".toCharArray();  
        StringBuilder sb = new StringBuilder("");  
        byte[] bs = str.getBytes();  
        int bit;  
          
        for (int i = 0; i < bs.length; i++)  
        {  
            // The mask keeps only the high nibble of the low byte, so a negative byte still yields
            // an index from 0 to 15.
            bit = (bs[i] & 0x0f0) >> 4;  
            sb.append(chars[bit]);  
            bit = bs[i] & 0x0f;  
            sb.append(chars[bit]);  
            sb.append(' ');  
        }  
        // trim drops the trailing space left after the last byte.
        return sb.toString().trim();  
    }

}
