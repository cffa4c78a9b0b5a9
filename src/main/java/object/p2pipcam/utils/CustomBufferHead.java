package object.p2pipcam.utils;

/** Header of one audio chunk queued in a CustomBuffer. */
public class CustomBufferHead {
	public int startcode;
	public int length;
}
