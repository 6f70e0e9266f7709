/*
 * Process-wide holder of the sub-caches, reached through getInstance. init must run first with an
 * Android Context: it builds the sub-caches and the UI handler and starts a network poller on a
 * new thread. reStart rebuilds the caches, starts the download and picture-send queues and starts
 * a fresh poller, but only after setReStartFlag(true). The poller posts connectivity messages to
 * the handler. Getters return the current instances, so objects fetched before reStart still point
 * at the old caches.
 */
package net.galvelix.service.cache;

import android.content.Context;

import com.misavia.utils.NetworkUtils;

import java.util.concurrent.Executors;

import net.galvelix.eb.api.DownLoadQueue;
import net.galvelix.eb.api.PicSendQueue;
import net.galvelix.eb.constants.EBConstants;

public class EbCache {

	/**
	 * Set by init. FileCacheUtils and ImageCache read it through getContext, so they depend on
	 * init having run.
	 */
	private Context context;

	public Context getContext() {
		return context;
	}

	private SysDataCache sysDataCache;

	private ListenerCache listenerCache;

	private ChatCache chatCache;

	private TempCache tempCache;

	private EBServiceCache ebServiceCache;

	private static EbCache mInstance;

	/**
	 * The poller loops while this is true. Setting it false stops the current poller at its next
	 * pass, and reStart sets it back to true.
	 */
	private boolean checkNetworkThreadFlag = true;

	/** The poller that is running now; one started before it ends at its next pass. */
	private volatile CheckNetworkRunnable checkNetworkRunnable;

	public void setCheckNetworkThreadFlag(boolean checkNetworkThreadFlag) {
		this.checkNetworkThreadFlag = checkNetworkThreadFlag;
	}

	/**
	 * reStart does nothing while this is false.
	 */
	private boolean reStartFlag = false;

	public void setReStartFlag(boolean reStartFlag) {
		this.reStartFlag = reStartFlag;
	}

	/**
	 * context and handler keep the values set by init; only the caches, queues and poller are
	 * replaced.
	 */
	public void reStart() {
		if(!reStartFlag) return;
		sysDataCache = new SysDataCache();

		listenerCache = new ListenerCache();

		chatCache = new ChatCache();

		tempCache = new TempCache();

		ebServiceCache = new EBServiceCache();

		DownLoadQueue.getInstance().start();

		PicSendQueue.getInstance().start();


		checkNetworkThreadFlag = true;

		// Assigning the new poller before it starts makes any older poller see it is no longer
		// current and leave its loop.
		checkNetworkRunnable = new CheckNetworkRunnable();
		Executors.newCachedThreadPool().execute(checkNetworkRunnable);
	}

	private EbCache() {
	}

	private UIHandler handler;

	public void init(Context context) {
		this.context = context;
		
		this.handler = new UIHandler();

		sysDataCache = new SysDataCache();

		listenerCache = new ListenerCache();

		chatCache = new ChatCache();

		tempCache = new TempCache();

		ebServiceCache = new EBServiceCache();

		checkNetworkRunnable = new CheckNetworkRunnable();
		Executors.newCachedThreadPool().execute(checkNetworkRunnable);
	}

	public static EbCache getInstance() {
		if (mInstance == null) {
			mInstance = new EbCache();
		}
		return mInstance;
	}

	// Polls connectivity every 5 seconds: 17 = network lost (sent once), 18 = network available
	private class CheckNetworkRunnable implements Runnable {
		/**
		 * True while the last check found a connection. This makes the lost-network message go out
		 * once per outage, while the available message goes out on every connected pass.
		 */
		private boolean flag = true;

		@Override
		public void run() {
			// The loop ends when checkNetworkThreadFlag is set to false or when a restart or init
			// has started another poller.
			while (checkNetworkThreadFlag && checkNetworkRunnable == this) {
				if (!NetworkUtils.isNetworkConnected(context)) {
					if (flag) {
						handler.sendEmptyMessage(EBConstants.LOCAL_NONETWORK);
						flag = false;
					}
				} else {
					flag = true;
					handler.sendEmptyMessage(EBConstants.LOCAL_NETWORK);
				}
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public UIHandler getHandler() {
		return handler;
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

}
