/*
 * Singleton that reports this application's state to the app center: online, offline, and
 * acknowledgement of a message by id. Each call reads the app center address, app id and online
 * key from the system data cache and sends through the service cache's connection for that
 * address.
 */
package net.galvelix.service.api;

import net.galvelix.service.entity.AppAccountInfo;

public class AppCenter extends BasicService{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AppCenter mInstance = new AppCenter();

	private AppCenter() {
	}

	public static AppCenter getInstance() {
		return mInstance;
	}

	public AppAccountInfo getAppInfo(){
		return getSysDataCache().getAppInfo();
	}

	public void appOn() {
		getEBServiceCache()
				.getEBAppCenter(
						getSysDataCache().getAppCenterAddr())
				.eb_a_on(
						 getAppInfo().getApp_id(), 
						 getAppInfo().getApp_online_key(), 
						 null);
	}

	public void appOff() {
		getEBServiceCache()
				.getEBAppCenter(
						getSysDataCache().getAppCenterAddr())
				.eb_a_off(
						 getAppInfo().getApp_id(), 
						 getAppInfo().getApp_online_key(), 
						 null);

	}

	public void appMack(Long msg_id) {
		getEBServiceCache()
				.getEBAppCenter(
						getSysDataCache().getAppCenterAddr())
				.eb_a_mack(
						 getAppInfo().getApp_id(), 
						 getAppInfo().getApp_online_key(), 
						 msg_id,
						 null);
	}
}
