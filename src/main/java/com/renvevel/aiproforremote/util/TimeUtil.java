package com.renvevel.aiproforremote.util;

import java.util.Locale;

public class TimeUtil {

	/**
	 * A media time in ms as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String getMediaTime(int ms) {
		int s = ms / 1000;
		int h = s / 3600;
		int m = s % 3600 / 60;
		s = s % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}
}
