/*
 * Holds one encoded frame as a slice of a byte array, with its type, key flag, time stamp, size
 * and algorithm byte.
 */
package com.jalnotro.ah264decode.util;

/** One encoded video frame: data[offset .. offset+length) with its size and flags. */
public class Frame {
	public byte type;
	public byte[] data;
	public int offset;
	public int length;
	public byte keyFrmFlg;
	public long timeStamp;
	public int width;
	public int height;
	public byte alg;

	/**
	 * Width, height and alg are not set here and stay zero until assigned.
	 */
	public Frame(byte type, byte[] data, int offset, int length, byte keyFrmFlg, long timeStamp) {
		this.type = type;
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.keyFrmFlg = keyFrmFlg;
		this.timeStamp = timeStamp;
	}

	public boolean isKeyFrame() {
		return keyFrmFlg != 0;
	}
}
