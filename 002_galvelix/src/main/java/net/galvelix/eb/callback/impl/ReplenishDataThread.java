/*
 * Re-requests missing packets for one incoming message. It polls the shared FileCache every 50 ms,
 * and when no packet has arrived for more than 250 ms it sends eb_ds_ack with the indexes from
 * getAckDataIndexs to the chat server. The loop ends when the cache reports the message complete,
 * or when an ack reply says the message no longer exists, fails or times out.
 * ChatManagerSignCallBack starts it on a message's first packet; the three-argument constructor
 * makes the first request without waiting.
 */
package net.galvelix.eb.callback.impl;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.ChatInfo;
import net.galvelix.service.entity.FileCache;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.Log;

public class ReplenishDataThread implements Runnable {
    private Long chatId;
    private Long msgId;
    private Long from_uid;
    /**
     * Cleared by the ack callbacks, which may run on another thread; volatile makes the change
     * visible to the loop.
     */
    private volatile boolean flag = true;
    private FileCache fileCache;
    /**
     * Forces one request on the first pass; it is cleared after that, so later requests wait for a
     * gap in the packets.
     */
    private boolean isOverTime = false;

    /**
     * Serves both as the silence threshold and as the pause after each request, in milliseconds.
     */
    private final static int REPLENISHTIME = 250;

    /**文件开始的时候创建*/
    public ReplenishDataThread(Long chatId, Long msgId, Long from_uid, FileCache fileCache) {
        super();
        this.chatId = chatId;
        this.msgId = msgId;
        this.from_uid = from_uid;
        this.fileCache = fileCache;
    }

    /**补时超时创建*/
    public ReplenishDataThread(Long msgId, Long from_uid, FileCache fileCache) {
        super();
        isOverTime = true;
        this.chatId = from_uid;
        this.msgId = msgId;
        this.from_uid = from_uid;
        this.fileCache = fileCache;
    }

    @Override
    public void run() {
        while (flag) {
            synchronized (fileCache) {
                if (fileCache == null || fileCache.checkFinish()) {//如果等待过程中，文件就传完了，就推出吧
                    return;
                }
                // Example: if the last packet came at 10000 ms and it is now 10300, the gap is 300
                // > 250, so a request goes out; a receive time of 0 means no packet yet, so
                // nothing is sent.
                if (isOverTime || (fileCache.getCurReceiveTime() > 0 && System.currentTimeMillis()
                        - fileCache.getCurReceiveTime() > REPLENISHTIME)) {
                    isOverTime = false;
                    // The server comes from the cache first, else from the chat info looked up by
                    // from_uid; with neither, no request is sent this round.
                    String cm_server = fileCache.getCmServer();
                    if (cm_server == null) {
                        ChatInfo chatInfo = EbCache.getInstance().getChatCache().getChatInfo(from_uid);
                        if (chatInfo != null) {
                            cm_server = chatInfo.getCm_server();
                        }
                    }
                    if (cm_server != null) {
                        EbCache.getInstance().getEbServiceCache().getEBChatManager(cm_server).eb_ds_ack(
                                EbCache.getInstance().getSysDataCache().getUser().getUid(), chatId, msgId, 2,
                                fileCache.getAckDataIndexs(), new EBCallBack() {

                                    @Override
                                    public void success(Response res) {
                                        Log.err("eb_ds_ack-success");
                                        // Any other success code keeps the loop polling.
                                        if (res.getCode() == EB_STATE_CODE.EB_STATE_MSG_NOT_EXIST.getValue()) {
                                            flag = false;
                                        }
                                    }

                                    @Override
                                    public void failure(Response res) {
                                        flag = false;
                                        Log.err("eb_ds_ack-failure");
                                    }

                                    @Override
                                    public void overTime() {
                                        flag = false;
                                        Log.err("eb_ds_ack-overTime");
                                    }
                                });
                    }
                    try {
                        // Keeps successive requests at least 250 ms apart.
                        Thread.sleep(REPLENISHTIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Poll interval, taken outside the lock.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
