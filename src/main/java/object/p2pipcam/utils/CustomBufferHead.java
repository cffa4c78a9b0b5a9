package object.p2pipcam.utils;

/**
 * Header of one chunk queued in a CustomBuffer: its start code, the byte count of its data and, for
 * a recorded video frame, the frame's type and its time in ms after the one before.
 */
public class CustomBufferHead {
	public int startcode;
	public int length;
	public int type;
	public int time;
}
