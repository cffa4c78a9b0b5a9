/*
 * Shows one row per camera from the shared static list LocalCameraData.listItems, with the camera
 * name, picture and video counts in parentheses, and a snapshot thumbnail. The adapter keeps no
 * copy of that list, so its count and rows always reflect the list's current contents. getView
 * reuses rows through a CameraListItem holder and sizes the thumbnail from the constructor's
 * dimensions. It then passes the snapshot path to Universal Image Loader with the options built
 * once in the constructor. A fade-in listener animates each image URI only on its first successful
 * load.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.DatabaseUtil;

import vstc.QWCJS.client.LocalPicAndVideoActivity;
import vstc.QWCJS.client.R;

public class LocationPicAndVideoAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater listContainer = null;
    private DatabaseUtil dbUtil = null;
    private LocalPicAndVideoActivity localPicAndVideoActivity;
    private int PicNumber;
    private Drawable able;
    private int wh;
    private int width;

    /**
     * wh is the thumbnail's short side and the long side is 1.5 times it, so wh = 200 gives width
     * = 300.
     */
    public LocationPicAndVideoAdapter(Context ct, LocalPicAndVideoActivity localPicAndVideoActivity, int wh) {
        this.localPicAndVideoActivity = localPicAndVideoActivity;
        context = ct;
        this.wh = wh;
        this.width = wh * 3 / 2;
        listContainer = LayoutInflater.from(ct);
        // The stub, empty-URI and failure images are all snapshot_default, so a camera without a
        // saved snapshot shows that picture. Images are cached in memory and on disk and decoded
        // in RGB_565, which uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.snapshot_default)
                .showImageForEmptyUri(R.drawable.snapshot_default)
                .showImageOnFail(R.drawable.snapshot_default)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    @Override
    public int getCount() {
        // The count is read live from the static list, so adding or removing entries there changes
        // what this adapter reports.
        return LocalCameraData.listItems.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map; callers must read
        // LocalCameraData.listItems for the data.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View contentview, ViewGroup parent) {
        final CameraListItem cameraListItem;

        // A fresh row gets its views looked up once and stored in the tag; a recycled row reuses
        // them from the tag.
        if (contentview == null) {
            cameraListItem = new CameraListItem();
            contentview = listContainer.inflate(R.layout.location_pic_video_item, parent, false);
            cameraListItem.imgFrist = (ImageView) contentview.findViewById(R.id.img);
            cameraListItem.camId = (TextView) contentview.findViewById(R.id.location_pic_video_did);
            cameraListItem.camPicNumber = (TextView) contentview.findViewById(R.id.pic_sum);
            cameraListItem.camVideoNumber = (TextView) contentview.findViewById(R.id.vid_sum);
            contentview.setTag(cameraListItem);
        } else {
            cameraListItem = (CameraListItem) contentview.getTag();
        }
        // The size is set on every bind, for new and recycled rows alike; with wh = 200 the
        // thumbnail is 300 by 200.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, wh);
        cameraListItem.imgFrist.setLayoutParams(lp);
        Map<String, Object> mapItem = LocalCameraData.listItems.get(position);
        String cameName = (String) mapItem.get("camera_name");
        String did = (String) mapItem.get("cameraid");
        // The casts unbox Integer values, so a row without "sd_picture" or "sd_video" throws a
        // NullPointerException here.
        int picNumber = (Integer) mapItem.get("sd_picture");
        int vidNumber = (Integer) mapItem.get("sd_video");
        cameraListItem.camId.setText(cameName);
        cameraListItem.camPicNumber.setText("( " + picNumber + " )");
        cameraListItem.camVideoNumber.setText("( " + vidNumber + " )");
        // The snapshot is looked up by camera id, for example id "A1" gives BASE_SDCARD_IMAGES
        // followed by "A1.jpg".
        String imagefilepath = ContentCommon.BASE_SDCARD_IMAGES+did+".jpg";
        ImageLoader.getInstance().displayImage(imagefilepath, cameraListItem.imgFrist, options, animateFirstListener);
        return contentview;
    }


    public final class CameraListItem {
        public ImageView imgFrist;
        public TextView camId;
        public TextView camPicNumber;
        public TextView camVideoNumber;
    }

    /**
     * 由静止图像载入监听者
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * 设置选项
     */
    DisplayImageOptions options;

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static, so one list is shared by every adapter instance for the life of the process;
         * entries are only added, one per distinct URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For a URI's first load the image fades in over 500 ms; when it loads again, for
                // example after scrolling back, it appears without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
