/*
 * Lists cameras that have newer firmware and drives their upgrade from the row button or from
 * oneKeyUpgrade. Either path calls NativeCaller.UpgradeFirmware, sets the row's status to 2 and
 * starts a background thread. After 50 s that thread posts reconnect requests every 2 s until the
 * status leaves 2 or its retries run out. The constructor registers the adapter with
 * BridgeService. When upgradePPPP reports a listed camera online, it sets status 3 and posts
 * handler case 1, which broadcasts and schedules case 2. Case 2 removes the row and its database
 * record, and closes the activity once the list is empty. upgradeInfos is shared between the main
 * thread, the watcher threads and the callback thread; the removal in case 2, the watchers'
 * membership checks and upgradePPPP's scan take its monitor.
 */
package object.p2pipcam.adapter;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import object.p2pipcam.bean.FrimwareUpgradeInfo;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.utils.AsyncImageLoader;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc.QWCJS.client.BridgeService;
import vstc.QWCJS.client.OneUpgradeFirmwareActivity;
import vstc.QWCJS.client.R;

import vstc2.nativecaller.NativeCaller;

public class OneUpgradeFirmwareAdapter extends BaseAdapter implements BridgeService.OneUpgradePPPPNotifyInterface {

    private Context context;
    private ArrayList<FrimwareUpgradeInfo> upgradeInfos;
    private LayoutInflater li;
    private OneUpgradeFirmwareActivity activity;
    private int wh;
    public AsyncImageLoader imageLode;
    private DatabaseUtil dbUtil;
    /**
     * Passed with the camera id to delUpgrade when a row is removed in handler case 2.
     */
    private long checkTime;//该固件查询更新的时间。

    public OneUpgradeFirmwareAdapter(Context context, ArrayList<FrimwareUpgradeInfo> upgradeInfos, OneUpgradeFirmwareActivity activity, int wh,long checkTime) {
        super();
        this.context = context;
        this.upgradeInfos = upgradeInfos;
        this.li = LayoutInflater.from(context);
        this.activity = activity;
        this.wh = wh;
        this.checkTime=checkTime;
        // From this point upgradePPPP may be called, even before any row is drawn.
        BridgeService.setOneUpgradePPPPNotifyInterface(this);
        dbUtil = new DatabaseUtil(context);
        imageLode = new AsyncImageLoader();
    }

