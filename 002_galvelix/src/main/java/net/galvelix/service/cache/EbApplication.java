/*
 * Keeps one process-wide instance holding the app's caches and a UIHandler, and runs a background
 * network poller that posts connectivity messages to that handler. The getters hand out the
 * current cache objects. reStart rebuilds those caches, starts both queues and a new poller, but
 * only after setReStartFlag(true). The poller and reStart share checkNetworkThreadFlag and
 * checkNetworkRunnable.
 */
package net.galvelix.service.cache;

import android.app.Application;

import com.misavia.utils.NetworkUtils;

import java.util.concurrent.Executors;

import net.galvelix.eb.api.DownLoadQueue;
import net.galvelix.eb.api.PicSendQueue;
import net.galvelix.eb.constants.EBConstants;

public class EbApplication extends Application{
	public void setCheckNetworkThreadFlag(boolean checkNetworkThreadFlag) {
		this.checkNetworkThreadFlag = checkNetworkThreadFlag;
	}
	/**
	 * Setting this false through the setter ends the poller at its next check; reStart sets it
	 * back to true.
	 */
	private boolean checkNetworkThreadFlag=true;
	private boolean reStartFlag=false;
	/**
	 * Volatile so a sleeping poller thread sees the replacement made by reStart and exits.
	 */
	private volatile CheckNetworkRunnable checkNetworkRunnable;
	public void setReStartFlag(boolean reStartFlag) {
		this.reStartFlag = reStartFlag;
	}
	public void reStart(){
		// Without this flag, reStart does nothing; references callers took earlier from the
		// getters keep pointing at the old caches.
		if(reStartFlag){
			sysDataCache=new SysDataCache();
			listenerCache=new ListenerCache();
			chatCache=new ChatCache();
			tempCache=new TempCache();
			ebServiceCache=new EBServiceCache();
			DownLoadQueue.getInstance().start();
			PicSendQueue.getInstance().start();
			checkNetworkThreadFlag=true;
			// A new poller starts on each restart; an old one still sleeping ends at its next pass.
			checkNetworkRunnable=new CheckNetworkRunnable();
			// Each call builds a new cached thread pool just to run this one task.
			Executors.newCachedThreadPool().execute(checkNetworkRunnable);
		}
	}
	
	private static EbApplication mInstance;
	private UIHandler handler;
	public UIHandler getHandler() {
		return handler;
	}

	private SysDataCache sysDataCache;
	private ListenerCache listenerCache;
	private ChatCache chatCache;
	private TempCache tempCache;
	private EBServiceCache ebServiceCache;
	@Override
	public void onCreate() {
		// getInstance returns null until this runs.
		mInstance=this;
		handler=new UIHandler();
		sysDataCache=new SysDataCache();
		listenerCache=new ListenerCache();
		chatCache=new ChatCache();
		tempCache=new TempCache();
		ebServiceCache=new EBServiceCache();
		checkNetworkRunnable=new CheckNetworkRunnable();
		Executors.newCachedThreadPool().execute(checkNetworkRunnable);
		super.onCreate();
	}
	
	public static EbApplication getInstance(){
		return mInstance;
	}

	public SysDataCache getSysDataCache() {
		return sysDataCache;
	}
	public ListenerCache getListenerCache() {
		return listenerCache;
	}
	public ChatCache getChatCache() {
		return chatCache;
	}
	public TempCache getTempCache() {
		return tempCache;
	}
	public EBServiceCache getEbServiceCache() {
		return ebServiceCache;
	}
	
	private class CheckNetworkRunnable implements Runnable {
		/**
		 * Becomes false after a disconnect is reported, so LOCAL_NONETWORK is sent once per
		 * outage, while LOCAL_NETWORK is sent on every pass while connected.
		 */
		private boolean flag=true;
		public void run() {
			// Polls until checkNetworkThreadFlag goes false or another poller is started; the loop
			// rechecks only after each 5 s sleep, so stopping takes up to one interval.
			while(checkNetworkThreadFlag && checkNetworkRunnable==this){
				if(!NetworkUtils.isNetworkConnected(mInstance)){
					if(flag){
						//当前未连接网络
						handler.sendEmptyMessage(EBConstants.LOCAL_NONETWORK);
						flag=false;
					}
				}else{
					//当前已连接网络
					flag=true;
					handler.sendEmptyMessage(EBConstants.LOCAL_NETWORK);
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
