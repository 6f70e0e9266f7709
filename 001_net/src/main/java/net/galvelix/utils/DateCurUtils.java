/*
 * Current-time helpers that format a fresh Date through DateStrUtils.
 */
package net.galvelix.utils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateCurUtils {
	
	/**
	 * Only an exact yyyy-MM-dd string for today matches; blank input and any other format return
	 * false.
	 */
	public static boolean isCurDate(String date){
		if(StringUtils.isNotBlank(date)){
			if(date.equals(DateCurUtils.getCurrentDate())){
				return true;
			}
		}
		return false;
	}

	public static Long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
	
	public static Date getDate(){
		return new Date();
	}
	
	public static String getCurrentDate(){
		return DateStrUtils.format(getDate(), "yyyy-MM-dd");
	}
	
	public static String getCurrentDateTime(){
		return DateStrUtils.format(getDate(), "yyyy-MM-dd HH:mm:ss SSS");
	}
	
	public static String getCurrentDate(String format){
		return DateStrUtils.format(getDate(), format);
	}
}
