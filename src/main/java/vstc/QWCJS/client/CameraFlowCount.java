/*
 * Shows four stored data-use totals, current and monthly for mobile and Wi-Fi, each read from
 * SharedFlowData and formatted by ChangeSize; the back icon and the back text both close the
 * screen.
 */
package vstc.QWCJS.client;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import object.p2pipcam.data.SharedFlowData;

import vstc.vscam.catcherror.MyApplication;

public class CameraFlowCount extends GlobalActivity {

	private ImageView back;
	private TextView current_3g;
	private TextView current_wifi;
	private TextView month_3g;
	private TextView month_wifi;
	private float g3current = 0;
	private float wificurrent = 0;
	private float g3month = 0;
	private float wifimonth = 0;
	private Context con;
	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_flow_count_layout);
		MyApplication.getInstance().addActivity(this);
		con = getApplicationContext();
		findview();
		// Runs after findview, because getData writes into the text views that findview looks up.
		getData();
	}

	private void getData() {

		g3current = SharedFlowData.getSharedPreference3gFlowData(con);
		current_3g.setText(ChangeSize(g3current));
		wificurrent = SharedFlowData.getSharedPreferencewifiFlowData(con);
		current_wifi.setText(ChangeSize(wificurrent));
		g3month = SharedFlowData.getSharedPreference3gMonthFlowData(con);
		month_3g.setText(ChangeSize(g3month));
		wifimonth = SharedFlowData.getSharedPreferencewifiMonthFlowData(con);
		month_wifi.setText(ChangeSize(wifimonth));

	}

	/**
	 * Takes the value as megabytes: 500 gives 500.00MB, 2048 gives 2048 / 1024 = 2.00GB, and above
	 * 1048576 it divides twice and appends T. Exactly 1024 or 1048576 matches neither test and
	 * falls through to MB.
	 */
	private String ChangeSize(float tr) {

		if (tr > 1024 && tr < 1048576) {
			return FloatToString(tr / 1024) + "GB";

		} else if (tr > 1048576) {
			return FloatToString((tr / 1024) / 1024) + "T";
		}
		return FloatToString(tr) + "MB";
	}

	//保留两位小数
	private String FloatToString(float data) {
		// At least one integer digit and exactly two decimals, so 0.5 prints as 0.50.
		DecimalFormat dec = new DecimalFormat("##0.00");
		return dec.format(data);
	}

	private void findview() {
		current_wifi = (TextView) findViewById(R.id.current_wifi);
		current_3g = (TextView) findViewById(R.id.current_3g);
		month_wifi = (TextView) findViewById(R.id.month_wifi);
		month_3g = (TextView) findViewById(R.id.month_3g);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_back=(TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}
