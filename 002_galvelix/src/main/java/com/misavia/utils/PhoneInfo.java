package com.misavia.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
	/**
	 * The SIM's line number; null when the device has none or the app may not read it
	 * (the caller then makes up a name).
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Without the phone-state permission this throws SecurityException instead of
			// returning.
			return tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}
}
