/*
 * Compares dotted version strings part by part as integers.
 */
package com.dorlavia.office.key.utils;

/**
 * 版本比较
 */
public class PackageUtils {

	/** True when the server's dotted version is newer than the local one; an empty or missing one is not. */
	public static boolean needUpdate(String serverVersion, String localVersion) {
		if (serverVersion == null || serverVersion.trim().length() == 0 || localVersion == null) {
			return false;
		}
		String[] server = serverVersion.trim().split("\\.");
		String[] local = localVersion.trim().split("\\.");
		// Missing parts count as 0, so "2.0" equals "2"; the numeric compare makes "1.10" newer
		// than "1.9".
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			int s = versionPart(server, i);
			int l = versionPart(local, i);
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	private static int versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		try {
			// Non-digits are dropped, so "3-beta" reads as 3; a part with no digits, or one too
			// large for int, reads as 0.
			return Integer.parseInt(parts[i].replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
