package object.p2pipcam.utils;

import java.security.SecureRandom;

public class CharacterUtils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A random name of 16 lower-case letters and digits (used as a per-account database name). */
	public static String getRandomString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
