// Stand-in for the xUtils 2 library (not served by any registry), with only the members this SDK calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * Fixed tag; xUtils builds the tag from the calling class, method and line.
	 */
	private static final String TAG = "LogUtils";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
