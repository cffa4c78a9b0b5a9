/*
 * Shows the account's camera list and keeps it in step with the server, the cameras and the local
 * database. onCreate picks a per-account database, loads its cameras into the list adapter and
 * LocalCameraData, checks each camera's server status on its own thread, and binds BridgeService.
 * When the service connects, the camera credentials go to native code and getData starts a
 * background login and fetch; ComparativeData then merges the server list with the local one
 * through upDateDataHandler. Native callbacks come in on other threads and are posted to Handlers,
 * so the adapter, database, dialogs and toasts are only touched on the main thread. The class also
 * checks for and downloads app updates, tracks sensor arming, door, alarm and low-battery states,
 * and saves thumbnails and door-bell snapshots to external storage.
 */
package vstc.QWCJS.client;

import static vstc.QWCJS.client.DeviceEditSensorNameActivity.encodeParam;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.p2pipcam.adapter.CameraMainListViewAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.DoorBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.data.LocalCameraData;
import object.p2pipcam.data.LocalNVSData;
import object.p2pipcam.data.LoginData;
import object.p2pipcam.data.SensorDoorData;
import object.p2pipcam.dialog.ExitLoginDialog;
import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.utils.CharacterUtils;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.HomeWatcher;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;
import object.p2pipcam.utils.PullToRefreshViewHead;
import object.p2pipcam.utils.Sha1EncryptionUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import vstc.vscam.catcherror.MyApplication;
import vstc.vscam.net.WebData;
import vstc.vscam.push.XGPush;
import vstc.vscam.sqlite.LoginTokenDB;

import vstc2.nativecaller.NativeCaller;

/**
 * Implements the BridgeService callback interfaces, so door-bell images, sensor lists and NVS
 * camera lists are delivered to this object; it is also the click, item-click and pull-to-refresh
 * listener for its own views.
 */
public class CamerGridActivity extends ActivityGroup implements View.OnClickListener,BridgeService.DoorBellCallBackInterface,PullToRefreshViewHead.OnHeaderToRefreshListener,AdapterView.OnItemClickListener, BridgeService.SensorListActivityAllDataInterface, BridgeService.NVSCameraListInterface{
	private static final String TAG = "CamerGridActivity";
	private static final String STR_DID = "did";
    private static final String STR_NAME = "name";
    private static final String STR_PWD = "pwd";
    /**
     * Bundle keys shared by setPPPPMsgNotifyData and PPPPMsgHandler. SensorStatusHandler also
     * reads STR_DID, so the literal "did" that its senders put in the bundle has to stay equal to
     * it.
     */
    private static final String STR_MSG_PARAM = "msgparam";
	private ImageButton muScreen = null;
		
	private AlarmInfoBroadCastReceiver alarmreceiver = null;
	private CameraInfoReceiver receiver = null;
	private MyDelBroadReciver delreceiver = null;
	
	private ListView listviewCamera = null;
	private ImageButton btnAdd = null;

	
	public Dialog dia;
	private int wh,hei;
	
	public  CameraMainListViewAdapter listAdapter = null;
	private DatabaseUtil dbUtil = null;

	private TextView tvadd;
    private RelativeLayout getCameraBar, rlTop;
	
	private static final String UPDATE_SAVENAME = "update.apk";
	private String downloadurl = null;
	private String ver = null;
	/**
	 * Used both as a message type in PPPPMsgHandler and as a request code checked in
	 * onActivityResult.
	 */
	private final int SNAPSHOT = 200;
	private ProgressDialog progressDialog = null;
	private ImageView ivPopIcon;
	private PopupWindow mPopupWindow;
	private LinearLayout llWatch;
	private TextView tvSj,tvLn,tvDz;
	private Context context;
	
	private  String accname="";
	private  String accpwd="";
	/**
	 * isThirdLogin and IsAutoLogin keep -1 until onStart reads the launching intent.
	 * GetServiceDataAsyncTask logs in again with accname and accpwd only when IsAutoLogin is 1.
	 */
	private  int isThirdLogin=-1;
	private  int isAutoStart = -1;
	private  String startUID = null;
	private  int IsAutoLogin = -1;
    private View view;
    private LinearLayout fristadd;
    private static final String LISTORGIRD = "listorgrid";

	private boolean islistorgird = true;

