package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import vstc.QWCJS.client.R;

/**
 * A spinner shown while a request to the account server runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.LoadingDialog);
		dialog.setContentView(new ProgressBar(context));
		return dialog;
	}
}
