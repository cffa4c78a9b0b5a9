package object.p2pipcam.data;

import object.p2pipcam.content.ContentCommon;
import vstc2.nativecaller.NativeCaller;

/**
 * Initialises the P2P library after sign-in, as Login.startin() did before: NativeCaller.PPPPInitialOther
 * with ContentCommon.initString. mode: 1 from every sign-in screen, the only mode the app uses.
 */
public class InitP2PServer {

	public static void startin(int mode) {
		NativeCaller.PPPPInitialOther(ContentCommon.initString);
	}
}