    private MainSettingDialog dialog3;
	PullToRefreshViewHead mPullToRefreshView;
    private ListView addVidiconListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 	    dbUtil = new DatabaseUtil(this);
 	    // Must come before setContentView, because Android rejects window feature requests once
 	    // content has been set.
 	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_camera_gridview);
        context=this;
        loginDB=new LoginTokenDB(this);
        
        // The database file is chosen by account name, with "demoaccount" when no name is stored.
        // It must be set before getCameraList opens the database. An account seen for the first
        // time gets a random name, which is saved so that later launches reopen the same file.
        String accountname=MySharedPreferenceUtil.getString(context, "accountname", "demoaccount");
        String loginDB_dbname=loginDB.getDBNameByLoginUser(accountname);
        LogTools.logW("accountname:"+accountname+",loginDB_dbname:"+loginDB_dbname);
        if(null!=loginDB_dbname){
        	dbUtil.setDbName(loginDB_dbname);
        }else{
        	loginDB_dbname=CharacterUtils.getRandomString();//生成随机数据库名称
        	dbUtil.setDbName(loginDB_dbname);
        	loginDB.saveDBNameByLoginUser(accountname, loginDB_dbname);
        }
        MyApplication.getInstance().addActivity(this);
        // findView creates listAdapter. getCameraList fills that adapter, and onServiceConnected
        // reads it, so this order has to stay.
        findView();
	    getCameraList();
	    setControlListener();
	    //bindService绑定服务
        Intent intent=new Intent();
        intent.setClass(this, BridgeService.class);
        // Binds through the application context. onDestroy unbinds through the same context, after
        // calling unbindSetNull on the service.
        getApplicationContext().bindService(intent, mConn, BIND_AUTO_CREATE);
	}

    private LoginTokenDB loginDB;
	private ServiceConnection mConn=new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only works because BridgeService returns a ControllerBinder from onBind.
			BridgeService.ControllerBinder myBinder=(BridgeService.ControllerBinder)service;
		/**
		  	1.找到bean中的对象，取出其中的三个值放到另一个集合中
		  	2.使用集合内容进行初始化
		*/
			List<Map<String, Object>> listItems = new ArrayList<Map<String,Object>>();
			// Copies just the id, user and password of each row that getCameraList put into the
			// adapter during onCreate, and hands that list to the native layer before any network
			// fetch starts.
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> mapItem = listAdapter.getItemContent(i);
					map.put("cameraid", mapItem.get("cameraid"));
					map.put("camera_user", mapItem.get("camera_user"));
					map.put("camera_pwd", mapItem.get("camera_pwd"));
					listItems.add(map);
			}
			mBridgeService=myBinder.getBridgeService();
			mBridgeService.CamerGridActivityInitNativeCaller(CamerGridActivity.this, listItems);
			/**此处获取网络数据并与本地数据比较*/
			getData();
		}
	};
    private BridgeService mBridgeService;

    /**
     * Makes the work in onStart run only on the first start. Later starts, such as coming back
     * from another screen, don't show the spinner again or re-read the intent extras.
     */
    boolean isFristLogin = true;
    @Override
    protected void onStart() {
        super.onStart();
        LogTools.LogWe("onstart");
        if(isFristLogin){
        	isFristLogin=false;
            // Shows the loading bar. REFRESH_FINISH or NO_CAMERA on upDateDataHandler, or the
            // no-session branch of onPostExecute, hides it again.
            proHandler.sendEmptyMessage(0);
            Intent intent = getIntent();
            // GetServiceDataAsyncTask reads these fields when it runs, so they have to be set
            // before getData starts the task.
            IsAutoLogin = intent.getIntExtra("login_isauto", -1);
            isThirdLogin = intent.getIntExtra("isThirdLogin", -1);
            if (isThirdLogin == 0) {
                accname = intent.getStringExtra("accname");
                accpwd = intent.getStringExtra("accpwd");
            }
            // All three receivers are registered here and unregistered in onDestroy. The null
            // checks keep a receiver from being registered twice.
            if (alarmreceiver == null) {
                alarmreceiver = new AlarmInfoBroadCastReceiver();
                IntentFilter filter = new IntentFilter("com.intent.ALARM");
                filter.addAction("com.intent.sensoralrmtype");
                registerReceiver(alarmreceiver,filter);
            }

            if (receiver == null) {
                receiver = new CameraInfoReceiver();
                registerReceiver(receiver, new IntentFilter(CameraInfoReceiver.MSG_SHOW_INFO));
            }
            //注册监听事件
            if (delreceiver == null) {
                delreceiver = new MyDelBroadReciver();
                IntentFilter filterDel = new IntentFilter();
                filterDel.addAction(DEL_ACTION);
                registerReceiver(delreceiver, filterDel);
            }
        }
    }

	/**<pre>
	 * 获取本地数据库中的摄像机数据并添加到列表
	 *</pre>
	 */
	
	
	private Set<String> tags = new LinkedHashSet<String>();
	/**
	 * The ids loaded from the local database. ComparativeData removes each id the server also
	 * reports, so whatever is left is deleted as local-only.
	 */
	private Set<String> dbCameraUID = new HashSet<String>();
	/**
	 * Reads cursor columns by position: 1 name, 2 id, 3 user, 4 password, 5 link type, 6 status. A
	 * null link type becomes "0" and a null status becomes "2". Integer.parseInt throws if a
	 * stored status is not numeric.
	 */
	private void getCameraList(){
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllCameras();
		if(null != cursor){
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				final String did = cursor.getString(2);
				String user = cursor.getString(3);
				String pwd = cursor.getString(4);
				String linktype = cursor.getString(5);
				String status = cursor.getString(6);
				LogTools.logW("camerGridActivity getCameraList:" + did+"---name:"+name + ",status:"+status);
                if(linktype == null){
					linktype = "0";
				}
                
                if (status == null) {
					status = "2";
				}
				
				listAdapter.AddCamera(name, did, user, pwd, linktype, Integer.parseInt(status),"0");
				listAdapter.notifyDataSetChanged();
				
				// Starts one thread per camera, because PPPPCameraStatus blocks; the code logs how
				// long each call takes. The result goes back to the main thread through
				// cameraP2PStatusHandler, with the status in arg1 and the id in obj.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						long startTime = System.currentTimeMillis();
						int serverStatus = NativeCaller.PPPPCameraStatus(did,127);
						long endTime = System.currentTimeMillis();
						LogTools.LogWe("time:"+(endTime-startTime)+",did:"+did+",status:"+serverStatus);
						Message msg = new Message();
						msg.arg1 = serverStatus;
						msg.obj = did;
						cameraP2PStatusHandler.sendMessage(msg);
					}
				}).start();
				// Keeps the static LocalCameraData list in step with the adapter. ComparativeData
				// and other screens read that list.
				LocalCameraData.AddCamera(name, did, user, pwd, linktype, "0");
				dbCameraUID.add(did);
				tags.add(did);
			}
		}
		cursor.close();
		dbUtil.close();
		// Registers this activity for sensor-list and NVS camera-list callbacks once the local
		// list has been loaded.
		BridgeService.setSensorListInterface(this);
		BridgeService.setNVSCameraListInterface(this);
		LogTools.LogWe("---------读取本地完毕---------");
	}
	
	private int serverStatus = -1;
	/**
	 * Reduces the native status result to two adapter values: 0 becomes service status 2, and any
	 * other result, for example -1, becomes 6.
	 */
	private Handler cameraP2PStatusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String did = (String) msg.obj;
			if(msg.arg1 == 0){
				listAdapter.UpdataCameraServiceStatus(did, 2);
			}else {
				listAdapter.UpdataCameraServiceStatus(did, 6);
			}
		};
	};
	
	/**
	 * Packs an int into 4 bytes, least significant first. For example, 258 (0x0102) gives {0x02,
	 * 0x01, 0x00, 0x00}. The top byte uses >>> so the sign is not smeared into it.
	 */
	public byte[] int2byte(int res) {    
        byte[] targets = new byte[4];    
            
        targets[0] = (byte) (res & 0xff);// 最低位     
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位     
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位     
        targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。     
        return targets;    
    }    

	Handler proHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			getCameraBar.setVisibility(View.VISIBLE);
		};
	};
	
	/**
	 * With a connection, the login/fetch task and the update check run side by side. Without one,
	 * only REFRESH_FINISH is sent, which hides the spinner and leaves the list as loaded from the
	 * database.
	 */
	public void getData() {
		if (isNetworkAvailable()) {
			GetServiceDataAsyncTask task = new GetServiceDataAsyncTask(accname,accpwd);
			task.execute();
			updateNewVersionRunnable update = new updateNewVersionRunnable();
			new Thread(update).start();	
		} else {
			upDateDataHandler.sendEmptyMessage(UpDateData.REFRESH_FINISH);
		}
		LogTools.LogWe("getData over");
	}

	/**
	 * Returns true as soon as any network interface reports CONNECTED. A missing service or a null
	 * array counts as offline.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager != null) {
			NetworkInfo[] info = connectManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Runs checkUpdate on a plain thread, because it opens an HTTP connection and must stay off
	 * the main thread.
	 */
	class updateNewVersionRunnable implements Runnable {
		@Override
		public void run() {
			checkUpdate();
		}
	}

	/**<pre>
	 * 异步联网请求数据
	 *</pre>
	 */
	class GetServiceDataAsyncTask extends AsyncTask<Void, Void, String> {

		String loginResultNew = null;
		private String name;
		private String pwd; 
		
		public GetServiceDataAsyncTask(String name,String pwd) {
			this.name = name;
			this.pwd =pwd;
		}
		
        @Override
		protected String doInBackground(Void... params) {
        	LogTools.LogWe("GetServiceDataAsyncTask doInBackground start:"+Thread.currentThread().getId());
        	if(IsAutoLogin == 1){
        		LogTools.LogWe("自动登录");
        		String brand = LoginData.getDeviceInfo(context);
        		String time = Sha1EncryptionUtil.getCurrentDeviceTime();
        		int random = new Random().nextInt(1000);
        		// Request fields in order: action, account, password, two fixed flags, device
        		// info, a signature over the time and a random number in 0..999, the time itself,
        		// the same random number, and two more fixed flags.
        		String[] Parameters = new String[] { "login", name, pwd,"0","1",brand,
        				Sha1EncryptionUtil.VSSignature(time, random+""), time,random+"","0","0" };
				String result = WebData.sendHttpMessge("login", Parameters);
				  if (null == result) {
						return "-1";
				  }
				  JSONObject obj = null;
				try {
					obj = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				  if (null == obj) {
						return "-1";
				  }	
				   loginResultNew = obj.optString("authkey");
				   int ret = obj.optInt("ret");
				   int errcode = obj.optInt("errcode");
				   // On success the account name is the part of the auth key before the first ':'.
				   // For example, "user1:xyz" gives "user1". It is stored in preferences, and the
				   // key is kept in LoginData for later requests.
				   if(ret == 0 && errcode == 0){
					   String accountname=loginResultNew.substring(0,loginResultNew.indexOf(":"));
					   MySharedPreferenceUtil.putString(context, "accountname", accountname);
					   LoginData.LOGIN_SUCESS_AUTHKEY_NEW = loginResultNew;
				   }else if(errcode == 1001){
					   upDateDataHandler.sendEmptyMessage(UpDateData.DATA_ACCOUNT_ERROR);
					 upDateDataHandler.postDelayed(new Runnable() {
	 					
	 					@Override
	 					public void run() {
	 						NativeCaller.Free();
	 						Intent it2 = new Intent(CamerGridActivity.this, LoginByVstarcam.class);
	 						it2.putExtra("isLogin", "1");
	 						saveLoginType("");
	 						startActivity(it2);
	 						finish();
	 					}
	 				}, 3000);
				  }else if(ret == 1&&errcode == 2){
					  upDateDataHandler.sendEmptyMessage(UpDateData.DATA_ACCOUNT_ERROR);
						 upDateDataHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									NativeCaller.Free();
									Intent it2 = new Intent(CamerGridActivity.this, LoginByVstarcam.class);
									it2.putExtra("isLogin", "1");
									saveLoginType("");
									startActivity(it2);
									finish();
								}
							}, 3000);
				  }
        	}
            // A stored auth key of 16 characters or fewer is treated as having no session while
            // auto-login is on. In that case a login result of "2" leads to exitLogin after 2000
            // ms.
            if(LoginData.LOGIN_SUCESS_AUTHKEY_NEW.length()<=16&&IsAutoLogin == 1){
        		if (loginResultNew.equals("2")) {
        			upDateDataHandler.sendEmptyMessage(UpDateData.DATA_ACCOUNT_ERROR);
					 upDateDataHandler.postDelayed(new Runnable() {
	 					
	 					@Override
	 					public void run() {
	 						exitLogin();
	 					}
	 				}, 2000);
				}
        	}else{
        		//异步获取网络数据
        		isHaveCameraFromNet = WebData.getWebServiceDataByVstarcamAccount();
        		String accountname=LoginData.LOGIN_SUCESS_AUTHKEY_NEW.substring(0,LoginData.LOGIN_SUCESS_AUTHKEY_NEW.indexOf(":"));
        		MySharedPreferenceUtil.putString(context, "accountname", accountname);
        		XGPush.loadingXG(accountname,getApplicationContext());
        	}
        	LogTools.LogWe("GetServiceDataAsyncTask doInBackground over");
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
    		LogTools.LogWe("GetServiceDataAsyncTask onPostExecute");
        	if(result.equals("-1")){
        		upDateDataHandler.sendEmptyMessage(UpDateData.NO_CAMERA);
        	}else{
        		if (LoginData.LOGIN_SUCESS_AUTHKEY_NEW != "-1"
        				&& LoginData.LOGIN_SUCESS_AUTHKEY_NEW != null) {
        			if (LoginData.LOGIN_SUCESS_AUTHKEY_NEW.length() > 16) {
        				//服务端返回数据交给比较方法
        				ComparativeData();
        			}
        		} else {
        			getCameraBar.setVisibility(View.GONE);
					btnAdd.setVisibility(View.VISIBLE);
        		}
        	}
        }
    }
    
	/**
	 * The same exit sequence as the delayed runnables in the background task: free the native
	 * layer, clear saved login data, open the login screen, finish.
	 */
	private void exitLogin(){
		NativeCaller.Free();
		Intent it2 = new Intent(CamerGridActivity.this, LoginByVstarcam.class);
		it2.putExtra("isLogin", "1");
		saveLoginType("");
		startActivity(it2);
		finish();
	}
    
    private boolean isHaveCameraFromNet = false;
    Handler NetFaileHandler = new Handler(){
    	
    	public void handleMessage(android.os.Message msg) {
    		Toast.makeText(CamerGridActivity.this,getString(R.string.net_connection_faile), Toast.LENGTH_LONG).show();
		};
	};
	
    /**<pre>
     * 比较本地摄像机数据与网上摄像机数据
     *1/储存的信息不统一 修改本地信息
     *2/网络有本地没有的摄像机，添加本地摄像机
     *3/服务器没有的摄像机，删除本地摄像机
     *</pre>
     */
    
    private void ComparativeData() {
    	/**
    	 * 1.存储的信息不统一
    	 * 2.网络有本地没有的
    	 * 3.服务器没有的，删除
    	 */
			int cameraListSize = LocalCameraData.listItems.size();
			int serviceSize = LocalCameraData.serviceData.size();
			// tags is rebuilt from the server list, so after this method it holds exactly the
			// server's ids.
			tags.clear();
			for (int i = 0; i < serviceSize; i++) {
				Map<String, Object> map = LocalCameraData.serviceData.get(i);
				final String did = (String) map.get("cameraid");
				String name = (String) map.get("camera_name");
				String pwd = (String) map.get("camera_pwd");
				String push = (String) map.get("camera_push");
				tags.add(did);
				// A camera present on both sides is removed from dbCameraUID so it escapes the
				// delete pass below. getCameraParams must return a bean for this id, with a
				// non-null name, for the equality test to run.
				if (dbCameraUID.contains(did)) {
					dbCameraUID.remove(did);
					CameraParamsBean camera = listAdapter.getCameraParams(did);
					String cameraname = camera.getName();
					String camerapwd = camera.getPwd();
					LogTools.logW("compare data cameraname:"+cameraname);
					// Only the name and the password are compared. For example, local "Door"/"123"
					// against server "Door"/"456" updates memory now and queues DATA_CHANGE, which
					// rewrites the database row.
					if (cameraname.equals(name) && camerapwd.equals(pwd)) {
						LogTools.logW("信息一样 无需更新");
					} else {
						LocalCameraData.updateCameraInfo(did, name, pwd);
						listAdapter.UpdateCameraInfoFromNet(did, name, pwd);
						
						Message msg = upDateDataHandler.obtainMessage();
						msg.what = UpDateData.DATA_CHANGE;
						Bundle b = new Bundle();
						b.putString("cameraid", did);
						b.putString("camera_name", name);
						b.putString("camera_pwd", pwd);
						b.putString("camera_push1",push);
						b.putString("camera_push2",push);
					    b.putString("door_push","-1");
						msg.setData(b);
						msg.sendToTarget();
						upDateDataHandler.sendEmptyMessage(UpDateData.REFRESH_LIST);// 通知界面刷新
					}
				} else {
					LogTools.logW("网络新增:"+did);
					// A camera only on the server is added with user "admin", link type "0" and
					// status 2. DATA_NETWORK_ADD then inserts it into the database and starts its
					// P2P session on a worker thread.
					LocalCameraData.AddCamera(name, did, "admin", pwd, "0", "0");
					listAdapter.AddCamera(name, did, "admin", pwd, "0", 2,"0");
					Message msg = upDateDataHandler.obtainMessage();
					msg.what = UpDateData.DATA_NETWORK_ADD;
					Bundle b = new Bundle();
					b.putString("cameraid", did);
					b.putString("camera_name", name);
					b.putString("camera_pwd", pwd);
					b.putString("camera_push1",push);
					b.putString("camera_push2",push);
				    b.putString("door_push","-1");
					msg.setData(b);
					msg.sendToTarget();
					upDateDataHandler.sendEmptyMessage(UpDateData.REFRESH_LIST);// 通知界面刷新
				}
			}

			// Every id still here was local only. Each gets a DATA_NETWORK_DEL message, which
			// stops its session and removes it from the adapter, LocalCameraData and the database.
			if (dbCameraUID.size() != 0) {
				for (Iterator<String> it = dbCameraUID.iterator(); it.hasNext();) {
					String did = it.next();	
					Message msg = upDateDataHandler.obtainMessage();
					msg.obj = did;
					msg.what = UpDateData.DATA_NETWORK_DEL;
					msg.sendToTarget();
				}
			}
		 // When the fetch reported no cameras, the first-add prompt is shown.
		 if(!isHaveCameraFromNet){
			noCameraHandler.sendEmptyMessage(0);
		 }
		 // Starts the NVS connections, then hides the spinner through REFRESH_FINISH.
		 LocalNVSData.startPPPPConnetion(context);
		 upDateDataHandler.sendEmptyMessage(UpDateData.REFRESH_FINISH);
	}
    
    public Set<String> nvsCallBackCameraMap = new HashSet<String>();
    public Set<String> nvsLocalCameraMap = new HashSet<String>(); 
    public boolean isNeedGetData = false;
  

		/**
		 * Shows the first-add prompt and the add button, and hides the loading bar. It is used
		 * after the fetch and when the last camera is deleted.
		 */
		Handler noCameraHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				fristadd.setVisibility(View.VISIBLE);
				 getCameraBar.setVisibility(View.GONE);
	     		btnAdd.setVisibility(View.VISIBLE);
			};
		};
  
		/**
		 * Message codes handled by upDateDataHandler. Background threads send these codes instead
		 * of touching views directly.
		 */
		private class UpDateData {
			public final static int REFRESH_FINISH = 0;// 隐藏加载进度
			public final static int REFRESH_LIST = 1;//刷新 list
			public final static int DATA_ACCOUNT_ERROR = 2;// 账号或密码错误
			public final static int DATA_CHANGE = 3;// 信息发生改变
			public final static int DATA_NETWORK_ADD = 4;// 网络新增摄像机
			public final static int DATA_NETWORK_DEL = 5;// 网络少本地多的摄像机要删除
			public static final int NO_CAMERA = 6;
			public static final int NVS_CAMERA_LIST = 7;
		}

		/**
		 * Receives decoded snapshots on the main thread and hands each to a new thread for the
		 * JPEG write.
		 */
		private Handler saveBmpHandler = new Handler(){
			public void handleMessage(Message msg) {
				String did = msg.getData().getString("did");
				Bitmap bmp = (Bitmap) msg.obj;
				saveBitmapThread(did, bmp);
			}
		};
		

	private static final String DEL_ACTION = "com.setting.del";
	/**
	 * Handles a camera deleted in settings. It sends the camera the push-user CGI with its current
	 * password, removes the id from tags, the adapter and LocalCameraData, and shows the first-add
	 * prompt when the list becomes empty. getCameraParams must return a bean for the "DID" extra.
	 */
	public class MyDelBroadReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DEL_ACTION)) {
            	String backDid = intent.getStringExtra("DID");
            	CameraParamsBean bean = listAdapter.getCameraParams(backDid);
            	String pwd = bean.getPwd();
            	NativeCaller.TransferMessage(backDid, "set_update_push_user.cgi?loginuse=admin&loginpas="+ encodeParam(pwd)+"&user=admin&pwd="+ encodeParam(pwd),1);
            	if(tags.contains(backDid)){
            		tags.remove(backDid);
            	}
            	// StopPPPP runs about a second later through stopPPPPHandler, so it comes after
            	// the CGI above has been queued on the same session.
            	new Thread(){
            		public void run() {
            			try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
            			Message msg = stopPPPPHandler.obtainMessage();
        				msg.what = 1;
        				msg.obj = backDid;
        				msg.sendToTarget();
            		};
            	}.start();
				listAdapter.delCamera(backDid);
				LocalCameraData.delCamera(backDid);
				// 刷新
				int count = listAdapter.getCount();
				 if(count == 0){
            			noCameraHandler.sendEmptyMessage(0);
            		}
				listAdapter.notifyDataSetChanged();
            }
            
        }
    }
	
     /**
      * Used before returning to the login screen: it stores the login type, clears the two
      * third-party login preference files, and blanks the saved password.
      */
     private void saveLoginType(String type){
    	 SharedPreferences shared=getSharedPreferences("login_type", 0);
    	 shared.edit().putString("login_type", type).commit();
    	 //清空新浪信息
         SharedPreferences sharedsina = getSharedPreferences("sinaInfo", 0);
         sharedsina.edit().clear().commit();
         SharedPreferences sharedqq = getSharedPreferences("qq_username", 0);
         sharedqq.edit().clear().commit();
         SharedPreferences sp = getSharedPreferences("userinfo", 0);
         sp.edit().putString("userpwd", "").commit();
     }


     /**
      * RGB_565 uses 2 bytes per pixel instead of 4. The purgeable flags let older Android versions
      * reclaim the decoded pixels under memory pressure.
      */
     public static Bitmap readBitMap(Context context, int resId){
         BitmapFactory.Options opt = new BitmapFactory.Options();
         opt.inPreferredConfig = Bitmap.Config.RGB_565; 
         opt.inPurgeable = true;
         opt.inInputShareable = true;
         //获取资源图片
         InputStream is = context.getResources().openRawResource(resId);
         return BitmapFactory.decodeStream(is,null,opt);
     }

     @Override
    public boolean onTouchEvent(MotionEvent event) {
         return super.onTouchEvent(event);
    }

	/**
	 * Native status callback. Params 0 and 1 are dropped; any other param is posted to
	 * PPPPMsgHandler with the type as its what. For example, type 0 with param 2 reaches the
	 * status branch there.
	 */
	public void setPPPPMsgNotifyData(String did, int type, int param) {
		LogTools.logW("状态返回setPPPPMsgNotifyData---did:" + did + ",type:" + type + " param:" + param);
		if (param != 0 && param != 1) {
			Bundle bd = new Bundle();
			Message msg = PPPPMsgHandler.obtainMessage();
			msg.what = type;
			bd.putInt(STR_MSG_PARAM, param);
			bd.putString(STR_DID, did);
			msg.setData(bd);
			PPPPMsgHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the native callback thread. Bytes that fail to decode are only logged; a good bitmap
	 * goes to saveBmpHandler together with its id.
	 */
	public void setPPPPSnapshotNotify(String did, byte[] bImage, int len) {
		LogTools.logW("UpdateCameraImage SnapshotNotify =" + did);
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (bmp == null) {
			Log.d(TAG, "bmp can't be decode...");
		} else {
			Message msg = saveBmpHandler.obtainMessage();
			msg.obj = bmp;
			Bundle b = new Bundle();
			b.putString("did", did);
			msg.setData(b);
			msg.sendToTarget();
		}
	}

	private void saveBitmapThread(final String did, final Bitmap bmp) {
		new Thread() {
			public void run() {
				saveBmpToSDcard(did, bmp);
			};
		}.start();
	}

	/**
	 * Writes <id>.jpg at quality 50. On success the image loader's memory cache is cleared and its
	 * disk entry for the same path is deleted, then updateListHandler redraws the list. The bitmap
	 * is recycled afterwards whether or not compression worked, so callers must not use it again.
	 */
	private void saveBmpToSDcard(String did, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "eye4/epitome");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			File file = new File(dir, did + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
				fos.flush();
				fos.close();
				// The image loader would show its copies of the old thumbnail.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().getDiscCache().get(ContentCommon.BASE_SDCARD_IMAGES + did + ".jpg").delete();
				Message msg = updateListHandler.obtainMessage();
				msg.sendToTarget();
			}
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				LogTools.LogWe("---------recycle bitmap---------");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addNewCameraToWhiteList(String did) {
		CameraParamsBean bean = listAdapter.getCameraParams(did);
		bean.getPwd();
	}

	private void getDismiss() {
	}
     
     /**
      * Runs native events on the main thread: what 0 is a connection status, 1 is a device type,
      * and SNAPSHOT only redraws the list.
      */
     private Handler PPPPMsgHandler = new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			Bundle bd = msg.getData();
    			int msgParam = bd.getInt(STR_MSG_PARAM);
    	        int msgType = msg.what;
    	        String did = bd.getString(STR_DID);
    	        switch (msgType) {
    	        // The new status goes to LocalCameraData, to a "camera_status_change" broadcast
    	        // for other screens, and to the adapter, before the status-specific work below.
    	        case 0:
    	            LocalCameraData.upDateCameraStatus(did,msgParam);
    	            sendBroadcast(new Intent("camera_status_change").putExtra("cameraid", did).putExtra("pppp_status", msgParam));
    	            listAdapter.UpdataCameraStatus(did, msgParam);
    	            listAdapter.notifyDataSetChanged();
    	            // For status 2 (marked online by the note below), factory params are requested
    	            // only while checkSuporrtInfo returns 0 for this id; CallBackGetCameraPam
    	            // later sets the id's check flag to 1 with updataCheck. The database status
    	            // then becomes "2".
    	            if(msgParam == 2){ 
                    	//在线 获取并保存摄像机支持信息
    	            	CameraParamsBean bean = listAdapter.getCameraParams(did);
    	            	String name = bean.getName();
    	        	    String pwd = bean.getPwd();
    	        	    dbUtil.open();
    	        	    int checkedFactory = dbUtil.checkSuporrtInfo(did);
    	        	    if(checkedFactory == 0){
					    	LogTools.LogWe("get_factory_param");
					    	NativeCaller.TransferMessage(did,"get_factory_param.cgi?loginuse=admin&loginpas="+encodeParam(pwd)+"&user=admin&pwd="+encodeParam(pwd),1);
					    }
    	        	    dbUtil.close();
    	        	    dbUtil.open();
					    dbUtil.updateCameraStatus(did, "2"); //修改摄像机连接状态
					    dbUtil.close();
    	        		LogTools.LogWe("请求-----------");
    	            }else if(msgParam == 6 || msgParam == 7 || msgParam == 5 || msgParam == 3){
    	            	String status = "6";
    	            	if(msgParam == 5){
    	            		status = "5";
    	            	}
    	            	dbUtil.open();
					    dbUtil.updateCameraStatus(did, status); //修改摄像机连接状态
					    dbUtil.close();
    	            }
    	            	// Status 2 starts the sensor-status query through getSensorParamHandler.
    	            	// Statuses 3, 5, 6, 7, 8, 9 and 10 stop the session. addRefreshView later
    	            	// restarts any camera whose status is neither 2 nor 5.
    	            	if(msgParam == 2){
    	            		Message msgs = new Message();
    	            		msgs.obj = did;
    	            		getSensorParamHandler.sendMessage(msgs);
    	            	}else if(msgParam == 5 || msgParam == 3 || msgParam == 6 || msgParam == 7 || msgParam == 8 || msgParam == 9 || msgParam == 10){
    	            		Log.i(TAG,"NativeCaller.StopPPPP:"+did);
    	            		NativeCaller.StopPPPP(did);
    	            	}
    	                break;
    	            case 1:
    	            	listAdapter.UpdataCameraType(did, msgParam);
    	                break;
    	            case SNAPSHOT:
    	            	Log.i("CamerGridActivity", "SNAPSHOT---------------");
    	            	listAdapter.notifyDataSetChanged();
    	            	break;
    	            default:
    	                break;
    	                
    	        }
    		};   
	};
     
	private Handler getSensorParamHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String did = (String) msg.obj;
			getSensorParam(did);
		}

	};
	
	/**
	 * Sends get_sensorstatus right away and get_status about one second later through waitHandler,
	 * so the two requests to the same camera are spaced apart. Both use the admin user and the
	 * password from the adapter bean.
	 */
	public void getSensorParam(String did) {
    	CameraParamsBean bean = listAdapter.getCameraParams(did);
        String pwd = bean.getPwd();
        
        NativeCaller.TransferMessage(did,"get_sensorstatus.cgi?loginuse=admin&loginpas="+encodeParam(pwd)+"&user=admin&pwd="+encodeParam(pwd),1);
	    new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Message msgs = new Message();
					msgs.obj = did;
					waitHandler.sendMessage(msgs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	    
	}
	
	private Handler waitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String did = (String)msg.obj;
			CameraParamsBean bean = listAdapter.getCameraParams(did);
            String pwd = bean.getPwd();
            NativeCaller.TransferMessage(did,"get_status.cgi?loginuse=admin&loginpas="+encodeParam(pwd)+"&user=admin&pwd="+encodeParam(pwd),1);
		};
	};

	private AlertDialog dialog = null;
	/**
	 * Turns the add-camera server outcome into a toast: 0 added, 1 already exists, 2 not
	 * supported, 5 silent, and anything else a failure message.
	 */
	private Handler AddCameraResult = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what == 0){
				Toast.makeText(CamerGridActivity.this, getResources().getString(R.string.add_netcamer_sucess), Toast.LENGTH_LONG).show();
			}else if(what == 1){
				Toast.makeText(CamerGridActivity.this, getResources().getString(R.string.add_netcamera_isexists), Toast.LENGTH_LONG).show();
			}else if(what == 2){
				Toast.makeText(CamerGridActivity.this, getResources().getString(R.string.add_netcamera_notsupported), Toast.LENGTH_LONG).show();
			}else if(what == 5){
				return;
			}else{
				Toast.makeText(CamerGridActivity.this, getResources().getString(R.string.add_camera_fail), Toast.LENGTH_LONG).show();
			}
		};
	};
	
	Handler haveCameraHandler  = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			fristadd.setVisibility(View.GONE);
		};
	}; 
	/**
	 * Reports the outcome of a push-settings update: 0 shows a toast and then the re-login dialog,
	 * 1 only a toast.
	 */
	private Handler TextPushHandler = new Handler(){
		public void handleMessage(Message msg) {   
			int what = msg.what;
			switch (what) {
			case 0:
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.push_fail), 3000).show();
				showExitLoginDialog();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.push_fail1), 3000).show();
				break;
			default:
				break;
			}
        }
	};
	
	/**
	 * Case 2 follows a device update the server accepted. The push-user CGI authenticates with
	 * oldPwd when the bundle carries it, otherwise with pwd. About a second later case 5 restarts
	 * the P2P session with the bundle's user and pwd.
	 */
	private Handler TextHandler = new Handler(){
		public void handleMessage(Message msg) {   
			int what = msg.what;
			switch (what) {
			case 0:
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.edit_userinfo_ok), 3000).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.edit_userinfo_false), 3000).show();
				break;
			case 2:
				final Bundle bundle  = (Bundle) msg.obj;
				if(bundle.getString("oldPwd") == null){
					NativeCaller.TransferMessage(bundle.getString("did"),"set_update_push_user.cgi?loginuse=admin&loginpas="+encodeParam(bundle.getString("pwd"))+"&user=admin&pwd="+encodeParam(bundle.getString("pwd")),1);
				}else{
					NativeCaller.TransferMessage(bundle.getString("did"),"set_update_push_user.cgi?loginuse=admin&loginpas="+encodeParam(bundle.getString("oldPwd"))+"&user=admin&pwd="+encodeParam(bundle.getString("oldPwd")),1);
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = TextHandler.obtainMessage();
						msg.obj = bundle;
						msg.what = 5;
						msg.sendToTarget();
					}
				}).start();
				
				break;
			case 5:
				final Bundle bundle1 = (Bundle) msg.obj;
				NativeCaller.StopPPPP(bundle1.getString("did"));
				NativeCaller.StartPPPP(bundle1.getString("did"), bundle1.getString("user"), bundle1.getString("pwd"), 1,MySharedPreferenceUtil.getString(context, "accountname",""));
                break;
			case 333:
				Toast.makeText(CamerGridActivity.this, getResources().getString(R.string.netoperation_timeout), Toast.LENGTH_LONG).show();
				showExitLoginDialog();
				break;
			case 4:
				Toast.makeText(CamerGridActivity.this, getResources().getString(R.string.sensor_edit_falie), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
        }
	};
	
	private boolean isFinish = false;
	/**
	 * Asks whether to log in again; OK calls ExitLoginDialog.exitLogin and Cancel only closes the
	 * dialog.
	 */
	private void showExitLoginDialog(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.exitlogin_again));
	    builder.setPositiveButton(getResources().getString(R.string.str_ok),
					new DialogInterface.OnClickListener() {
	
			            public void onClick(DialogInterface dialog, int id) {
	                        dialog.dismiss();
	                        ExitLoginDialog.exitLogin(context,CamerGridActivity.this);
                            
			            }
								});
		builder.setNegativeButton(getResources().getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {
						
					            public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
					            }
								});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
     
	/**
	 * Milliseconds within which a second Back press exits the app; used by onKeyDown.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 3000;
	private long firstime = 0;

	@Override
	protected void onResume() {
		super.onResume();
        TestinAgent.onResume(this);
        TestinAgent.setUserInfo(MySharedPreferenceUtil.getString(this, "accountname", "bu zhidao"));
        /////手机锁定/////
         boolean isLock = MySharedPreferenceUtil.getBoolean(this, "start_home", false);
        if(isLock&&MySharedPreferenceUtil.getString(this, "lock_pwd", null)!=null){
            HomeWatcher.startLockActivity(this);
        }
        upDateDataHandler.sendEmptyMessage(UpDateData.REFRESH_LIST);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
        TestinAgent.onStop(this);

	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, " onDestroy()");
		if(!isFinish){
			NativeCaller.Free();
		}
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		MediaPlayerHandler.sendEmptyMessage(2);
		
		dbCameraUID.clear();
		LocalCameraData.serviceData.clear();
		LocalCameraData.listItems.clear();
		LocalCameraData.ThirdLoginMap.clear();
		LocalCameraData.whetherNeedChange = false;
		LocalNVSData.dbnvslist.clear();
		LocalNVSData.nvslist.clear();
		SensorDoorData.sensordoorItems.clear();
        LoginData.LOGIN_SUCESS_AUTHKEY_NEW=null;
		unregisterReceiver(delreceiver);
		unregisterReceiver(alarmreceiver);
		unregisterReceiver(receiver);
        mBridgeService.unbindSetNull(TAG);
        getApplicationContext().unbindService(mConn);
		super.onDestroy();
	}
    
    /**
     * Stops any alarm sound, hides the camera's alarm badge (value -1), and opens its sensor alarm
     * log. The position is passed as a String.
     */
    public void goAlarmActivity(int position) {
		MediaPlayerHandler.sendEmptyMessage(2);
    	Map<String, Object> mapItem = listAdapter.getItemCamera(position);
		String name = (String) mapItem.get("camera_name");
		String did = (String) mapItem.get("cameraid");
	    String pwd = (String)mapItem.get("camera_pwd");
	    String pos = position + "";
        listAdapter.alrmBitmapVisible(did,-1);
        listAdapter.notifyDataSetChanged();
		Intent intentevent = new Intent(this, SensorAlrmLogActivity.class);
		intentevent.putExtra("cameraid", did);
		intentevent.putExtra("camera_name", name);
		intentevent.putExtra("camera_pwd", pwd);
		intentevent.putExtra("position", pos);
		startActivity(intentevent);
	}
    
    /**
     * Appends the low-battery notice to the sensor label. OK clears the camera's low-battery
     * marker through lowbatPictureDissmissHandler.
     */
    public void showLowbat(String info, String did){
    	String dialogInfo = info + getString(R.string.sensor_lowbat_notice);
    	showLowbatDialog(dialogInfo, did);
    }
    
	private void showLowbatDialog(final String info, final String did) {
		new AlertDialog.Builder(CamerGridActivity.this)
				.setTitle(getString(R.string.sensor_lowbat_title))
				.setMessage(info)
				.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Message msg = new Message();
						msg.obj = did;
						lowbatPictureDissmissHandler.sendMessage(msg);
					}
				}).show();
	}
	
	private Handler lowbatPictureDissmissHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			String did = (String)msg.obj;
			listAdapter.lowBatVisibles(did, -1);
			listAdapter.notifyDataSetChanged();
		};
	};
	
	/**
	 * Passes pppp_status as a String here, while goPlayActivity passes it as an int, so each
	 * receiving screen has to read the type its sender uses.
	 */
	public void goSettingActivity(int position) {
		Map<String, Object> map = listAdapter .getItemContent(position);
		String name = (String) map.get("camera_name");
		String did = (String) map.get("cameraid");
		String user = (String) map.get("camera_user");
		String pwd = (String) map.get("camera_pwd");
		int temp = (Integer) map.get("pppp_status");
		String deviceType = (String) map .get("camera_type_link");
		String source = (String) map.get("camera_source");
		String status = temp+"";
		Intent intentVid = new Intent(CamerGridActivity.this,SettingActivity.class);
        intentVid.putExtra("camera_name", name);
        intentVid.putExtra("cameraid", did);
        intentVid.putExtra("camera_pwd", pwd);
        intentVid.putExtra("camera_user", user);
        intentVid.putExtra("pppp_status", status);
        intentVid.putExtra("camera_type_link",deviceType);
        intentVid.putExtra("camera_source", source);
        startActivity(intentVid);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * "camera_type" is put twice, so the later p2pMode value replaces the 1 put first. The result
	 * for request code 2 comes back in onActivityResult.
	 */
	public void goPlayActivity(int pos,int isAlarm){
		Map<String, Object> mapItem = listAdapter.getItemContent(pos);
		LogTools.LogWe(""+"---"+mapItem.toString());
		if(null!=mapItem){
			int status = (Integer) mapItem.get("pppp_status");
			String name = (String) mapItem.get("camera_name");
			String did = (String) mapItem.get("cameraid");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			int p2pMode =(Integer) mapItem.get("camera_type");
			int type_zoom = (Integer) mapItem.get("camera_type_zoom");
			Intent in = new Intent(CamerGridActivity.this,CameraPlayActivity.class);
			in.putExtra("camera_type", 1);
			in.putExtra("stream_type", 3);
			in.putExtra("camera_name", name);
			in.putExtra("cameraid", did);
			in.putExtra("camera_user", user);
			in.putExtra("camera_pwd", pwd);
			in.putExtra("isAlarm", isAlarm);
			in.putExtra("camera_type", p2pMode);
			in.putExtra("enterFlag", "play");
			in.putExtra("type_zoom", type_zoom);
			in.putExtra("position", pos + "");
			in.putExtra("pppp_status",status);
			LogTools.logW("pos:"+pos+",///status:"+status+",did:"+did+",zoom:"+type_zoom);
			startActivityForResult(in, 2);
		}
	}
	
	private void setControlListener() {
		btnAdd.setOnClickListener(this);
		muScreen.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2){
			if(resultCode == 2){
				Bitmap btmp  = (Bitmap) data.getParcelableExtra("bmp");
				String did = data.getStringExtra("did");
				BitmapDrawable db = new BitmapDrawable(btmp);
				if(existSdcard()){
					saveBmpToSDcard(did, btmp);
				}
			}
		}
		else if(requestCode == SNAPSHOT){
			if(data.hasExtra("DID")){
				 String backDid = data.getStringExtra("DID");
				 listAdapter.delCamera(backDid);
			     NativeCaller.StopPPPP(backDid);
				 listAdapter.notifyDataSetChanged();
			}
		}
	}

	private boolean existSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	private void showSearchActivity() {
		Intent in = new Intent(this,SearchActivity.class);
		startActivity(in);
	}
	
	private void showAddActivity() {
		Intent in = new Intent(this,MainAddCaremaActivity.class);
		startActivityForResult(in, 201);
	}
    
	
	/**
	 * The width and item height are computed first, because the adapter's constructor takes them.
	 */
	private void findView() {
		 wh = getWindowManager().getDefaultDisplay().getWidth();
		 hei = getItemHeight();
		LogTools.logW("....wh:" + wh+",........hei:"+hei);
		
		rlTop = (RelativeLayout) findViewById(R.id.top_relativeLayout);
        mPullToRefreshView = (PullToRefreshViewHead) findViewById(R.id.ipcammain);
        mPullToRefreshView.setStringRes(R.string.last_update, R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label, R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_pull_label, R.string.pull_to_refresh_footer_refreshing_label);
        mPullToRefreshView.setOnHeaderToRefreshListener(this);
		listviewCamera = (ListView) findViewById(R.id.listviewCamera);
		listviewCamera.setOnItemClickListener(this);
		muScreen = (ImageButton) findViewById(R.id.ptz_vert_muscreen);
		
		btnAdd = (ImageButton) findViewById(R.id.imgAddDevice);
		tvadd = (TextView) findViewById(R.id.add);
		tvadd.setOnClickListener(this);
		fristadd = (LinearLayout) findViewById(R.id.frist_add);
        fristadd.setOnClickListener(this);
		getCameraBar = (RelativeLayout) findViewById(R.id.loading_process_dialog_progressBar);
		listAdapter = new CameraMainListViewAdapter(this, this,
				wh, hei,isZh());
		listviewCamera.setAdapter(listAdapter);
	}
	/**
	 * Matches when the locale's language code ends in "zh". For example, "zh" gives true and "en"
	 * gives false.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")){
			return true;
		}else{
			return false;
		}
	}

    /**
     * 获取item的高度
     * @return
     */
	public int getItemHeight() {


        int Totalheight = getWindowManager().getDefaultDisplay().getHeight();
        int centerHeight = dip2px(getApplicationContext(), 135);//居中间的高度，减数字的单位为dp
        return (Totalheight - centerHeight) / 2;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest whole number. For
     * example, 203 px at density 1.5 gives 135.33, then 135.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * For example, 135 dp at density 1.5 gives 202.5, and adding 0.5 gives 203 instead of the 202
     * that plain truncation would give.
     */
    public  int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }

	/**
	 * A Back press more than 3000 ms after the last recorded one shows a toast, records the time
	 * and is consumed. A second press within 3000 ms sets isFinish, frees the native layer on a
	 * thread that then finishes the activity, and also falls through to the default handling. For
	 * example, presses at 0 and 2000 ms exit; presses at 0 and 4000 ms show the toast twice.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {    

	    if (keyCode == KeyEvent.KEYCODE_BACK) {    
		        long secondtime = System.currentTimeMillis();
		        if (secondtime - firstime > MIN_CLICK_DELAY_TIME) {
		        	Toast.makeText(getApplicationContext(), getString(R.string.alert_toast), 500).show();
		            firstime = System.currentTimeMillis();
		             return true;
		        }else{
		             isFinish = true;
		             new Thread() {
		                  public void run() {
		                       LogTools.LogWe("释放开始");
		                       NativeCaller.Free();
		                       LogTools.LogWe("释放完毕");
		                       CamerGridActivity.this.finish();
		                  };
		             }.start();
		        }
		   }
	    return super.onKeyDown(keyCode, event);
	}
		
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAddDevice:
			showAddActivity();
			break;
        case R.id.imgSearchDevice:
            showSearchActivity();
            break;
        case R.id.ptz_vert_muscreen:
        	// The multi-view screen opens only when at least one camera is listed.
        	int count = listAdapter.getCount();
        	if(count == 0){
        		Toast.makeText(this, getText(R.string.main_camera_fristadd), Toast.LENGTH_LONG).show();
        		break;
        	}
            Intent in = new Intent(CamerGridActivity.this,PlayFourMyActivity.class);
            in.putExtra("enteractivity", "maintofour");
            startActivity(in);
        break;
        case R.id.add:
            showAddActivity();
            break;
        case R.id.root:
            if(dialog3.isShowing()){
                dialog3.dismiss();
            }
        break;

		}
	}
	
	private Handler updateListHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Runs only with at least one camera: it schedules the header to close after 2000 ms and
	 * restarts connections at once.
	 */
	public void onHeaderToRefresh(PullToRefreshViewHead view) {
        if(listAdapter.listItems.size()>= 1){
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.onHeaderToRefreshComplete();
                }
            }, 2000);
            addRefreshView();
        }
      }
    /**
     * Restarts the P2P session of every camera whose status is neither 2 nor 5, passing the stored
     * account name. Always returns false.
     */
    public boolean addRefreshView(){


        int count = listAdapter.getCount();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                Map<String, Object> mapItem = listAdapter.getItemContent(i);
                String did = (String) mapItem.get("cameraid");
                String user = (String) mapItem.get("camera_user");
                String pwd = (String) mapItem.get("camera_pwd");
                int status = (Integer) mapItem.get("pppp_status");
                if (status == 5){
                    continue;
                }else if(status!=2){
                    NativeCaller.StartPPPP(did, user, pwd, 1, MySharedPreferenceUtil.getString(CamerGridActivity.this, "accountname", null));

                }
            }
        }
        return false;
    }

	class CameraInfoReceiver extends BroadcastReceiver {

		private static final String MSG_SHOW_INFO = "object.ipcam.client.camerainforeceiver";
		
		/**
		 * A missing "camera_option" extra gives 0xFFFF and is ignored. Option 2 edits a camera,
		 * option 5 edits with a forced reconnect, and any other value adds a camera. In all cases
		 * the user is fixed to "admin".
		 */
		public void onReceive(Context context, Intent i) {
			int option = i.getIntExtra("camera_option", 0xffff);
			if(option == 0xFFFF){
				return;
			}
			String strDID;
			String name = i.getStringExtra("camera_name");
			String did = i.getStringExtra("cameraid");
			String user= "admin";
			String pwd = i.getStringExtra("camera_pwd");
			
			LogTools.logW("CameraInfoReceiver option" + option + ",camer_name:" + name + "did:" + did + " user:"+ user);
			if (option == 2) {
				String pushString1 = i.getStringExtra("camera_push2");
				strDID = i.getStringExtra("camera_old_id");
				boolean isPwdSuessce = i.getBooleanExtra("isPwdSuessce", false);
				final String oldPwd;
				if(isPwdSuessce){
					oldPwd = i.getStringExtra("oldpwd");
				}else {
					oldPwd = null;
				}
				// For option 2 the database row keyed by camera_old_id is updated first, and the
				// adapter only when that succeeds. The server then receives updateDevs with the
				// trailing "4"; success leads on to TextHandler case 2, anything else to case 4.
				if (UpdataCamera2db(strDID, name, did, user, pwd)) {
					if(listAdapter.UpdateCamera(strDID, name, did, user, pwd)){
						listAdapter.notifyDataSetChanged();
						LocalCameraData.updateCameraInfo(did, name, pwd);
						new Thread() {
							public void run() {
								String[] params = { "updateDevs", LoginData.LOGIN_SUCESS_AUTHKEY_NEW, name, pwd, did ,"4"};
								final String result = WebData.sendHttpMessge("updateDevs", params);
								if(null==result||result.equals("")){
									return;
								}
								JSONObject obj;
								try {
									obj = new JSONObject(result);
									int ret = obj.optInt("ret");
									int errcode = obj.optInt("errcode");
									if (ret == 0 && errcode == 0) {
										Message msg = TextHandler.obtainMessage();
										Bundle bundle = new Bundle();
										bundle.putString("did", did);
										bundle.putString("pwd", pwd);
										bundle.putString("user", user);
										if(isPwdSuessce){
											bundle.putString("oldPwd", oldPwd);
										}
										msg.obj = bundle;
										msg.what = 2;
										msg.sendToTarget();
									} else if(ret == 2){
										TextHandler.sendEmptyMessage(4);
									}else {
										TextHandler.sendEmptyMessage(4);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				}
			} else if (option == 5){
				strDID = i.getStringExtra("camera_old_id");
				// For option 5 the adapter is updated before the database, then the session is
				// restarted with the new password. The server update uses "2", and its result
				// shows TextHandler toast 0 or 1.
				if (listAdapter.UpdateCamera(strDID, name, did, "admin", pwd)) {
					UpdataCamera2db(strDID, name, did, "admin", pwd);
					LocalCameraData.updateCameraInfo(did, name, pwd);
					listAdapter.notifyDataSetChanged();
					NativeCaller.StopPPPP(did);
					NativeCaller.StartPPPP(did, "admin", pwd, 1,MySharedPreferenceUtil.getString(context, "accountname",null));
					new Thread() {
						public void run() {
							String[] params = { "updateDevs", LoginData.LOGIN_SUCESS_AUTHKEY_NEW, name, pwd, did ,"2"};
							final String result = WebData.sendHttpMessge("updateDevs", params);
							if(null==result||result.equals("")){
								return;
							}
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								int ret = obj.optInt("ret");
								int errcode = obj.optInt("errcode");
								if (ret == 0 && errcode == 0) {
									TextHandler.sendEmptyMessage(0);
								} else {
									TextHandler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			} else {
				    // Any existing session for the id is stopped first. The database insert, the
				    // new session and the server call happen only if the adapter accepts the
				    // camera. A list that reaches one camera hides the first-add prompt.
				    NativeCaller.StopPPPP(did);
                    if (listAdapter.AddCamera(name, did, "admin", pwd, "0", 2,"0")) {
                    	listAdapter.notifyDataSetChanged();
						addCamera2db(name, did, "admin", pwd, "0", "0","1","-1");
                        NativeCaller.StartPPPP(did, "admin", pwd, 1,MySharedPreferenceUtil.getString(context, "accountname",null));

                        LocalCameraData.AddCamera(name, did, "admin", pwd, "0","0");
                        tags.add(did);
                        int count = listAdapter.getCount();
                        LogTools.logW("本地添加成功!"+count);
                        if(count == 1){
                        	haveCameraHandler.sendEmptyMessage(0);
                        }
                        new Thread(){
                            public void run() {
                                String[] params = {"addDevs",LoginData.LOGIN_SUCESS_AUTHKEY_NEW,did,name,"admin",pwd, "0"};
                                String result = WebData.sendHttpMessge("addDevs", params);
                                if (null == result||result.equals("")) {
                                	AddCameraResult.sendEmptyMessage(3);
                                    return;
                                }
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(result);
                                    int ret = obj.optInt("ret");
                                    int errcode = obj.optInt("errcode");
                                    // Server replies map to AddCameraResult: ret 0 with errcode 0,
                                    // or ret 2 with errcode 19, send 0; ret 2 with errcode 3 sends
                                    // 1; any ret other than 0 or 2 sends 3. ret 2 with any other
                                    // errcode sends nothing.
                                    if(ret == 0&&errcode==0){
                                    	AddCameraResult.sendEmptyMessage(0);
                                    }else if(ret==2){
                                    	if(errcode == 19){
                                    		AddCameraResult.sendEmptyMessage(0);
                                    	}else if(errcode == 3){
                                    		AddCameraResult.sendEmptyMessage(1);
                                    	}else if(errcode==3){
                                    		AddCameraResult.sendEmptyMessage(3);
                                    	}
                                    }else{
                                    	AddCameraResult.sendEmptyMessage(3);
                                    	//添加失败
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }	
				}
			}
	}

	/**
	 * Returns whether the database update succeeded. The database is opened and closed around the
	 * single call.
	 */
	private boolean UpdataCamera2db(String strOldDID, String name,
			String did, String user, String pwd) {
		boolean bRes = false;
		dbUtil.open();
		if(dbUtil.updateCamera(strOldDID, name, did,
				user, pwd))
					bRes = true;
		dbUtil.close();
		return bRes;
	}
	
	/**
	 * Reads the new password from the dialog's field. It updates the adapter and LocalCameraData,
	 * but not the database, and restarts the session with the new credentials.
	 */
	class DialogOnclick implements View.OnClickListener{
		String did ;
		String name ;
		String user ;
		Dialog log ;
		public DialogOnclick(String did,String name,String user,Dialog log) {
			this.did = did;
			this.name = name;
			this.user = user;
			this.log = log;
		}
		public void onClick(View v) {
			EditText et_pwd = (EditText) log.findViewById(R.id.et_edit_pwd);
			String pwd = et_pwd.getText().toString().trim();
			if(listAdapter.UpdateCamera(did, name, did, user, pwd)){
				LogTools.logW("dialog did:" + did + " user:"+ user);
				listAdapter.notifyDataSetChanged();
				LocalCameraData.updateCameraInfo(did, name, pwd);
				NativeCaller.StopPPPP(did);
				NativeCaller.StartPPPP(did, user, pwd, 1,MySharedPreferenceUtil.getString(context, "accountname",null));
				new Thread() {
					public void run() {
					}
				}.start();
			}
		}
		
	}
	
	/**
	 * Inserts a camera row, opening and closing the database around the call. The last argument to
	 * createCamera is always 0 here.
	 */
	private void addCamera2db(String name, String did, String user, String pwd,
			String linktype, String push1, String push2, String doorPush) {
		
		dbUtil.open();
		dbUtil.createCamera(name, did, user,
				pwd, linktype, push1, push2, doorPush, 0);
		dbUtil.close();
	}

	/**
	 * Runs on a worker thread with a 3-second connect timeout. A reply without a ver element sends
	 * NO_CAMERA and stops. A higher server version posts what 1 to getHandler. A non-numeric
	 * version part throws NumberFormatException, which is caught, so no dialog appears.
	 */
	public void checkUpdate() {
		try {
			LogTools.LogWe(Thread.currentThread().getId()+",update");
			URL url = new URL(ContentCommon.uriUpdate);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setRequestMethod("GET");
			http.setConnectTimeout(3 * 1000);
			LogTools.logW("update:"+http.getResponseCode());
			if (http.getResponseCode() == 200) {
				InputStream is = http.getInputStream();
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					// 禁止 DOCTYPE，防止外部实体
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				DocumentBuilder builder;
				builder = factory.newDocumentBuilder();
				org.w3c.dom.Document document = builder.parse(is);
				Element em = (Element) document
						.getElementsByTagName("Eye4").item(0);// 取出eye4节点
				try {
					ver = em.getElementsByTagName("ver").item(0).getFirstChild()
							.getNodeValue();
				} catch (NullPointerException e) {
					upDateDataHandler.sendEmptyMessage(UpDateData.NO_CAMERA);
					Log.e("info", "ex:" + e.toString());
					return;
				}
				downloadurl = em.getElementsByTagName("downloadurl").item(0)
						.getFirstChild().getNodeValue();
				// the first number that differs orders the two versions; a missing number counts as 0
				String[] vs = ver.trim().split("\\."), hs = getVersionName().split("\\.");
				int v = 0, h = 0;
				for (int i = 0; v == h && i < Math.max(vs.length, hs.length); i++) {
					v = i < vs.length ? Integer.parseInt(vs[i].trim()) : 0;
					h = i < hs.length ? Integer.parseInt(hs[i].trim()) : 0;
				}
				LogTools.LogWe("h:"+h);
				if (v > h) {
					Message msg = new Message();
					msg.what = 1;
					getHandler.sendMessage(msg);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			new Exception("2131296613..............");
		}
	}
	
	/**
	 * what 1 shows the current and new versions. Choosing update prepares a spinner dialog and
	 * starts downLoad, but only while external storage is mounted.
	 */
	private Handler getHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				AlertDialog.Builder dialog = new AlertDialog.Builder(CamerGridActivity.this);
				dialog.setTitle(getResources().getText(R.string.update_result));
				dialog.setMessage(getResources().getText(R.string.updateversion));
				dialog.setPositiveButton(
						getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case 1:
				AlertDialog.Builder adb = new AlertDialog.Builder(CamerGridActivity.this);
				adb.setTitle(getResources().getText(R.string.update_result));
				adb.setMessage(getResources().getText(R.string.updates)+ getVersionName()+","+getText(R.string.updatess)+ver);
				adb.setPositiveButton(getResources().getText(
						R.string.str_update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
								int which) {
								if (isSDCardValid()) {
									try {
										progressDialog = new ProgressDialog(
												CamerGridActivity.this);
										progressDialog
												.setTitle(getResources()
														.getText(
																R.string.downloading));
										progressDialog
												.setMessage(getResources()
														.getText(
																R.string.downwait));
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										downLoad(downloadurl);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
				adb.setNegativeButton(
						getResources().getText(R.string.str_noupdate), null);
				adb.create().show();
				break;
			}
			
		};
	};
	
	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * The dialog is shown on the main thread before the worker starts. The worker writes the
	 * package to update.apk in the external storage root through a 1 MiB buffer, with send(0) at
	 * the start and send(1) after each chunk. down() then hands over to the installer. When there
	 * is neither a positive length nor a stream, send(3) only logs.
	 */
	private void downLoad(final String url) {
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = http.execute(get);
					HttpEntity entity = response.getEntity();
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					if (fileLength > 0 || is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory().getPath(),
								UPDATE_SAVENAME);
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buf = new byte[1024*1024];
						int count = 0;
						downloadPercent = 0;
						send(0);
						while (true) {
							int length = is.read(buf);
							if(length == -1){
								break;
							}
						
							fos.write(buf, 0, length);
							count += length;
							// an unknown length (-1) or none gives no share; a long one would overflow an int
							downloadPercent = fileLength > 0 ? (int) (count * 100L / fileLength) : 0;
							send(1);
						} 
						fos.flush();
						if (fos != null) {
							fos.close();
						}
						LogTools.LogWe("--------------------下载完毕");
						down();
					}else{
						send(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	/**
	 * Written by the download thread and read by downhandler on the main thread.
	 */
	private int fileLength,downloadPercent;

	/**
	 * Posted to the main thread, because it touches the dialog and starts an activity.
	 */
	void down() {
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(CamerGridActivity.this, getResources().getText(R.string.downloadinstall), Toast.LENGTH_LONG).show();
				update();
			}
		});
	}
	
	/** 更新 */
	void update() {
		LogTools.LogWe("--------------------下载完之后安装");
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), UPDATE_SAVENAME);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * what 0 sets the dialog maximum in whole MiB; for example, 5,000,000 bytes gives 4. what 1
	 * shows the current percentage. 2 dismisses the dialog and 3 only logs.
	 */
	Handler downhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressDialog.setMax(fileLength / 1024 / 1024);
					break;
				case 1:
					progressDialog.setMessage(""+getResources().getText(R.string.alreadydown)
									+ downloadPercent + "%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();
					Log.d("CamerGridActivity", "下载完成");
				break;
				case 3:
					Log.d("CamerGridActivity", "下载失败");
				break;
				}
			}
			super.handleMessage(msg);
		};
	};
	
	private void send(int i) {
		Message msg = new Message();
		msg.what = i;
		downhandler.sendMessage(msg);
	}
	/**
	 * Returns null when the package lookup fails.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	private static final String ARM_SET_STATUS = "armsetstatus";
	private static final String ALARM_STATUS = "alarmstatus";
	
	/**
	 * Only armsetstatus is used. A missing key gives "-1" from spitValue, and so isArming -1; a
	 * non-numeric value throws NumberFormatException. The bundle key "did" matches STR_DID, which
	 * SensorStatusHandler reads.
	 */
	public void setSensorStatus(String did,String resultPbuf){
		String armsetstatus = spitValue(resultPbuf,ARM_SET_STATUS+"=");
		String alarmstatus = spitValue(resultPbuf, ALARM_STATUS+"=");
		String codestatus = spitValue(resultPbuf, "codestatus"+"=");
		int isArming = Integer.valueOf(armsetstatus);
		LogTools.logW("获取布撤防状态:"+isArming);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("did", did);
		b.putInt("isArming", isArming);
		msg.setData(b);
		SensorStatusHandler.sendMessage(msg);
	}

	/**
	 * Splits on ';', strips a leading "var " and returns what follows the first '=' of the first
	 * piece starting with tag. For example, "var armsetstatus=1;var alarmstatus=0;" with
	 * "armsetstatus=" gives "1". A tag not found gives "-1".
	 */
	private String spitValue(String name,String tag) {
		String[] strs = name.split(";");
		for (int i = 0; i < strs.length; i++) {
			String str1 = strs[i].trim();
			if (str1.startsWith("var ")) {
				str1 = str1.substring(4, str1.length());
			}
			if (str1.startsWith(tag)) {
				return str1.substring(str1.indexOf("=") + 1);
			}
		}
		return "-1";// 未找到该字段
	}
	
	/**
	 * Returns the single character after the last '=', with any '"' removed when str has a quote
	 * past its first character. For example, "a=5;" gives "5".
	 */
	public  String ScanfString(String str) {
		// 解析字符串 --------------------------------------------------------
			String newstr = str.substring(str.lastIndexOf('=') + 1,str.lastIndexOf("=") + 2);
			if (str.indexOf("\"") > 0) {
				newstr = newstr.replace("\"", "");
			}
		return newstr;
	}
	
	/**
	 * <pre>
	 * 设防布防
	 * position:摄像机在列表中的位置
	 * status:0 或 1，-1 不处理
	 *</pre>
	 */
	public void setAlarm(int position,int status) {
		LogTools.logW("布撤防:"+status);
		if(status == -1){
			return;
		}
		MediaPlayerHandler.sendEmptyMessage(2);
		Map<String, Object> mapItem = listAdapter.getItemCamera(position);
		String did = (String) mapItem.get("cameraid");
	    String pwd = (String) mapItem.get("camera_pwd");
	    if(status == 0){
	    	NativeCaller.TransferMessage(did, "set_sensorstatus.cgi?cmd=0&loginuse=admin&loginpas="+encodeParam(pwd)+"&user=admin&pwd="+encodeParam(pwd), 1);
	    }else if(status == 1){
	    	NativeCaller.TransferMessage(did, "set_sensorstatus.cgi?cmd=1&loginuse=admin&loginpas="+encodeParam(pwd)+"&user=admin&pwd="+encodeParam(pwd), 1);
	    }
	}
	
	/**
	 * Applies an arming state to the adapter on the main thread and redraws the list.
	 */
	private Handler SensorStatusHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			String did = b.getString(STR_DID);
			int isArming = b.getInt("isArming");
			listAdapter.UpdataSensorStatus(did, isArming);
			listAdapter.notifyDataSetChanged();
		};
	};
	
	/**
	 * Action 5 maps to armed 1, action 6 to 0, and anything else to -1. A looping alarm sound that
	 * is playing is stopped and released.
	 */
	public void changeCameraSensorStatus(String did,int sensoraction) {
		LogTools.logW("布撤防状态改变:" + sensoraction);
		int isArming = -1;
		if (sensoraction == 5) {
			isArming = 1;
		} else if (sensoraction == 6) {
			isArming = 0;
		}
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("did", did);
		b.putInt("isArming", isArming);
		msg.setData(b);
		SensorStatusHandler.sendMessage(msg);
		
		if(sensorMediaPlayer != null && sensorMediaPlayer.isPlaying()){
			sensorMediaPlayer.stop();
			sensorMediaPlayer.release();
			sensorMediaPlayer = null;
		}
	}
	
	/**
	 * Shows the camera's alarm badge (value 0) and starts the alarm sound through what 1.
	 */
	public void changeCameraAlrmStatus(String did,Context c) {
		Message msg = new Message();
		msg.obj = did;
		AlrmStatusHandler.sendMessage(msg);
		MediaPlayerHandler.sendEmptyMessage(1);
	}
	
	private Handler AlrmStatusHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			String did = (String)msg.obj;
			listAdapter.alrmBitmapVisible(did,0);
			listAdapter.notifyDataSetChanged();
		}
	};   
	
	MediaPlayer sensorMediaPlayer = null;
	public Handler MediaPlayerHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			
			int what = msg.what;
			sensorAlarmSound(what);
		}
	};
	
	/**
	 * id 1 creates and starts a looping player only when none exists, so repeated alarms don't
	 * stack several sounds. id 2 stops the current player and drops the reference, so the next
	 * alarm creates a new one.
	 */
	public void sensorAlarmSound(int id){
		int sensorSoundId = id;
		if(sensorSoundId == 1 && sensorMediaPlayer == null){
			sensorMediaPlayer = MediaPlayer.create(this, R.raw.sensor_alarm);
			sensorMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			sensorMediaPlayer.setLooping(true);
			sensorMediaPlayer.start();
		}
		try{
			if(sensorSoundId == 2 && sensorMediaPlayer != null){
				sensorMediaPlayer.stop();
				sensorMediaPlayer.prepareAsync();
				sensorMediaPlayer = null;
			}
		}catch(Exception e){}
	}
	
	/**
	 * Turns the sensor type into a text label: 1, 2, 3, 4, 7, 10 and 11 have labels, and any other
	 * type leaves null. For example, name "Hall" with type 2 gives "Hall_" plus the infrared
	 * label, and an unlisted type gives "Hall_null".
	 */
	public void changetCameraLowbatStatus(String did,String name,int headcmd,
			int selfcmd, int linkpreset, int sensortype, int sensoraction,
			int channel, int sensorid1, int sensorid2, int sensorid3) {
		String sensortypes = null;
		if(sensortype == 1){
			sensortypes = getString(R.string.sensor_type_door);
		}else if(sensortype == 2){
			sensortypes = getString(R.string.sensor_type_infrared);
		}else if(sensortype == 3){
			sensortypes = getString(R.string.sensor_type_smoke);
		}else if(sensortype == 4){
			sensortypes = getString(R.string.sensor_type_gas);
		}else if(sensortype == 7){
			sensortypes = getString(R.string.sensor_type_remote);
		}else if(sensortype == 10){
			sensortypes = getString(R.string.sensor_type_camera);
		}else if(sensortype == 11){
			sensortypes = getString(R.string.sensor_type_curtain);
		}
		
		String lowname = name+"_"+sensortypes;
		LogTools.logW("低电返回"+lowname);
		changetCameraLowbat(did, lowname);
	}
	
	public void changetCameraLowbat(String did,String lowname) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("did", did);
		b.putString("name", lowname);
		msg.setData(b);
		LowBatStatusHandler.sendMessage(msg);
	}
	
	/**
	 * did is not used: any playing alarm sound is stopped.
	 */
	public void stopAlarm(String did) {
		MediaPlayerHandler.sendEmptyMessage(2);
	}

	/**
	 * Registers this activity for door-bell image data, then requests a snapshot through
	 * alramHandler. getDoorBellData unregisters it again, so each request handles one image.
	 */
	public void getDoorbellPicture(String did) {
		BridgeService.setDoorBell(this);
		Message msg = new Message();
		msg.obj = did;
		alramHandler.sendMessage(msg);
	}
	
	private Handler LowBatStatusHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			String did = b.getString("did");
			String name = b.getString("name");
			listAdapter.lowBatVisible(did,name);
			listAdapter.notifyDataSetChanged();
		}
	};   
	
	private Handler alramHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String did = (String) msg.obj;
			getCameraPwd(did);
		}
	};
	
	/**
	 * Scans every (id, password) row and sends the snapshot CGI for each row whose id matches.
	 */
	private void getCameraPwd(String did) {
		dbUtil.open();
		Cursor cursor = dbUtil.getPwdCamera();
		if (null != cursor) {
			while (cursor.moveToNext()) {
				String strDID = cursor.getString(0);
				String pwd = cursor.getString(1);
				if (did.equals(strDID)) {
					Log.e(TAG,"抓图did:"+did);
					NativeCaller.TransferMessage(did,"snapshot.cgi?&res=0&loginuser=admin&loginpas="+encodeParam(pwd)+"&user=admin&pwd="+encodeParam(pwd),1);
				}
			}
		}
		cursor.close();
		dbUtil.close();
	}
	
	/**
	 * Stores the link type in LocalCameraData, the adapter and the database. Link type 1 also
	 * requests the camera's sensor list.
	 */
	private Handler DeviceTypeHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			String did = b.getString("did");
			String type = b.getString("type_link");
			String type_zoom = b.getString("type_zoom");
			int devicetype = Integer.valueOf(type);
			int devicetype_zoom = Integer.valueOf(type_zoom);
			LocalCameraData.upDateCameraDeviceTypeLink(did, type);
			listAdapter.UpdataCameraDeviceType(did, type, devicetype_zoom);
			LogTools.logW("cameraType:"+devicetype+",zoom:"+type_zoom);
			dbUtil.open();
			dbUtil.updateCameraLink(did, type);
			dbUtil.close();
			if(devicetype == 1){
		    	CameraParamsBean bean = listAdapter.getCameraParams(did);
		        String pwd = bean.getPwd();	
				String cgi = "get_sensorlist.cgi?loginuse=admin&loginpas="+encodeParam(pwd)+"&user=admin&pwd="+encodeParam(pwd);
				NativeCaller.TransferMessage(did,cgi,1);
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	private void takePicture(final Bitmap bmp,final String did) {
		new Thread(){
			public void run() {
				savePicToSDcard(bmp, did);
			};
		}.start();
	}
	
	/**
	 * synchronized, so saves on this activity run one at a time. The file name has the date down
	 * to the minute plus the id, so two images from one camera in the same minute share a name. On
	 * success the path is stored in the database and the viewer opens with a time to the second.
	 */
	private synchronized void savePicToSDcard(Bitmap bmp,String did) {
		String strDate = getStrDate();
		LogTools.logW("门铃抓图takepicture did:"+did);
		FileOutputStream fos = null;
		
		try {
			File dir = new File(Environment.getExternalStorageDirectory(),
					"eye4/sensorDoor_pic");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, strDate+"_"+did+ ".jpg");
			fos=new FileOutputStream(file);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				//数据库保存拍照图片地址
				dbUtil.open();
				dbUtil.createSensorPic(did, file.getAbsolutePath(), DatabaseUtil.TYPE_PICTURE, strDate);
				dbUtil.close();
				//弹出新的界面
				Intent it = new Intent(this,ShowDoorBellPicture.class);
				it.putExtra("time", getDoorTakePictureTime());
				it.putExtra("path", file.getAbsolutePath());//图片地址
				startActivity(it);
			}
		} catch (Exception e) {
			Log.d("CamerGridActivity", "exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				if(fos!=null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getDoorTakePictureTime() {
		Date d = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(d);
	}
	
	private String getStrDate() {
		Date d = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
		return f.format(d);
	}
	
	@Override
	public void getDoorBellData(String did,byte[] data, int len) {
		BridgeService.setDoorBellToNull();
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, len);
		if (bmp == null) {
			Log.e(TAG, "报警抓图失败!");
        } else {
        	takePicture(bmp,did);
		}
		
	}

	/**
	 * spitValue never returns null, so getIsH264 always runs; a missing sys_ver reaches it as
	 * "-1". Bit 16 of upnp_status gives type14, bit 15 type15, and bit 23 the zoom flag. For
	 * example, 65536 gives link type "1", and 32768 gives "2". Integer.MAX_VALUE forces type14 to
	 * 0. A value of "0" sends link "0" with zoom "1".
	 */
	public void CallBackGetStatus(String did, String resultPbuf, int cmd) {
		if (cmd == 24577) {
			CameraParamsBean bean = listAdapter.getCameraParams(did);
			bean.getPwd();
			String cameraType = spitValue(resultPbuf, "upnp_status=");
			String cameraSysver = spitValue(resultPbuf, "sys_ver=");
			if (cameraSysver != null) {
				getIsH264(did, cameraSysver);
			}
			if (cameraType.length() != 0 && cameraType != null) {
				if (!cameraType.equals("0") && cameraType != "0") {
					int intType = Integer.parseInt(cameraType);
					int type14 = (intType >> 16) & 1;
					int type15 = (intType >> 15) & 1;
					if (intType == Integer.MAX_VALUE) {
						type14 = 0;
					}
					LogTools.logW("14:" + type14 + ",15:" + type15);
					if (type14 == 1 || type15 == 1) {
						BridgeService.setSensorListInterface(this);
					}
					int type_zoom = (intType >> 23) & 1;
					String type = type14 + "";
					if (type14 == 0 && type15 == 1) {
						LogTools.logW("红外报警机器");
						type = "2";
					}
					if (cameraType.equals("0")) {
						type_zoom = 1;
					}
					LogTools.logW("类型:" + type + ",typeir:" + type_zoom);
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("did", did);
					b.putString("type_link", type);
					b.putString("type_zoom", type_zoom + "");
					msg.setData(b);
					DeviceTypeHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("did", did);
					b.putString("type_link", "0");
					b.putString("type_zoom", "1");
					msg.setData(b);
					DeviceTypeHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Sets the id's check flag to 1 with updataCheck first. With the pigeon-push key, one
	 * character after it is read, for example "1"; it is stored as push1, the camera's alarm
	 * server is set, and updateDevs is sent with push2 from the database. Success leads, after 800
	 * ms, to changePushHandler; ret 2 shows a toast; anything else shows a toast and the re-login
	 * dialog.
	 */
	public void CallBackGetCameraPam(String did, String resultPbuf, int cmd) {
		LogTools.LogWe("CallBackGetCameraPam------------------:删除此uid的未检测信息:" + did);
		dbUtil.open();
		dbUtil.updataCheck(did, 1);
		dbUtil.close();
		if (resultPbuf.contains("support_pigeon_push=")) {
			int start = resultPbuf.indexOf("support_pigeon_push=") + "support_pigeon_push=".length();
			String pushV = resultPbuf.substring(start, start + 1);
			dbUtil.open();
			dbUtil.updateCameraPush1(did, pushV);
			final String push2 = dbUtil.fetchAllCamerasPush(did);
			dbUtil.close();
			CameraParamsBean bean = listAdapter.getCameraParams(did);
			final String name = bean.getName();
			final String pwd = bean.getPwd();
			NativeCaller.TransferMessage(did, "set_factory_param.cgi?alarm_server=" + ContentCommon.MemberAdd
					+ "&loginuse=admin&loginpas=" + encodeParam(pwd) + "&user=admin&pwd=" + encodeParam(pwd), 1);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String[] params = { "updateDevs", LoginData.LOGIN_SUCESS_AUTHKEY_NEW, name, pwd, did, push2 };
					String result = WebData.sendHttpMessge("updateDevs", params);
					if (null == result || result.equals("")) {
						return;
					}
					try {
						JSONObject obj = new JSONObject(result);
						int ret = obj.optInt("ret");
						int errcode = obj.optInt("errcode");
						if (ret == 0 && errcode == 0) {
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Bundle bundle = new Bundle();
							bundle.putString("did", did);
							bundle.putString("pwd", pwd);
							Message msg = changePushHandler.obtainMessage();
							msg.what = 1;
							msg.obj = bundle;
							msg.sendToTarget();
						} else if (ret == 2) {
							TextPushHandler.sendEmptyMessage(1);
						} else {
							TextPushHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			dbUtil.open();
			dbUtil.updateCameraPush1(did, "0");
			dbUtil.close();
		}
		dbUtil.open();
		// The door-bell push column becomes "1" or "0" for those exact values, and "-1" when the
		// key is absent. Any other value after the key leaves the column unchanged.
		if (resultPbuf.contains("support_doorbell_push=1")) {
			dbUtil.updateCameraDoorPush(did, "1");
			LogTools.logW("门铃推送打开");
		} else if (resultPbuf.contains("support_doorbell_push=0")) {
			dbUtil.updateCameraDoorPush(did, "0");
			LogTools.logW("门铃推送关闭");
		} else if (!resultPbuf.contains("support_doorbell_push")) {
			dbUtil.updateCameraDoorPush(did, "-1");
			LogTools.logW("门铃推送不存在");
		}
		dbUtil.close();
	}

	/**
	 * Saves a per-id type under "<id>_cameratype". With four dot-separated parts, a second part of
	 * 1..9 with a third part of 0..40 or 128 gives 0; with a third part of 64 or 192 it gives 64;
	 * any other third part gives 0. A second part of 100 gives 64, and any other second part gives
	 * 65. A string without four parts also gives 65.
	 */
	private void getIsH264(String did, String sysver) {
		String[] temp = sysver.split("\\.");
		int nCameraType = 0;
		if (temp.length == 4) {
			int n = Integer.parseInt(temp[1]);
			if (n <= 9 && n >= 1) {
				int m = Integer.parseInt(temp[2]);
				if ((m <= 40 && m >= 0) || m == 128) {
					nCameraType = 0;
				} else if (m == 64 || m == 192) {
					nCameraType = 64;
				}
			} else if (n == 100) {
				nCameraType = 64;
			} else {
				nCameraType = 65;
			}
		} else {
			nCameraType = 65;
		}
		LogTools.logW("...camrat type:" + nCameraType);
		MySharedPreferenceUtil.savePackName(this, did + "_cameratype", nCameraType + "");
	}

	/**
	 * Returns 1 for Wi-Fi and 3 for a mobile network whose extra info is "cmnet". Any other mobile
	 * network gives 2, and no active network or another type gives -1.
	 */
	public int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());
				if (networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
					netType = 3;
				} else {
					netType = 2;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = 1;
			}
		}
		return netType;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Log.i(TAG, "onItemClick:" + position);
	}

	@Override
	public void CallBackMessage(String did, String resultPbuf, int cmd, int sensorid1, int sensorid2, int sensorid3,
			int sensortype, int sensorstatus, int presetid, int id) {
		if ((sensorid1 != 0 || sensorid2 != 0 || sensorid3 != 0)
				&& (sensorid1 != 255 || sensorid2 != 255 || sensorid3 != 255)) {
			dbUtil.open();
			dbUtil.saveSensor(did, id, sensortype, resultPbuf);
			dbUtil.close();
			if (sensortype != 1) {
				LogTools.logW("不是门磁 无需处理");
			} else {
				String sensordoorTag = "" + sensorid1 + sensorid2 + sensorid3;
				LogTools.logW("门磁都不为空，有有效的ID" + sensordoorTag);
				int doorstatus = -1;
				if (sensorstatus == 10 || sensorstatus == 0) {
					doorstatus = 1;
				} else if (sensorstatus == 12 || sensorstatus == 1) {
					doorstatus = 0;
				}
				DoorBean door = new DoorBean();
				door.setName(resultPbuf);
				door.setSensoridTag(sensordoorTag);
				door.setStatus(doorstatus);
				SensorDoorData.AddSensor(did, door);
				upDateDataHandler.sendEmptyMessage(UpDateData.REFRESH_LIST);
			}
		}
	}

	/**
	 * Action 10 or 1 gives 1, and 12 gives 0. Action 2 is ignored, and any other action stores -1
	 * for the door with the tag built from the joined ids.
	 */
	public void CallBackDoorStatusMessage(String did, String name, int headcmd, int selfcmd, int linkpreset,
			int sensortype, int sensoraction, int channel, int sensorid1, int sensorid2, int sensorid3) {
		LogTools.LogWe("门的开关状态:" + did + ",sensoraction:" + sensoraction);
		int doorStatus = -1;
		if (sensoraction == 10 || sensoraction == 1) {
			doorStatus = 1;
		} else if (sensoraction == 12) {
			doorStatus = 0;
		} else if (sensoraction == 2) {
			return;
		}
		String sensortag = "" + sensorid1 + sensorid2 + sensorid3;
		SensorDoorData.ChangeDoorOpenCloseStatus(did, sensortag, doorStatus);
		upDateDataHandler.sendEmptyMessage(UpDateData.REFRESH_LIST);
	}
	
	/**
	 * Sends the push-user CGI after the server accepted the push change in CallBackGetCameraPam.
	 */
	Handler changePushHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = (Bundle) msg.obj;
				final String did = bundle.getString("did");
				final String pwd = bundle.getString("pwd");
				NativeCaller.TransferMessage(bundle.getString("did"),"set_update_push_user.cgi?loginuse=admin&loginpas="+encodeParam(bundle.getString("pwd"))+"&user=admin&pwd="+encodeParam(bundle.getString("pwd")),1);
				break;
			default:
				break;
			}
		};
	};
	
	private static final String CAMERA_PUSH1 = "camera_push1";
	private static final String CAMERA_PUSH2 = "camera_push2";
	
	/**
	 * Stops a deleted camera's session on the main thread, about a second after MyDelBroadReciver.
	 */
	Handler stopPPPPHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String backDid = (String) msg.obj;
				NativeCaller.StopPPPP(backDid);
				break;
			default:
				break;
			}
		}
	};
    
    @Override
    public void nvsCameraListback(String did,String camName,int camNum,String camDid,String camUser,String camPwd,int bEnd) {
    	LogTools.LogWe("nvsCameraListback did:"+did+",camdid:"+camDid+",bEnd:"+bEnd);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("nvsid", did);
		b.putString("cameraid", camDid);
		b.putString("camera_name", camName);
		b.putString("camera_pwd", camPwd);
		b.putInt("isEnd", bEnd);
		msg.setData(b);
		msg.what = UpDateData.NVS_CAMERA_LIST;
		upDateDataHandler.sendMessage(msg);
	}
    
	/**
	 * Applies the results of ComparativeData and other threads on the main thread. DATA_CHANGE
	 * rewrites only the name and password of the row; the push values in its bundle are read but
	 * not written. DATA_NETWORK_ADD inserts the row with push2 "1" and starts the session on a
	 * worker thread. DATA_NETWORK_DEL stops the session and removes the camera from the adapter,
	 * LocalCameraData and the database.
	 */
	private Handler upDateDataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case UpDateData.REFRESH_FINISH:
				 getCameraBar.setVisibility(View.GONE);
		     		btnAdd.setVisibility(View.VISIBLE);
				break;
			case UpDateData.REFRESH_LIST:
				listAdapter.notifyDataSetChanged();
			     break;
			case UpDateData.DATA_ACCOUNT_ERROR:
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.login_faile_wrongpwd), 5000).show();
				break;
			case UpDateData.DATA_CHANGE:
				Bundle b = msg.getData();
				String name = b.getString("camera_name");
				String did = b.getString("cameraid");
				String pwd = b.getString("camera_pwd");
				String push = b.getString("camera_push1");
				String push1 = b.getString("camera_push2");
				String door_push = b.getString("door_push");
				dbUtil.open();
				dbUtil.updateCamera(did, name, did, "admin", pwd);
				dbUtil.close();
				break;
			case UpDateData.DATA_NETWORK_ADD:
				Bundle newdata = msg.getData();
				final String newname = newdata.getString("camera_name");
				final String newdid = newdata.getString("cameraid");
				final String newpwd = newdata.getString("camera_pwd");
				final String newpush1 = newdata.getString(CAMERA_PUSH1);
				newdata.getString(CAMERA_PUSH2);
				final String doorPush1 = newdata.getString("door_push");
				new Thread() {
					public void run() {
						dbUtil.open();
						dbUtil.createCamera(newname, newdid, "admin",
								newpwd, "0", newpush1, "1", doorPush1, 0);
						dbUtil.close();
						NativeCaller.StartPPPP(newdid, "admin", newpwd, 1,MySharedPreferenceUtil.getString(context, "accountname", null));
					}
				}.start();
				// 刷新
				listAdapter.notifyDataSetChanged();
				break;
			case UpDateData.DATA_NETWORK_DEL:
				String deleteDid = (String) msg.obj;
				NativeCaller.StopPPPP(deleteDid);
				listAdapter.delCamera(deleteDid);
				LocalCameraData.delCamera(deleteDid);
				dbUtil.open();
				dbUtil.deleteCameraFromDb(deleteDid);
				dbUtil.close();
				// 刷新
				listAdapter.notifyDataSetChanged();
				break;
			case UpDateData.NO_CAMERA:
				getCameraBar.setVisibility(View.GONE);
	     		btnAdd.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Joins the lines without line breaks, so multi-line text comes back as one line. Returns null
	 * if reading fails.
	 */
	public String readStream(InputStream inputStream) {
		String value = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			value = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void ToastMake(int r) {
		Toast.makeText(this, getResources().getString(r), Toast.LENGTH_LONG).show();
	}

	/**
	 * Stores the push switch in the "startPush" preference file, whose reader defaults to true
	 * when nothing is stored.
	 */
	private void setPushOpen(boolean is) {
		SharedPreferences sp = getSharedPreferences("startPush", 0);
		sp.edit().putBoolean("open", is).commit();
	}

	private boolean getPushStatus() {
		return getSharedPreferences("startPush", 0).getBoolean("open", true);
	}

	private boolean isFristCallBackSensor = false;
	
}
