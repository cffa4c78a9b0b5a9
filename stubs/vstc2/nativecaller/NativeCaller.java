// Stand-in for the vendor's native P2P camera library (JNI), which cannot be had. It holds the static
// calls the app makes; the library answers through BridgeService's callbacks. No camera is reached
// yet: the calls do nothing, and those whose result the app reads report failure.
package vstc2.nativecaller;

import android.content.Context;

public class NativeCaller {

	public static void PPPPInitial(String initString) {
	}

	public static void PPPPInitialOther(String initString) {
	}

	/** The object whose callbacks report status, parameters, frames and search results. */
	public static void PPPPSetCallbackContext(Context context) {
	}

	public static void Free() {
	}

	public static void StartSearch() {
	}

	public static void StopSearch() {
	}

	public static void StartPPPP(String did, String user, String pwd, int p2pType, String accountName) {
	}

	public static void StopPPPP(String did) {
	}

	/** 0 when the camera's P2P server answers; -1: no camera can be reached. */
	public static int PPPPCameraStatus(String did, int type) {
		return -1;
	}

	/** 0 when the stream starts; -1: no camera can be reached. */
	public static int StartPPPPLivestream(String did, int streamid, int substreamid) {
		return -1;
	}

	public static void StopPPPPLivestream(String did) {
	}

	public static void PPPPGetSystemParams(String did, int paramType) {
	}

	public static void PPPPGetSDCardRecordFileList(String did, int startTime, int endTime) {
	}

	public static void TransferMessage(String did, String cgi, int type) {
	}

	public static void PPPPPTZControl(String did, int command) {
	}

	public static void PPPPCameraControl(String did, int param, int value) {
	}

	public static void RecordLocal(String did, int start) {
	}

	public static void PPPPStartAudio(String did) {
	}

	public static void PPPPStopAudio(String did) {
	}

	public static void PPPPStartTalk(String did) {
	}

	public static void PPPPStopTalk(String did) {
	}

	public static void PPPPTalkAudioData(String did, byte[] data, int len) {
	}

	public static void UpgradeFirmware(String did, String server, String file, int type) {
	}
}
