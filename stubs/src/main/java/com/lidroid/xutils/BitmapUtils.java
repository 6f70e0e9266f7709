// Stand-in for the xUtils 2 library (not served by any registry), with only the members this SDK calls.
package com.lidroid.xutils;

import android.content.Context;

/** Holds the context and the folder its pictures are cached in. */
public class BitmapUtils {

	private final Context context;

	private final String diskCachePath;

	/**
	 * Only keeps both; xUtils also sets up its memory and disk caches here.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCachePath = diskCachePath;
	}
}
