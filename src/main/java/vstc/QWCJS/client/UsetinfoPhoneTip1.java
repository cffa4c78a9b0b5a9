/*
 * Intro screen for binding either a phone number or an email address, chosen by the "type" intent
 * extra. getDataFrom reads that extra and the serialized user info. For "mail" it swaps the title,
 * tip, button text and image to the email versions; otherwise the layout's own content stays. The
 * bind button opens the phone binding screen with the user info when type is "phone", and the
 * email binding screen without extras for any other value, then finishes.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import object.p2pipcam.utils.UserInfo;

/**
 * 
* 绑定邮箱或者手机
 */
public class UsetinfoPhoneTip1 extends Activity implements
		android.view.View.OnClickListener {

	private Button btnBound;
	private ImageView ivBack,ivTipImage;
	private UserInfo userinfo = null;
	private TextView tvTitle,tvTip;
	private String type;
	private RelativeLayout back_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userset_phone_tip1);
			
		btnBound = (Button) findViewById(R.id.btn_userinfo_boundphonenumber);
		ivBack = (ImageView) findViewById(R.id.back_phonebound);
		ivTipImage = (ImageView) findViewById(R.id.imageView2);
		tvTitle = (TextView) findViewById(R.id.tv_userphonebound_item);
		tvTip =(TextView) findViewById(R.id.ttv_user_oauth_time);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		
		back_layout.setOnClickListener(this);
		btnBound.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
		// Runs after the view lookups because it writes into btnBound, tvTitle, tvTip and
		// ivTipImage.
		getDataFrom();
	}

private void getDataFrom(){
	Intent intent = getIntent();
	userinfo = (UserInfo) intent.getSerializableExtra("userinfo");
	type = intent.getStringExtra("type");
		if(type.equals("mail")){
			btnBound.setText(getResources().getString(R.string.userset_bound_mail));
			tvTitle.setText(getResources().getString(R.string.userset_bound_mail));
			tvTip.setText(getResources().getString(R.string.userset_tip_mail));
			ivTipImage.setImageResource(R.drawable.userinfo_mail_mode);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_userinfo_boundphonenumber:
			
			// Only "phone" leads to the phone screen, and the user info is passed on only in that
			// branch.
			if(type.equals("phone")){
			Intent intent = new Intent(this,UserSettingPhoneStep2.class);
			intent.putExtra("userinfo", userinfo);
			startActivity(intent);
			}else{
				Intent intent = new Intent(this, UserInfoEmailBoundActivity.class);
				startActivity(intent);
			}
			// Finishing here means that pressing back on the next screen skips this intro.
			this.finish();
			
			break;

		case R.id.back_phonebound:
			this.finish();
			break;
			
		case R.id.back_layout:
			this.finish();
			break;
		}

	}
		
	
}
