package net.galvelix.eb.api;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.SendData;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton that throttles download requests: tasks move wait -> need -> downloading, with at most
 * LIMIT_DOWNLOAD moved forward while downloading is below that count.
 */
public class DownLoadQueue {

	private Vector<DownloadData>				waitdownloadQueue	= new Vector<DownloadData>();
	private Vector<DownloadData>				downloadingQueue	= new Vector<DownloadData>();
	private Vector<DownloadData>				needdownloadQueue	= new Vector<DownloadData>();

	private final static int					LIMIT_DOWNLOAD		= 5;
	private static DownLoadQueue				mInstance			= new DownLoadQueue();

	/**
	 * The worker loop runs while true and it is the current runnable; close() clears it and start()
	 * only relaunches a worker when it is false.
	 */
	private volatile boolean					flag				= true;
	private volatile DownloadRunnable			downloadRunnable	= new DownloadRunnable();
	private final ExecutorService				executor			= Executors.newSingleThreadExecutor();

	public void close() {
		flag = false;
		waitdownloadQueue.clear();
		downloadingQueue.clear();
		needdownloadQueue.clear();
	}

	public void start() {
		if (!flag) {
			flag = true;
			// A fresh runnable per restart: a worker still sleeping from before close() sees it is
			// no longer current and ends, and the one executor thread then runs the new one.
			downloadRunnable = new DownloadRunnable();
			executor.execute(downloadRunnable);
		}
	}

	private class DownloadData {
		public SendData		data;
		public Long			msgid;
		public Long			rid;
		public EBClient		client;

		public DownloadData(SendData data, Long msgid, Long rid, EBClient client) {
			this.data = data;
			this.msgid = msgid;
			this.rid = rid;
			this.client = client;
		}
	}

	/**
	 * The worker thread starts as soon as the singleton is created, so the queue is live before
	 * the first getInstance() returns.
	 */
	private DownLoadQueue() {
		executor.execute(downloadRunnable);
	}

	public static DownLoadQueue getInstance() {
		return mInstance;
	}

	/**
	 * The r-id takes precedence: a task with both keeps only rid until setQueueMsgId fills msgid
	 * in.
	 */
	public void addQueue(SendData data, EBClient client) {
		Long rid = getPvValue(data, "r-id");
		Long msgid = getPvValue(data, "msg-id");
		DownloadData ddata = null;
		if (rid != null)
			ddata = new DownloadData(data, null, rid, client);
		else if (msgid != null)
			ddata = new DownloadData(data, msgid, null, client);
		// A request with neither r-id nor msg-id is not queued.
		if (ddata != null)
			waitdownloadQueue.add(ddata);
	}

	/**
	 * Attaches the server-assigned msgid to the task matching rid in whichever queue holds it;
	 * only the first match per queue is updated.
	 */
	public void setQueueMsgId(Long rid, Long msgid) {
		synchronized (waitdownloadQueue) {
			for (DownloadData ddata : waitdownloadQueue) {
				// Comparing by subtraction avoids Long reference equality, which would fail
				// outside the small cached range.
				if (ddata.rid != null && ddata.rid - rid == 0) {
					ddata.msgid = msgid;
					break;
				}
			}
		}
		synchronized (downloadingQueue) {
			for (DownloadData ddata : downloadingQueue) {
				if (ddata.rid != null && ddata.rid - rid == 0) {
					ddata.msgid = msgid;
					break;
				}
			}
		}
		synchronized (needdownloadQueue) {
			for (DownloadData ddata : needdownloadQueue) {
				if (ddata.rid != null && ddata.rid - rid == 0) {
					ddata.msgid = msgid;
					break;
				}
			}
		}
	}

	private Long getPvValue(SendData data, String pvName) {
		List<PvParam> pvs = data.getPvs();
		if (pvs != null) {
			for (PvParam pv : pvs) {
				if (StringUtils.equals(new String(pv.getParamName()), pvName)) {
					// The cast assumes the parameter value is a Long; any other type throws
					// ClassCastException.
					return (Long) pv.getParamValue();
				}
			}
		}
		return null;
	}

	/**
	 * Finishing a task frees a slot below LIMIT_DOWNLOAD so the worker can advance the next
	 * waiting task.
	 */
	public void removeQueue(Long msgid) {
		synchronized (downloadingQueue) {
			for (DownloadData data : downloadingQueue) {
				if (data.msgid != null && msgid - data.msgid == 0) {
					LogUtils.d("执行下载任务完成：msgid：" + msgid + "|rid:" + data.rid);
					// Removing inside the for-each is only safe because of the immediate break.
					downloadingQueue.remove(data);
					break;
				}
			}
		}
	}

	private class DownloadRunnable implements Runnable {

		@Override
		public void run() {
			while (flag && downloadRunnable == this) {
				// Sends every task promoted on the previous pass and marks it as in progress; close()
				// clears the queue only between passes.
				synchronized (needdownloadQueue) {
					for (DownloadData data : needdownloadQueue) {
						LogUtils.d("当前执行下载任务：msgid：" + data.msgid + "|rid:" + data.rid);
						data.client.send(data.data);
						downloadingQueue.add(data);
					}
					needdownloadQueue.clear();
				}
				// move one waiting task forward while fewer than LIMIT_DOWNLOAD are in progress
				synchronized (waitdownloadQueue) {
					// At most one task is promoted per 50 ms pass, so a burst of five fills over
					// about 250 ms.
					if (downloadingQueue.size() < LIMIT_DOWNLOAD && waitdownloadQueue.size() > 0) {
						DownloadData data = waitdownloadQueue.firstElement();
						needdownloadQueue.add(data);
						waitdownloadQueue.remove(data);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
