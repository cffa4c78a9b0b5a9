package object.p2pipcam.data;

/** Initialises the P2P library after sign-in. Finished by the Accounts issue. */
public class InitP2PServer {

	public static void startin(int mode) {
	}
}