    @Override
    public int getCount() {
        return upgradeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return upgradeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The button follows the row status. Status 1 shows the upgrade text and enables it, as a
        // reused row may be disabled. Statuses 2 and 3 disable it with the grey background. Status 4
        // re-enables it so the user can retry.
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent the root's layout parameters from the XML are not applied.
            convertView = li.inflate(R.layout.upgrade_firmware_items, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_upgrade_log);
            viewHolder.tvNew = (TextView) convertView.findViewById(R.id.tv_upgrade_news);
            viewHolder.tvNow = (TextView) convertView.findViewById(R.id.tv_upgrade_now);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_upgrade_name);
            viewHolder.tvLog = (TextView) convertView.findViewById(R.id.tv_upgrade_log);
            viewHolder.tvDis = (TextView) convertView.findViewById(R.id.tv_upgrade_hulue);
            viewHolder.btnUpgrade = (Button) convertView.findViewById(R.id.btn_upgrade);
            viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_upgrade);
            viewHolder.rlLog = (RelativeLayout) convertView.findViewById(R.id.rl_upgrade_log);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //刷新列表
        if (upgradeInfos.get(position).getStatu() == 1) {
            viewHolder.btnUpgrade.setText(context.getResources().getString(R.string.upgrade_for_one_up));
            viewHolder.btnUpgrade.setEnabled(true);
            viewHolder.btnUpgrade.setClickable(true);
            viewHolder.btnUpgrade.setBackgroundResource(R.drawable.upgrade_btn_back);
        } else if (upgradeInfos.get(position).getStatu() == 2) {
            viewHolder.btnUpgrade.setText(context.getResources().getString(R.string.upgrade_for_one_up2));
            viewHolder.btnUpgrade.setClickable(false);
            viewHolder.btnUpgrade.setEnabled(false);
            viewHolder.btnUpgrade.setBackgroundResource(R.drawable.upgrade_btn_back1);

        } else if (upgradeInfos.get(position).getStatu() == 3) {
            viewHolder.btnUpgrade.setText(context.getResources().getString(R.string.ok));
            viewHolder.btnUpgrade.setEnabled(false);
            viewHolder.btnUpgrade.setClickable(false);
            viewHolder.btnUpgrade.setBackgroundResource(R.drawable.upgrade_btn_back1);
        } else if (upgradeInfos.get(position).getStatu() == 4) {
            viewHolder.btnUpgrade.setText(context.getResources().getString(R.string.upgrade_for_one_upfail));
            viewHolder.btnUpgrade.setEnabled(true);
            viewHolder.btnUpgrade.setClickable(true);
            viewHolder.btnUpgrade.setBackgroundResource(R.drawable.upgrade_btn_back);
        }


        // The snapshot is square; wh = 120 gives 120 by 120.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
        viewHolder.iv.setLayoutParams(lp);
        // Each bind creates a new listener holding that row's position; clicking tvDis removes the
        // row through handler case 2 without upgrading it.
        MyClickListener clickListener = new MyClickListener(position);
        viewHolder.tvDis.setOnClickListener(clickListener);

        viewHolder.tvNew.setText(context.getResources().getString(R.string.upgrade_for_one_new) + upgradeInfos.get(position).getServerVer());
        viewHolder.tvNow.setText(context.getResources().getString(R.string.upgrade_for_one_now) + upgradeInfos.get(position).getLocalVer());

        viewHolder.tvName.setText(upgradeInfos.get(position).getName());
        String imagefilepath = ContentCommon.BASE_SDCARD_IMAGES + upgradeInfos.get(position).getDid() + ".jpg";
        ImageLoader.getInstance().displayImage(imagefilepath, viewHolder.iv, options, animateFirstListener);
        viewHolder.btnUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the watcher follows this row, wherever removals move it
                final FrimwareUpgradeInfo info = upgradeInfos.get(position);
                // The last argument is passed as 0; the camera id, download server and file path
                // come from the row at this position when the click happens.
                NativeCaller.UpgradeFirmware(upgradeInfos.get(position).getDid(), upgradeInfos.get(position).getDownServer(), upgradeInfos.get(position).getFilePath(), 0);
                LogTools.LogWe(upgradeInfos.get(position).getDid() + ":开始升级固件");
                // Setting status 2 on the model keeps the button disabled on later redraws; the
                // direct view updates below show the change at once without notifyDataSetChanged.
                upgradeInfos.get(position).setStatu(2);
                ((Button) v).setText(context.getResources().getString(R.string.upgrade_for_one_up2));
                v.setBackgroundResource(R.drawable.upgrade_btn_back1);
                v.setClickable(false);
                v.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Nothing is polled during the first 50 s after the upgrade starts.
                            Thread.sleep(50000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // times is decremented before the check, so 30 allows 29 reconnect rounds
                        // of 2 s, about 58 s, before status 4; that is roughly 108 s after the
                        // click.
                        int times = 30;

                        // the list is the main thread's: it is read here under its lock
                        synchronized (upgradeInfos) {
                            // If the row was removed during the wait, by completion or by tvDis,
                            // the thread ends without reconnecting.
                            if (!upgradeInfos.contains(info))
                                return;
                        }
                        LogTools.LogWe(info.getDid() + ":upgradeInfos.size()");
                        //状态为2时每2秒重新连接一次
                        while (info.getStatu() == 2) {
                            --times;
                            if (times <= 0) {
                                info.setStatu(4);
                                // The refresh goes through the handler because
                                // notifyDataSetChanged must run on the thread that owns the list
                                // view.
                                changePushHandler.sendEmptyMessage(3);
                                return;
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            boolean listed;
                            synchronized (upgradeInfos) {
                                listed = upgradeInfos.contains(info);
                            }
                            // A removed row gets no reconnect, but the loop keeps sleeping until
                            // the status changes or the count runs out.
                            if (listed) {
                                // The credentials travel in a Bundle to changePushHandler case 2,
                                // which calls StartPPPP on the main thread.
                                Bundle bundle = new Bundle();
                                bundle.putString("did", info.getDid());
                                bundle.putString("user", info.getUser());
                                bundle.putString("pwd", info.getPwd());

                                Message msg = changePushHandler.obtainMessage();
                                msg.what = 2;
                                msg.obj = bundle;
                                msg.sendToTarget();
                            }

                        }
                    }
                }).start();
            }
        });


        return convertView;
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
         * Separate from the same-named class in the picture adapter, so this list tracks only the
         * URIs shown by this adapter.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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


    /**
     * Makes the same StartPPPP call as changePushHandler case 2, with the stored account name or
     * null when none is saved.
     */
    public void startP2P(String did, String user, String pwd) {
        NativeCaller.StartPPPP(did, user, pwd, 1, MySharedPreferenceUtil.getString(context, "accountname", null));
    }

    class ViewHolder {
        ImageView iv;
        TextView tvNew, tvNow, tvName, tvDis, tvLog;
        Button btnUpgrade;
        ProgressBar pb;
        RelativeLayout rlLog;
    }

    class MyClickListener implements View.OnClickListener {
        int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            // The row is looked up when the click happens, so it is whatever row occupies the
            // position bound last.
            msg.obj = upgradeInfos.get(position);
            msg.sendToTarget();
        }

    }

    /**
     * Both handlers are created with no explicit Looper, so they run on the thread that constructs
     * the adapter.
     */
    Handler changePushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = (Bundle) msg.obj;
                    // The camera password, passed through encodeParam, is sent as both loginpas
                    // and pwd.
                    NativeCaller.TransferMessage(bundle.getString("did"), "set_update_push_user.cgi?loginuse=admin&loginpas=" + encodeParam(bundle.getString("pwd")) + "&user=admin&pwd=" + encodeParam(bundle.getString("pwd")), 1);
                    break;
                case 2:
                    Bundle dundle = (Bundle) msg.obj;
                    String did = dundle.getString("did");
                    String user = dundle.getString("user");
                    String pwd = dundle.getString("pwd");

                    NativeCaller.StartPPPP(did, user, pwd, 1, MySharedPreferenceUtil.getString(context, "accountname", null));
                    break;
                case 3:
                    notifyDataSetChanged();
                    break;
            }
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // What 1 follows a finished upgrade. It broadcasts the camera id to
                    // "com.updata.tpush.server", then removes the row through what 2. The 3 s
                    // sleep runs on a thread of its own, not on this handler's.
                    final FrimwareUpgradeInfo frimwareUpgradeInfo = (FrimwareUpgradeInfo) msg.obj;

                    String did = frimwareUpgradeInfo.getDid();
                    Intent intentT = new Intent("com.updata.tpush.server");
                    intentT.putExtra("did", did);
                    context.sendBroadcast(intentT);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.obj = frimwareUpgradeInfo;
                            msg.sendToTarget();
                        }
                    }).start();


                    // The refresh shows the row's status-3 button while the 3 s delay before
                    // removal runs.
                    notifyDataSetChanged();
                    break;
                case 2:
                    FrimwareUpgradeInfo frimwareUpgradeInfo1 = (FrimwareUpgradeInfo) msg.obj;
                    // Removal takes the list's lock so the watcher threads' contains checks and
                    // upgradePPPP's scan do not run in the middle of it.
                    synchronized (upgradeInfos) {
                        upgradeInfos.remove(frimwareUpgradeInfo1);
                    }
                    // The record is deleted by checkTime and camera id; the database is opened and
                    // closed around that single call.
                    dbUtil.open();
                    dbUtil.delUpgrade(checkTime, frimwareUpgradeInfo1.getDid());
                    dbUtil.close();
                    notifyDataSetChanged();

                    // Once the last row is gone, the empty list is broadcast with
                    // "com.uptopupgrade" and the activity is closed.
                    if (upgradeInfos.size() <= 0) {
                        Intent intent = new Intent("com.uptopupgrade");
                        intent.putParcelableArrayListExtra("firmware", upgradeInfos);
                        context.sendBroadcast(intent);
                        activity.finish();
                    }
                    break;

            }
        }
    };


    @Override
    public void upgradePPPP(String did, int type, int param) {
        // Parameters 0 and 1 are ignored for every type, so they never reach LocalCameraData.
        if (param == 0 || param == 1) {
            return;
        }
        switch (type) {
            case 0:
                // Every other parameter for type 0 updates the shared camera status, even for
                // cameras that are not in this list.
                LocalCameraData.upDateCameraStatus(did, param);
                if (param == 2) {
                    LogTools.LogWe(did + ":在线");
                    // this runs on the library's thread: the list is read under its lock
                    synchronized (upgradeInfos) {
                        // Only the first row with a matching id is marked 3. Its message is queued
                        // while the lock is held and handled later on the main thread.
                        for (int i = 0; i < upgradeInfos.size(); i++) {
                            if (upgradeInfos.get(i).getDid().equals(did)) {
                                upgradeInfos.get(i).setStatu(3);
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = upgradeInfos.get(i);
                                msg.sendToTarget();
                                break;

                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Background watcher used by oneKeyUpgrade. It keeps the row object taken at construction, so
     * later index shifts do not change which camera it polls.
     */
    class MyRunnable implements Runnable {
        private int position;
        private FrimwareUpgradeInfo info;

        public MyRunnable(int position) {
            this.position = position;
            this.info = upgradeInfos.get(position);
        }

        @Override
        public void run() {
            try {
                Thread.sleep(50000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // This runs the same polling as the click watcher but shorter: 15 gives 14 reconnects,
            // about 28 s after the 50 s wait. On timeout the row goes back to 1, not 4, and the list
            // is refreshed.
            int times = 15;
            // Unlike the click watcher, this loop does not check whether the row is still listed
            // before posting reconnects.
            while (info.getStatu() == 2) {
                --times;

                if (times <= 0) {
                    info.setStatu(1);
                    changePushHandler.sendEmptyMessage(3);
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                bundle.putString("did", info.getDid());
                bundle.putString("user", info.getUser());
                bundle.putString("pwd", info.getPwd());

                Message msg = changePushHandler.obtainMessage();
                msg.what = 2;
                msg.obj = bundle;
                msg.sendToTarget();

            }
        }
    }

    /**
     * Rows already at status 2 are skipped; rows at any other status are started again, each with
     * its own MyRunnable thread. For example, statuses 1, 2 and 4 start the first and third rows
     * and create two threads. The list is refreshed once per started row.
     */
    public void oneKeyUpgrade() {
        for (int i = 0; i < upgradeInfos.size(); i++) {
            if (upgradeInfos.get(i).getStatu() == 2)
                continue;
            NativeCaller.UpgradeFirmware(upgradeInfos.get(i).getDid(), upgradeInfos.get(i).getDownServer(), upgradeInfos.get(i).getFilePath(), 0);
            upgradeInfos.get(i).setStatu(2);
            notifyDataSetChanged();
            new Thread(new MyRunnable(i)).start();
        }
    }


    public static final boolean D = false;
}
