/*
 * Runs a singleton queue that throttles sends of SendData download requests. addQueue puts entries
 * in a waiting list, keyed by an r-id or msg-id parameter. A worker on a single-thread executor
 * then moves them from waiting to staged to downloading. removeQueue drops an entry from
 * downloading once its msgid is known, and setQueueMsgId supplies that msgid for entries that were
 * queued by r-id. close() stops the worker and empties all three lists, and the next getInstance
 * call starts a fresh worker.
 */
package net.galvelix.eb.api.runnable;

import com.lidroid.xutils.util.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galvelix.eb.api.EBClient;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.SendData;

/**
 * 下载文件队列管理
 */
public class DownLoadQueue {
    //下载过程中同时运行个数
    private static final int LIMIT_DOWNLOAD = 5;
    //等待下载队列
    private Vector<DownloadData> waitdownloadQueue = new Vector<>();
    //正在下载队列
    private Vector<DownloadData> downloadingQueue = new Vector<>();
    //需要执行的下载队列
    private Vector<DownloadData> needdownloadQueue = new Vector<>();
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static  DownLoadQueue mInstance;
    /**
     * Cleared by close() to stop the loop; start() reads a false value as the signal that a new
     * worker is needed.
     */
    private volatile boolean flag = true;
    /**
     * Marks the current worker: a loop runs only while it is this object, so replacing it retires
     * any older loop.
     */
    private volatile DownloadRunnable downloadRunnable = new DownloadRunnable();
    /**
     * One thread, so worker loops run one after another and never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Only clears the lists; nothing already sent is cancelled, and entries queued earlier are
     * dropped without being sent.
     */
    public void close() {
        flag = false;
        waitdownloadQueue.clear();
        downloadingQueue.clear();
        needdownloadQueue.clear();
    }

    private void start() {
        // A new worker is started only after close() has cleared the flag, so repeated getInstance
        // calls never start a second loop; a worker still sleeping from before close() sees it is
        // no longer current and ends, and the one executor thread then runs the new one.
        if (!flag) {
            flag = true;
            downloadRunnable = new DownloadRunnable();
            executor.execute(downloadRunnable);
        }
    }

    private class DownloadData{
        public SendData data;
        public Long msgid;
        public Long rid;
        public EBClient client;
        public DownloadData(SendData data,Long msgid,Long rid,EBClient client){
            this.data = data;
            this.msgid = msgid;
            this.rid = rid;
            this.client = client;
        }
    }

    /**
     * flag starts as true, so the start() call that getInstance makes right after this does not
     * launch a second worker.
     */
    private DownLoadQueue(){
        executor.execute(downloadRunnable);
    }

    /**
     * Every call goes through start(), so asking for the instance after close() revives the queue
     * with a new worker.
     */
    public static DownLoadQueue getInstance(){
        if(mInstance == null) {
            mInstance = new DownLoadQueue();
        }
        mInstance.start();
        return mInstance;
    }

    /**
     * r-id wins over msg-id, and data with neither is ignored. For example, pvs with r-id 7 and
     * msg-id 9 queue rid 7 with a null msgid, which stays null until setQueueMsgId(7, id) is
     * called.
     */
    public void addQueue(SendData data,EBClient client){
        Long r_id = getPvValue(data,"r-id");
        Long msg_id = getPvValue(data,"msg-id");
        DownloadData ddata = null;
        if(r_id != null){
            ddata = new DownloadData(data,null,r_id,client);
        }else if(msg_id != null){
            ddata = new DownloadData(data,msg_id,null,client);
        }
        //解析出msg_id add到队列中
        if(ddata != null){
            waitdownloadQueue.add(ddata);
        }
    }

    /**
     * Searches all three lists so the msgid reaches the entry wherever it currently sits, updating
     * only the first match in each list.
     */
    public void setQueueMsgId(Long rid,Long msgid){
        synchronized (waitdownloadQueue){
            for(DownloadData ddata:waitdownloadQueue){//如果已经添加到队列
                // Subtracting compares the values rather than the Long references; entries queued
                // by msg-id have no rid and are skipped.
                if(ddata.rid != null && ddata.rid - rid == 0){
                    ddata.msgid = msgid;
                    break;
                }
            }
        }
        synchronized (downloadingQueue){
            for(DownloadData ddata:downloadingQueue){//如果已经添加到队列
                if(ddata.rid != null && ddata.rid - rid == 0){
                    ddata.msgid = msgid;
                    break;
                }
            }
        }
        synchronized (needdownloadQueue){
            for(DownloadData ddata:needdownloadQueue){//如果已经添加到队列
                if(ddata.rid != null && ddata.rid - rid == 0){
                    ddata.msgid = msgid;
                    break;
                }
            }
        }
    }

    /**
     * Compares names as bytes of the default charset and casts the value to Long, so a value of
     * any other type throws ClassCastException.
     */
    private Long getPvValue(SendData data,String pvName){
        List<PvParam> pvs = data.getPvs();
        if(pvs != null) {
            for (PvParam pv : pvs) {
                if (Arrays.equals(pv.getParamName(), pvName.getBytes())) {
                    return (Long)pv.getParamValue();
                }
            }
        }
        return null;
    }

    /**
     * Only the downloading list is searched, so a waiting entry is not removed; removing one here
     * frees a slot for the worker's next promotion.
     */
    public void removeQueue(Long msgid){
        synchronized (downloadingQueue){
            for(DownloadData data:downloadingQueue){
                if(data.msgid != null && msgid - data.msgid == 0){
                    LogUtils.d("执行下载任务完成：msgid：" +msgid+"|rid:"+data.rid);
                    downloadingQueue.remove(data);
                    break;
                }
            }
        }
    }

    /**
     * Each 50 ms pass first sends every staged entry and then stages at most one waiting entry.
     * The waiting list therefore drains at up to about twenty entries a second while fewer than
     * five are downloading.
     */
    private class DownloadRunnable implements Runnable{

        @Override
        public void run() {
            while (flag && downloadRunnable == this){
                //添加一个下载; close() clears the queue only between passes
                synchronized (needdownloadQueue){
                    for(DownloadData data:needdownloadQueue){
                        LogUtils.d("当前执行下载任务："+ "msgid："+data.msgid+"|rid:"+data.rid);
                        // The send runs while the needdownloadQueue lock is held, so setQueueMsgId
                        // waits on that lock until these sends return.
                        data.client.send(data.data);
                        downloadingQueue.add(data);//任务丢到正在下载队列
                    }
                    needdownloadQueue.clear();//等待执行任务清空
                }
                synchronized (waitdownloadQueue){
                    // Staged entries are cleared at the start of each pass, so at this check all
                    // dispatched entries are in downloadingQueue; with at most one staged per
                    // pass, downloading never exceeds five. For example, with four downloading,
                    // one more is staged, and with five, nothing is staged.
                    if(downloadingQueue.size() < LIMIT_DOWNLOAD && waitdownloadQueue.size() > 0){
                        DownloadData data = waitdownloadQueue.firstElement();
                        needdownloadQueue.add(data);//丢到需要执行的下载队列
                        waitdownloadQueue.remove(data);//任务从等待下载列表删除
                    }
                }

                try {
                    // An interrupt is only printed, so the loop ends only through flag or a
                    // replaced downloadRunnable.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
