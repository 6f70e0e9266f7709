/*
 * Static logon shortcuts that call LogonCenter with a logon type built from EB_LOGON_TYPE values.
 * Account logon, visitor logon and password recovery report back through the listener passed in.
 */
package net.galvelix.service;

import net.galvelix.service.api.LogonCenter;
import net.galvelix.service.constants.EB_LOGON_TYPE;
import net.galvelix.service.listener.FindPWDListener;
import net.galvelix.service.listener.LogonAccountListener;

public class MisaviaLC {
	public static void logon(String app_id, String apppwd, String account, String pwd, LogonAccountListener logonAccountListener){
		
		LogonCenter.getInstance().logonAccount(EB_LOGON_TYPE.LOGON_TYPE_ANDROID.getValue(), app_id, apppwd, account, pwd, logonAccountListener);
	}
	/**
	 * Passes a null password, leaving LogonCenter to log on with the account alone.
	 */
	public static void logon(String app_id, String apppwd, String account, LogonAccountListener logonAccountListener){
		LogonCenter.getInstance().logonAccount(EB_LOGON_TYPE.LOGON_TYPE_ANDROID.getValue(), app_id, apppwd, account, null, logonAccountListener);
	}
	public static void logonVisitor(String app_id, String apppwd, LogonAccountListener logonAccountListener){
		// The type is the sum of the Android and visitor values. A null account and password are
		// passed because a visitor logon names no account.
		LogonCenter.getInstance().logonAccount(EB_LOGON_TYPE.LOGON_TYPE_ANDROID.getValue()+EB_LOGON_TYPE.LOGON_TYPE_VISITOR.getValue(), app_id, apppwd, null, null, logonAccountListener);
	}
	public static void findPwd(String app_id, String apppwd, String account, FindPWDListener listener){
		LogonCenter.getInstance().findPwd(app_id, apppwd, account, listener);
	}
	/**
	 * Passes null to LogonCenter.logout, so no listener is notified of the result.
	 */
	public static void logout(){
		LogonCenter.getInstance().logout(null);
	}
}
