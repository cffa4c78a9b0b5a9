/*
 * Lets the user type a camera ID by hand and forwards it to AddCameraInfoActivity. The confirm
 * button requires exactly 15 characters after trimming. It upper-cases ASCII letters with
 * changeUID, sends the result as "did" with the name "IPCAM", and closes. Both back controls and
 * the hardware back key return to CaptureActivityPortrait.
 */
package vstc.QWCJS.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import vstc.vscam.catcherror.MyApplication;

public class AddCameraByHand extends GlobalActivity implements OnClickListener{

	private EditText et_uid;
	private Button next;
	private TextView tv_back;
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera_hand);
		MyApplication.getInstance().addActivity(this);
		findview();
	}
	
	private void findview()
	{
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		next = (Button)findViewById(R.id.add_uid);
		next.setOnClickListener(this);
		et_uid = (EditText)findViewById(R.id.uid);
	}
	
	private void goBack()
	{
		// Opens the scanner screen explicitly instead of relying on the back stack, then finishes
		// so this screen is not left beneath it.
		Intent it = new Intent(this,CaptureActivityPortrait.class);
		startActivity(it);
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		finish();
	}
	
	/**将传入的字符串转换为大写*/
	public  String changeUID(String did)
	{
		// Maps every character through toUpper, so only 'a'..'z' change; digits and other symbols
		// pass through and the length stays the same.
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < did.length(); i++){
			sb.append(toUpper(did.charAt(i)));
		}
		return sb.toString();
	}
	
	public static char toUpper(char ch) {
	    // Lower and upper case ASCII letters are 32 apart, so 'b' (98) becomes 'B' (66); anything
	    // outside 'a'..'z', including non-ASCII letters, is returned as is.
	    if(ch > 'z' || ch < 'a') { 
	    	return ch; 
	    }
	        return (char) (ch-32);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back:
				goBack();
				break;
			case R.id.tv_back:
				goBack();
				break;
			case R.id.add_uid:
				Intent it = new Intent(this,AddCameraInfoActivity.class);
				String uid = et_uid.getText().toString().trim();
				// The length is checked on the trimmed text before upper-casing; since changeUID
				// keeps the length, exactly 15 characters reach the next screen.
				if(uid.length()!=15){
					Toast.makeText(getApplicationContext(), getString(R.string.input_camera_id_length), Toast.LENGTH_SHORT).show();
				}else{
					it.putExtra("name", "IPCAM");
					it.putExtra("did", changeUID(uid));
					startActivity(it);
					finish();
				}
				break;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
