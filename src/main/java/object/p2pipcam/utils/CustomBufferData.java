package object.p2pipcam.utils;

/** One chunk queued in a CustomBuffer. */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
