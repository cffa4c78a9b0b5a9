package com.jalnotro.ah264decode.util;

/** Receives the frames fetched from a stream. */
public interface FrameCallback {
	int onFrameFetched(Object core, int type, long serverTimer, byte[] data, int offset, int length);
}
