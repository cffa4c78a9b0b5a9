package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The settings pop-up of CamerGridActivity (field dialog3). Nothing in the app constructs it.
 */
public class MainSettingDialog extends Dialog {

	public MainSettingDialog(Context context) {
		super(context);
	}
}
