// Stand-in for the vendor's native P2P camera library (JNI) and the cameras behind it, which cannot be
// had. The cameras are the rows of a table on this machine (CameraTable: stubs/cameras.json or
// -Dcameras=FILE). Each call is answered from a worker thread, as the library's own threads would,
// through the public callback methods of the object given to PPPPSetCallbackContext (BridgeService),
// called by name as the native side does; every answer is computed from the table and the call.
// P2P status (PPPPMsgNotify type 0): 0 connecting, then 2 online, 5 invalid id, 6 camera offline or
// 8 wrong user or password. Live streams, PTZ, image controls, sound and talk: LiveCamera. The SD card's
// recordings and their playback: SdCard. Calls the
// app makes that no job needs yet do nothing.
package vstc2.nativecaller;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import android.content.Context;

public class NativeCaller {

	/** The library's thread: answers go out one after another, in the order of the calls. */
	private static final ExecutorService library = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "p2p-library");
			t.setDaemon(true);
			return t;
		}
	});
	private static Object callbacks;

	public static void PPPPInitial(String initString) {
	}

	public static void PPPPInitialOther(String initString) {
	}

	/** The object whose callbacks report status, parameters, frames and search results. */
	public static void PPPPSetCallbackContext(Context context) {
		callbacks = context;
	}

	/** Ends every session. */
	public static void Free() {
		CameraTable.get().disconnectAll();
	}

	/** Reports each camera of the table that is on this LAN. */
	public static void StartSearch() {
		post(new Runnable() {
			public void run() {
				for (JSONObject c : CameraTable.get().onLan()) {
					callback("SearchResult", 0, c.optString("mac"), c.optString("name"), c.optString("id"),
							c.optString("ip"), CameraWeb.serve(c));
				}
			}
		});
	}

	public static void StopSearch() {
	}

	/** How long a connection takes, as on a network: screens that start one before they listen still hear it. */
	private static final long CONNECT_TIME = 500;

	/** Connects to the camera: status connecting, then the outcome; online, the camera sends a snapshot. */
	public static void StartPPPP(final String did, final String user, final String pwd, int p2pType, String accountName) {
		post(new Runnable() {
			public void run() {
				callback("PPPPMsgNotify", did, 0, CameraTable.CONNECTING);
				try {
					Thread.sleep(CONNECT_TIME);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				callback("PPPPMsgNotify", did, 0, CameraTable.get().connect(did, user, pwd));
				JSONObject online = CameraTable.get().online(did);
				if (online != null) {
					byte[] jpeg = CameraWeb.snapshot(online);
					callback("CallBack_Snapshot", did, jpeg, jpeg.length);
				}
			}
		});
	}

	public static void StopPPPP(String did) {
		CameraTable.get().disconnect(did);
	}

	/** 0 when the camera's P2P server answers (a known camera that is switched on), else -1. */
	public static int PPPPCameraStatus(String did, int type) {
		return CameraTable.get().reachable(did) ? 0 : -1;
	}

	/** 0 when the stream starts; -1: no camera can be reached. */
	public static int StartPPPPLivestream(String did, int streamid, int substreamid) {
		return LiveCamera.start(did);
	}

	public static void StopPPPPLivestream(String did) {
		LiveCamera.stop(did);
	}

	/** Type 13: the camera's status (versions, alarm and SD card) through CallBack_CameraStatusParams. */
	public static void PPPPGetSystemParams(final String did, final int paramType) {
		if (LiveCamera.systemParams(did, paramType)) return;
		post(new Runnable() {
			public void run() {
				CameraTable table = CameraTable.get();
				JSONObject c = table.online(did);
				if (c == null || Settings.params(table, c, did, paramType) || paramType != 13) return;
				JSONObject s = table.params(c, "status");
				callback("CallBack_CameraStatusParams", did, s.optString("sys_ver"), s.optString("alias"),
						s.optString("deviceid"), s.optString("app_version"), s.optString("oem_id"),
						s.optInt("alarm_status"), s.optInt("sdcard_status"), s.optInt("sdcard_totalsize"),
						s.optInt("sdcard_remainsize"));
			}
		});
	}

	/** The recordings on the camera's SD card (SdCard), through CallBack_RecordFileSearchResult. */
	public static void PPPPGetSDCardRecordFileList(String did, int startTime, int endTime) {
		SdCard.list(did, startTime, endTime);
	}

	/** Plays a recording of the camera's SD card through CallBack_PlaybackVideoData (SdCard). */
	public static void PPPPStartPlayBack(String did, String filename) {
		SdCard.play(did, filename);
	}

	public static void PPPPStopPlayBack(String did) {
		SdCard.stop(did);
	}

	/** A CGI request over the session; a reply comes back through CallBackTransferMessage (the sensor hub's: Sensors). */
	public static void TransferMessage(final String did, final String cgi, int type) {
		post(new Runnable() {
			public void run() {
				if (Sensors.transfer(did, cgi)) return;
				String reply = CameraTable.get().cgi(did, cgi);
				Integer cmd = CameraTable.CGI_CMD.get(cgi.split("\\?")[0]);
				if (reply != null && cmd != null) {
					callback("CallBackTransferMessage", did, reply, cmd, 0, 0, 0, 0, 0, 0, 0);
				}
			}
		});
	}

	public static void PPPPPTZControl(String did, int command) {
		LiveCamera.ptz(did, command);
	}

	public static void PPPPCameraControl(String did, int param, int value) {
		LiveCamera.control(did, param, value);
	}

	public static void RecordLocal(String did, int start) {
		LiveCamera.record(did, start == 1);
	}

	public static void PPPPStartAudio(String did) {
		LiveCamera.listen(did, true);
	}

	public static void PPPPStopAudio(String did) {
		LiveCamera.listen(did, false);
	}

	public static void PPPPStartTalk(String did) {
		LiveCamera.talk(did, true);
	}

	public static void PPPPStopTalk(String did) {
		LiveCamera.talk(did, false);
	}

	public static void PPPPTalkAudioData(String did, byte[] data, int len) {
		LiveCamera.heard(did, len);
	}

	public static void UpgradeFirmware(String did, String server, String file, int type) {
		Settings.upgrade(did, server, file);
	}

	static void post(Runnable answer) {
		library.execute(answer);
	}

	/** Calls the callback object's public method of that name and argument count, as the native side does. */
	static void callback(String name, Object... args) {
		Object target = callbacks;
		if (target == null) return;
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					m.invoke(target, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(name, e);
				}
				return;
			}
		}
	}
}
