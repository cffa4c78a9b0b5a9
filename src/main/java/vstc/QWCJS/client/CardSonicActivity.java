/*
 * Shows a gallery of cameras passed in through the launching intent and lets the user bind the
 * selected one by broadcasting its details to object.ipcam.client.camerainforeceiver, then
 * finishing with result 20. Selecting a gallery item changes the current DID, address and port.
 * The password dialog stores the entered password in pwdItems and runs a checkLine task on a
 * five-thread pool. That task queries the camera over HTTP, records a type in the static backItems
 * through setPPPPMsgNotifyData, then posts to autoBindHandler, whose setBindUid reads the type
 * back with getType. bindCameraAt instead decides from the camera_type held in listObj itself.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import object.p2pipcam.customComponent.MyGallery;
import object.p2pipcam.data.LocalCameraData;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import vstc.vscam.thumb.SonicAdapter;

public class CardSonicActivity extends  Activity implements AdapterView.OnItemSelectedListener{

	private MyGallery mGallery;
	private List<Map<String, Object>> listObj;
	private SonicAdapter mThumbAdapter ;
	private FrameLayout mFrameLayout;
	private int caremeNum;
	private LinearLayout mImageIndex;
	/**
	 * DID of the gallery's current item; the password dialog checks and binds against it, and
	 * autoBindHandler compares incoming results with it.
	 */
	private String strDID=null;
	/**
	 * Static flag, set true in onCreate and false in finish(); the handlers test it so they skip
	 * toasts and adapter refreshes once the screen is leaving.
	 */
	public static   boolean isFinish = false;
	private Dialog mCaramaPwdDialog;
	private String ip;
	private int port;
	private String pwd="888888";
	private String camerauser="admin";
	/**
	 * Starts at the sentinel 0XFFFF and is set to 1 on the first bind, so 1 is the only value ever
	 * sent as camera_option.
	 */
	private int option = 0XFFFF;
	/**
	 * One map per DID with keys cameraid and camera_pwd, holding passwords typed into the dialog
	 * so bindCameraAt can reuse them.
	 */
	private List<Map<String, Object>> pwdItems = new ArrayList<Map<String,Object>>();
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Static so the static getType can read it; onCreate makes it a synchronized list because
	 * checkLine workers add to it while the main thread reads it.
	 */
	public static List<Map<String, Object>> backItems;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the check pool so no queued checkLine task starts after the activity is gone.
		executorService.shutdownNow();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.addcaremathumb);
        isFinish = true;
		Intent intent  = new Intent();
        intent.setClass(CardSonicActivity.this,BridgeService.class);
        // Each map is read for cameraid, camera_addr, camera_port (Integer) and camera_type
        // (Integer).
        listObj       = (List<Map<String, Object>>)getIntent().getSerializableExtra("listobj");
		int background = getIntent().getIntExtra("background", 0);
		backItems=Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        mFrameLayout  =(FrameLayout)findViewById(R.id.card_fl);
        // A missing extra defaults to 0, which picks add_net_bg; any other value picks
        // add_sonic_bg.
        if(background==0)
        {
        	mFrameLayout.setBackgroundResource(R.drawable.add_net_bg);
        }else
        	mFrameLayout.setBackgroundResource(R.drawable.add_sonic_bg);
        caremeNum = listObj.size();
        // Seeds the current camera from the first entry so the dialog has a target before any
        // selection callback; with an empty list strDID stays null.
        if(caremeNum>0)
        {
        	strDID =(String)listObj.get(0).get("cameraid");
        	port =(Integer)listObj.get(0).get("camera_port");
        	ip =(String)listObj.get(0).get("camera_addr");
        	Log.e("vst", "tpe"+(int)(Integer)listObj.get(0).get("camera_type"));
        }
        mCaramaPwdDialog=  new CaramaPwdDialog(this, R.style.MyDialog);
        mGallery      = (MyGallery)findViewById(R.id.thumb_gallery);
		mThumbAdapter = new SonicAdapter(CardSonicActivity.this,CardSonicActivity.this,listObj);
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
        mGallery.setAdapter(mThumbAdapter);
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOnCreateContextMenuListener(this);//上下文菜单
        mImageIndex = (LinearLayout) findViewById(R.id.index_container);
        mImageIndex.removeAllViews();
		// One index dot per camera, with only the first marked selected to match the gallery's
		// starting item; onItemSelected keeps them in step afterwards.
		for (int i = 0; i < caremeNum; i++) {
			ImageView index = new ImageView(CardSonicActivity.this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			index.setLayoutParams(lp);
			index.setPadding(8, 8, 8, 8);
			index.setImageResource(R.drawable.shelf_circle_selector);
			if (i == 0) {
				index.setSelected(true);
			} else {
				index.setSelected(false);
			}
			mImageIndex.addView(index);
		}
	}

    public void finish(){
    	// backItems is static, so it is cleared here so results from this session are not seen by
    	// getType later.
    	isFinish=false;
    	if(backItems!=null)
    		backItems.clear();
    	super.finish();
    }
    /**
     * Called from checkLine worker threads; synchronized so the update-or-add pair runs as one
     * step. Only status 0 with a type other than 0 or 1 is recorded. An existing DID entry is
     * updated in place, so checking DID A twice with types 8 then 2 leaves one map for A with type
     * 2.
     */
    public synchronized void setPPPPMsgNotifyData(String did,String ip, int port, int status, int type) {
		Log.e("vst", "setPPPPMsgNotifyData***"+did+"***"+strDID+"***"+status+"***"+type);
        if(type != 0 && type != 1)
        {
        	if(status == 0 )
        	{
        		boolean listed = updateCameraType(did,type);
        		if(!listed)
        		{
        			Map<String, Object> map = new HashMap<String, Object>();
        			map.put("camera_type", type);
        			map.put("cameraid", did);
        			backItems.add(map);
        		}
        	}
        }
    }

	public synchronized void bindCameraAt(int pos)
	{
	    // The type comes from listObj, not from the backItems results; -1 only schedules the "no
	    // camera" toast five seconds later.
	    int type = (Integer)listObj.get(pos).get("camera_type");
	    Log.e("vst","type"+type);  
	    if(type==-1)
	    	timeHandler.sendEmptyMessageDelayed(0,5000);
		else if(type == 2)
		{
			Intent  in = new Intent();
		    in.setAction("object.ipcam.client.camerainforeceiver");
		    in.setPackage(getPackageName());
		    if(option == 0XFFFF)
			       option = 1;
		    in.putExtra("camera_option",option);
		    String name = "IPcam";
		    boolean status;
		    // Picks the first net_carema+n with n from 1 to 99 for which getCameraSameName returns
		    // false; if numbers 1 and 2 are taken the name ends in 3, and if all 99 are taken it
		    // stays "IPcam".
		    for(int n=1;n<100;n++)
		    {
		    	status = LocalCameraData.getCameraSameName(this.getString(R.string.net_carema)+n);
		    	if(!status){
		    		name = this.getString(R.string.net_carema)+n;
		    		break;
		    	}
		    }
	        in.putExtra("camera_name", name);
	        in.putExtra("cameraid", (String)listObj.get(pos).get("cameraid"));
    		in.putExtra("camera_user", camerauser);
    		// Empty when the user never entered a password for this DID, in which case the fixed
    		// default is sent.
    		String pwd = getCameraPwd((String)listObj.get(pos).get("cameraid"));
    		if(pwd.equals(""))
    		   in.putExtra("camera_pwd", "888888");
    		else
    			in.putExtra("camera_pwd", pwd);
     	    sendBroadcast(in);
     	    // Result 20 tells the caller a camera was handed off; finish() then clears backItems.
     	    setResult(20);
     	    finish();
		}else if(type == 8)
		{
	        // The dialog checks strDID, the gallery's current item, not necessarily the camera at
	        // pos.
	        if(mCaramaPwdDialog!=null)
	      	  if(!mCaramaPwdDialog.isShowing())
	      	       mCaramaPwdDialog.show();
		}else
		if(type == 3)
		{
			Toast.makeText(CardSonicActivity.this, getResources().getText(
                    R.string.pppp_status_connect_failed), Toast.LENGTH_LONG).show();
		}else
		if(type == 9)
		{
			// no message for this status
		}else
		if(type == 10)
		{
			Toast.makeText(CardSonicActivity.this, getResources().getText(
                    R.string.pppp_status_wrongpwd), Toast.LENGTH_LONG).show();
		}else
		if(type == 5)
		{
			Toast.makeText(CardSonicActivity.this, getResources().getText(
                    R.string.pppp_status_invalid_id), Toast.LENGTH_LONG).show();
		}else
		if(type == 7)
		{
			Toast.makeText(CardSonicActivity.this, getResources().getText(
                    R.string.pppp_status_connect_timeout), Toast.LENGTH_LONG).show();
		}else
		if(type == 6)
		{
			Toast.makeText(CardSonicActivity.this, getResources().getText(
                    R.string.device_not_on_line), Toast.LENGTH_LONG).show();
		}
	}
	
    /** 注册新的摄像机*/
    private   void setBindUid(String did, String m_pwd)
    {
    	// Runs on the main thread via autoBindHandler after checkLine has recorded its result; -1
    	// means no entry, which happens when the HTTP check got a non-200 reply or threw.
    	int type = getType(did);
    	Log.e("vst", "bind type"+type);
							if(type == -1)
								Toast.makeText(CardSonicActivity.this, getResources().getText(
			                            R.string.no_conntect_carema), Toast.LENGTH_LONG).show();
							else{
								if(type == 2)
								{
	
								Intent  in = new Intent();
								    in.setAction("object.ipcam.client.camerainforeceiver");
								    in.setPackage(getPackageName());
								    if(option == 0XFFFF)
								       option = 1;
								    in.putExtra("camera_option",option);
								    String name = "IPcam";
								    boolean status;
								    for(int n=1;n<100;n++)
								    {
								    	status = LocalCameraData.getCameraSameName(this.getString(R.string.net_carema)+n);
								    	if(!status){
								    		name = this.getString(R.string.net_carema)+n;
								    		break;
								    	}
								    }
							        in.putExtra("camera_name", name);
							        in.putExtra("cameraid", did);
			        				in.putExtra("camera_user", camerauser);
			        				// Sends the password that was just checked rather than looking
			        				// it up in pwdItems.
			        				in.putExtra("camera_pwd", m_pwd);
								    sendBroadcast(in);
								    setResult(20);
								    finish();
								}else if(type == 8)
								{
							           if(mCaramaPwdDialog!=null)
							               if(!mCaramaPwdDialog.isShowing())
							                   mCaramaPwdDialog.show();
								}else
							if(type == 3)
							{
								Toast.makeText(CardSonicActivity.this, getResources().getText(
			                            R.string.pppp_status_connect_failed), Toast.LENGTH_LONG).show();
							}else
							if(type == 9)
							{
							           // Type 9 reopens the dialog here so the user can enter the
							           // password again.
							           if(mCaramaPwdDialog!=null)
							               if(!mCaramaPwdDialog.isShowing())
							                   mCaramaPwdDialog.show();
							}else
							if(type == 10)
								Toast.makeText(CardSonicActivity.this, getResources().getText(
			                            R.string.pppp_status_wrongpwd), Toast.LENGTH_LONG).show();
							else
							if(type == 5)
							{
								Toast.makeText(CardSonicActivity.this, getResources().getText(
			                            R.string.pppp_status_connect_timeout), Toast.LENGTH_LONG).show();
							}else
							if(type == 7)
							{
								Toast.makeText(CardSonicActivity.this, getResources().getText(
			                            R.string.pppp_status_connect_timeout), Toast.LENGTH_LONG).show();
							}else
							if(type == 6)
							{
								Toast.makeText(CardSonicActivity.this, getResources().getText(
			                            R.string.device_not_on_line), Toast.LENGTH_LONG).show();
							}
							}
		}
   /**
    * Password prompt for the current camera; one instance is created in onCreate and reused across
    * shows.
    */
   public class CaramaPwdDialog extends Dialog{
		
    	private Button okButton;
    	private EditText pwdText;
    	
		public CaramaPwdDialog(Context context, int theme) {
			super(context, theme);
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Dialog runs onCreate on the first show, so the views exist only from then on.
			setContentView(R.layout.sonic_carema_pwd);
			
			pwdText=(EditText)findViewById(R.id.editWifiPwd);
			okButton=(Button)findViewById(R.id.pwd_button);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A blank or whitespace-only password shows a toast and leaves the dialog
					// open.
					if(pwdText.getText().toString().trim().length() == 0)
						Toast.makeText(getApplicationContext(), getString(R.string.pwd_no_empty), Toast.LENGTH_SHORT).show();
					else{
						// Replaces the stored password for this DID, or adds a new entry when none
						// exists.
						boolean status = updateCameraPwd(strDID, pwdText.getText().toString().trim());
						if(!status)
						{
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("cameraid", strDID);
							map.put("camera_pwd", pwdText.getText().toString().trim());
							pwdItems.add(map);
						}
						// bind once the camera check has reported
						Message msg = new Message();				
					    // what 0 is the only case autoBindHandler handles; the bundle carries the
					    // DID and trimmed password for setBindUid.
					    Bundle bundle = new Bundle();
					    bundle.putString("did", strDID);
					    bundle.putString("pwd",pwdText.getText().toString().trim());
					    msg.setData(bundle);
					    msg.what=0;
						// The HTTP check does network I/O, so it runs on the pool; the task itself
						// posts msg when finished.
						executorService.execute(new checkLine(strDID,ip,port,pwdText.getText().toString(),msg));
					    // Dismissed at once; setBindUid shows it again when the result is type 8
					    // or 9.
					    if(mCaramaPwdDialog!=null)
					      mCaramaPwdDialog.dismiss();
				 	} 
				}
			});
		}
    }
   /**
    * Created along with the activity on the main thread, so handleMessage runs there and may show
    * toasts and the dialog.
    */
   private Handler autoBindHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 0:
					Log.e("vst", "autoBindHandler0"+strDID+msg.obj);
					// Drops stale results: if the user checked camera A and then scrolled to B
					// before the reply arrived, strDID is B, the message says A, and nothing is
					// bound.
					if(!isFinishing() && strDID.equals(msg.getData().getString("did")))
					{
						String did = msg.getData().getString("did");
						String pwd = msg.getData().getString("pwd");
					    setBindUid(did,pwd);
					}
						
					break;
			}
		}
	}; 
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Updates the target used by the password dialog and the checkLine address.
		strDID = (String)listObj.get(position).get("cameraid");
	    ip   = (String)listObj.get(position).get("camera_addr");
	    port = (Integer)listObj.get(position).get("camera_port");
		
		int cnt = mImageIndex.getChildCount();
		for (int i = 0; i < cnt; i++) {
			mImageIndex.getChildAt(i).setSelected(i == position);
		}
	}
		
    public void onNothingSelected(AdapterView<?> parent) {
    }
	
    /**
     * Linear scan of backItems; returns true when the DID was found and its type overwritten,
     * false so the caller adds a new entry.
     */
    private boolean updateCameraType(String did,int type){
		
		int size = backItems.size();
		Map<String, Object> mapItem ;
		String strDID;
		for(int i=0;i<size;i++){
			mapItem = backItems.get(i);
			strDID = (String)mapItem.get("cameraid");
			if(did.equals(strDID)){
				mapItem.put("camera_type", type);
				return true;
			}
		}
		return false;
   }
    
   /**
    * Returns the recorded type for did, or -1 when no check has stored one.
    */
   public static int getType(String did){
		
		int size = backItems.size();
		Map<String, Object> mapItem ;
		String strDID;
		for(int i=0;i<size;i++){
			mapItem = backItems.get(i);
			strDID = (String)mapItem.get("cameraid");
			if(did.equals(strDID)){
				return (Integer)mapItem.get("camera_type");
			}
		}
		return -1;
	}
	
   /**
    * Returns true after replacing an existing DID's password; false tells the dialog to append a
    * new map.
    */
   private boolean updateCameraPwd(String did,String m_pwd)
   {
	   int size = pwdItems.size();
	   Map<String, Object> mapItem ;
	   String strDID;
	   for(int i=0;i<size;i++){
			mapItem = pwdItems.get(i);
			strDID = (String)mapItem.get("cameraid");
			if(did.equals(strDID)){
				mapItem.remove("camera_pwd");
				mapItem.put("camera_pwd", m_pwd);
				return true;
			}
	   }
	   return false;
   }
   
   /**
    * Returns "" when no password was stored for did; bindCameraAt treats that as "use the
    * default".
    */
   private String  getCameraPwd(String did)
	{
			
		  int size = pwdItems.size();
		  Map<String, Object> mapItem ;
		  String strDID;
		  for(int i=0;i<size;i++){
				mapItem = pwdItems.get(i);
				strDID = (String)mapItem.get("cameraid");
				if(did.equals(strDID)){
					return (String)mapItem.get("camera_pwd");
				}
		  }
		  return "";
	}
   
   /**
    * Refreshes the gallery thumbnails on any message, but only while the activity is active.
    */
   private Handler updateListHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(isFinish){
				if(mThumbAdapter!=null)
				    mThumbAdapter.notifyDataSetChanged();
			}
		}
   };
   
   /**
    * Delayed "no camera" notice scheduled by bindCameraAt; suppressed if finish() ran during the
    * five-second wait.
    */
   private Handler timeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(isFinish)
				    Toast.makeText(CardSonicActivity.this, getResources().getText(R.string.no_conntect_carema), Toast.LENGTH_LONG).show();
			    break;
			}
		
		}
   };
   /**
    * Checks a camera's password over HTTP, records the outcome for setBindUid and then sends the
    * prepared bind message.
    */
   class checkLine implements Runnable{
	   
	   private String did;
	   private int    port;
	   private String ip;
	   private String pwd;
	   private Message bind;
	   
	   public checkLine(String m_did,String m_ip,int m_port,String m_pwd,Message m_bind)
	   {
		   did = m_did;
		   ip   = m_ip;
		   port = m_port;
		   pwd  = m_pwd;
		   bind = m_bind;
	   }
	   
	   @Override
	   public void run() {
		    try
	        {
    	    // The password is URL-encoded as UTF-8 so characters such as & or spaces do not break
    	    // the query string.
    	    HttpGet httpGet=new HttpGet("http://"+ip+":"+port+"/get_camera_params.cgi/?user=admin&pwd="+URLEncoder.encode(pwd, "UTF-8"));
            HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse httpResponse = httpclient.execute(httpGet);
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	        {
	        	// A 200 reply whose body contains "Auth Failed" records type 8; any other 200 body
	        	// records type 2.
	        	if(EntityUtils.toString(httpResponse.getEntity()).contains("Auth Failed"))
	               setPPPPMsgNotifyData(did,ip,port,0,8);
	        	else
	        	 setPPPPMsgNotifyData(did,ip,port,0,2);
	        	Log.e("vst","200");
	        	 }else{
	        		 // A non-200 reply records nothing, so getType later returns -1.
	        		 Log.e("vst","400");
	        	 }   
	       }catch (Exception e)
	        {
	        	Log.e("vst","404");
	        }
		    // Placed after the try/catch so the bind message goes out whether the request
		    // succeeded or threw an Exception, and after setPPPPMsgNotifyData so the recorded type
		    // is already visible to getType.
		    autoBindHandler.sendMessage(bind);
       }
   }
}
