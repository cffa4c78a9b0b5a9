/*
 * Reads /proc/cpuinfo line by line into one string and closes the reader whether or not the read
 * succeeds.
 */
package com.jalnotro.ah264decode.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ACommonMethod {

	/** The text of /proc/cpuinfo, or "" when it cannot be read. */
	public static String getCPUInfo() {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			// Each line gets its newline back, since readLine strips it.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			// Any lines read before the error are dropped, and the finally block still closes the
			// reader.
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
}
