/*
 * Formats a millisecond duration as mm:ss, or hh:mm:ss from one hour up, dropping leftover
 * milliseconds. For example, 3725000 ms becomes 3725 s, then 62 min 5 s, then 01:02:05.
 */
package com.app.core.util;

public final class DurationFormatter {
	public static String formatDuration(long duration) {
		duration /= 1000;

		long minutes = 0;
		if (duration >= 60) {
			minutes = duration / 60;
			duration = duration % 60;
		}

		long hour = 0;
		if (minutes >= 60) {
			hour = minutes / 60;
			minutes = minutes % 60;
		}

		if (hour > 0)
			return String.format("%02d:%02d:%02d", hour, minutes, duration);
		else
			return String.format("%02d:%02d", minutes, duration);
	}
}
