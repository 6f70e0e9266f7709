/*
 * Static entry points for setup, logging, listener registration and shutdown. init hands the
 * Android context to the EbCache singleton, and MisaviaCache.getLocalAccountInfo later reads it
 * back through getContext. Listeners are stored in EbCache's listener cache under a string key.
 */
package net.galvelix.service;

import android.content.Context;

import net.galvelix.eb.api.DownLoadQueue;
import net.galvelix.eb.api.PicSendQueue;
import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.cache.EbCache;
import net.galvelix.utils.Log;

public class Misavia {
	public static void init(Context context){
		EbCache.getInstance().init(context);
	}
	/**
	 * One switch drives both log flags together.
	 */
	public static void showSotpLog(boolean flag){
		Log.API_INFO = flag;
		Log.SOTP_FAILURE = flag;
	}
	public static void setLogonCenterAddr(String logonCenterAddr){
		EbCache.getInstance().getSysDataCache().setLogonCenterAddr(logonCenterAddr);
	}
	public static void addListener(String key, MisaviaIMListenerInterface listener){
		EbCache.getInstance().getListenerCache().addIMListener(key, listener);
	}
	/**
	 * The key is the listener's runtime class name, so two instances of the same class share a
	 * single key. removeListener(listener) removes whatever is stored under that name, even if it
	 * is a different instance.
	 */
	public static void addListener(MisaviaIMListenerInterface listener){
		EbCache.getInstance().getListenerCache().addIMListener(listener.getClass().getName(), listener);
	}
	public static void removeListener(String key){
		EbCache.getInstance().getListenerCache().removeIMListener(key);
	}
	public static void removeListener(MisaviaIMListenerInterface listener){
		EbCache.getInstance().getListenerCache().removeIMListener(listener.getClass().getName());
	}
	/**
	 * Stops the service clients first, then closes the download and picture-send queues, and
	 * finally clears the network-check flag.
	 */
	public static void onDestroy(){
		EbCache.getInstance().getEbServiceCache().stopAllClient();
		DownLoadQueue.getInstance().close();
		PicSendQueue.getInstance().close();
		EbCache.getInstance().setCheckNetworkThreadFlag(false);
	}
}
