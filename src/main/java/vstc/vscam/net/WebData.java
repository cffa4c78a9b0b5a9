package vstc.vscam.net;

/**
 * Client of the account server (ContentCommon.ConnectionURLNew). Finished by the Accounts issue;
 * until then the server is never reached: sendHttpMessge returns null and no data is fetched.
 */
public class WebData {

	/** Sends api with its positional params; the reply text, or null when the server cannot be reached. */
	public static String sendHttpMessge(String api, String[] params) {
		return null;
	}

	/** Fills LocalCameraData.serviceData with the account's cameras; true when it has any. */
	public static boolean getWebServiceDataByVstarcamAccount() {
		return false;
	}
}
