package vstc.QWCJS.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import vstc.vscam.catcherror.MyApplication;

/**
 * The QR-code scan screen: zxing reads the camera ID from the picture of the camera's QR code,
 * and AddCameraInfoActivity adds that camera (extras name and did, as AddCameraByHand passes a
 * typed ID). "Enter the ID by hand" leads to AddCameraByHand, whose back returns here. The phone's
 * camera is a device: in its place this screen is handed the picture as an image file that the
 * user names.
 */
public class CaptureActivityPortrait extends GlobalActivity implements OnClickListener {

	private EditText et_picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_portrait);
		MyApplication.getInstance().addActivity(this);
		et_picture = (EditText) findViewById(R.id.capture_picture);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.capture_scan).setOnClickListener(this);
		findViewById(R.id.capture_hand).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		case R.id.capture_scan:
			String did = decode(et_picture.getText().toString().trim());
			if (did == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.capture_no_code), Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent(this, AddCameraInfoActivity.class);
				it.putExtra("name", "IPCAM");
				it.putExtra("did", did);
				startActivity(it);
				finish();
			}
			break;
		case R.id.capture_hand:
			startActivity(new Intent(this, AddCameraByHand.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		}
	}

	/** The text of the QR code in the picture file, or null when there is no picture or no code. */
	private String decode(String path) {
		Bitmap bmp;
		try {
			FileInputStream in = new FileInputStream(path);
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		bmp.recycle();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, DecodeFormatManager.QR_CODE_FORMATS);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, pixels))), hints).getText().trim();
		} catch (NotFoundException e) {
			return null;
		}
	}

	/** Back to the add-camera menu. */
	private void goBack() {
		startActivity(new Intent(this, MainAddCaremaActivity.class));
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
