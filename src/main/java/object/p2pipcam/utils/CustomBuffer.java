package object.p2pipcam.utils;

import java.util.LinkedList;

/**
 * Queue of chunks between a producer thread (the camera's audio in BridgeService, the recorded video
 * frames) and the thread that consumes them (AudioPlayer, CustomVideoRecord), oldest first.
 */
public class CustomBuffer {

	private final LinkedList<CustomBufferData> queue = new LinkedList<CustomBufferData>();

	public synchronized boolean addData(CustomBufferData data) {
		queue.add(data);
		notifyAll();
		return true;
	}

	/** The oldest chunk, waiting up to ms milliseconds for one; null when none came. */
	public synchronized CustomBufferData RemoveData(long ms) {
		if (queue.isEmpty() && ms > 0) {
			try {
				wait(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return queue.poll();
	}

	public synchronized void ClearAll() {
		queue.clear();
	}
}
