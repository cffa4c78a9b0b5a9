package object.p2pipcam.data;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import object.p2pipcam.bean.NVSdevice;
import object.p2pipcam.utils.MySharedPreferenceUtil;
import vstc2.nativecaller.NativeCaller;

/** The NVS (network video server) devices of the account: dbnvslist as stored, nvslist as found. */
public class LocalNVSData {

	public static List<NVSdevice> dbnvslist = new ArrayList<NVSdevice>();
	public static List<NVSdevice> nvslist = new ArrayList<NVSdevice>();

	/** Starts a P2P session for each stored NVS device. */
	public static void startPPPPConnetion(Context context) {
		String account = MySharedPreferenceUtil.getString(context, "accountname", null);
		for (NVSdevice device : new ArrayList<NVSdevice>(dbnvslist)) {
			NativeCaller.StartPPPP(device.getUid(), device.getUser(), device.getPwd(), 1, account);
		}
	}
}
