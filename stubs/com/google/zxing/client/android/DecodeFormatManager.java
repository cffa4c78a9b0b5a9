// Replacement for DecodeFormatManager of zxing's Android app (not served as a library): the groups of
// barcode formats, from zxing core's BarcodeFormat, that a decoder is told to look for.
package com.google.zxing.client.android;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import com.google.zxing.BarcodeFormat;

public final class DecodeFormatManager {

	/** The linear (one-dimensional) barcodes. */
	public static final Set<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));

	public static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet
			.of(BarcodeFormat.QR_CODE));

	public static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.unmodifiableSet(EnumSet
			.of(BarcodeFormat.DATA_MATRIX));

	private DecodeFormatManager() {
	}
}
