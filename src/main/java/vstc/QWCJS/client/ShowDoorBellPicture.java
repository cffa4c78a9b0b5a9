/*
 * Shows the time text and the picture decoded from the file named by the extras;
 * BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the image empty.
 * The decoding runs on the main thread in onCreate.
 */
package vstc.QWCJS.client;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/** Shows the picture taken when a door bell rang (extras path: the picture's file, time: when). */
public class ShowDoorBellPicture extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_doorbell_picture);
		((TextView) findViewById(R.id.doorbell_time)).setText(getIntent().getStringExtra("time"));
		((ImageView) findViewById(R.id.doorbell_picture)).setImageBitmap(
				BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered, so any click here closes the screen.
		finish();
	}
}
