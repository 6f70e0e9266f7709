package com.misavia.utils;

import android.os.Environment;

public class AbAppUtil {
	/**
	 * True when external storage is mounted read-write.
	 */
	public static boolean hasSdcard() {
		// Read-only media reports MEDIA_MOUNTED_READ_ONLY, which counts as false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
