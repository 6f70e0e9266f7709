/*
 * Console logging. debug prints only when the flag passed in is true, err always prints to stderr,
 * and both append the current timestamp.
 */
package net.galvelix.utils;

public class Log {
	public static boolean SOTP_FAILURE = true;
	public static boolean API_INFO = false;
	public static boolean API_INFO_DETAIL = false;
	public static boolean API_TIME_DEBUG = false;
	public static void debug(boolean type,Object message){
		if(type){
			System.out.println( message + "(" + DateCurUtils.getCurrentDateTime()+ ")" );
		}
	}
	
	public static void err(Object message){
		System.err.println( message + "(" + DateCurUtils.getCurrentDateTime() + ")" );
	}
}
