package object.p2pipcam.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request time and signature sent with "login": the signature is the lower-case hex SHA-1 of
 * time followed by random.
 */
public class Sha1EncryptionUtil {

	/** Seconds since 1970-01-01 UTC, as text. */
	public static String getCurrentDeviceTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String VSSignature(String time, String random) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest((time + random).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
