package net.galvelix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateStrUtils {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * An elapsed time in milliseconds as HH:mm:ss, e.g. 3723000 gives "01:02:03".
	 */
	public static String format(long millis) {
		long s = millis / 1000;
		// Hours are not wrapped, so 90000000 ms gives "25:00:00".
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
