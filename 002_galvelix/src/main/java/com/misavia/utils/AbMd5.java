package com.misavia.utils;

public class AbMd5 {
	/**
	 * Same digest as MD5.GetMD5Code (lowercase hex of the UTF-8 bytes).
	 */
	public static String MD5(String str) {
		// A null str makes getBytes throw NullPointerException there.
		return com.misavia.utils.MD5.GetMD5Code(str);
	}
}
