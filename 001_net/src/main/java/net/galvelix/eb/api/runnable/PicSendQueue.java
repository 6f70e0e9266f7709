/*
 * Runs a singleton queue that sends rich chat messages through EBChatManager.eb_ds_send with at
 * most two in flight. A worker on a single-thread executor checks only the head of the waiting
 * list every 500 ms and stages it when a slot is free. A head of type 111 is also held until its
 * status is 10. removeQueue frees a slot or drops a waiting message, and close() cancels pending
 * files through ChatCenter before it empties all three lists.
 */
package net.galvelix.eb.api.runnable;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galvelix.eb.api.EBChatManager;
import net.galvelix.service.api.ChatCenter;
import net.galvelix.service.entity.ChatRoomRichMsg;

/**
 * 图片发送队列管理
 */
public class PicSendQueue {
    //发送过程中同时运行个数
    private static final int LIMIT_SEND = 2;
    //等待发送队列
    private Vector<SendArgData> waitsendQueue = new Vector<>();
    //正在发送队列
    private Vector<SendArgData> sendingQueue = new Vector<>();
    //需要执行的发送队列
    private Vector<SendArgData> needsendQueue = new Vector<>();
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static  PicSendQueue mInstance;
    private volatile boolean flag = true;
    /**
     * Marks the current worker; replacing it makes an older loop exit on its next check.
     */
    private volatile SendRunnable sendRunnable = new SendRunnable();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Cancels only entries that have a msg_id in the sending and waiting lists; staged entries in
     * needsendQueue are cleared without a cancel.
     */
    public void close() {
        flag = false;
        synchronized (sendingQueue){
            for(SendArgData data : sendingQueue){
                if(data.msg_id != null) {
                    ChatCenter.getInstance().cancelSendFile(data.pRichMsg);
                }
            }
        }
        synchronized (waitsendQueue){
            for(SendArgData data : waitsendQueue){
                if(data.msg_id != null) {
                    ChatCenter.getInstance().cancelSendFile(data.pRichMsg);
                }
            }
        }
        waitsendQueue.clear();
        sendingQueue.clear();
        needsendQueue.clear();
    }

    private void start() {
        // A worker still sleeping from before close() sees it is no longer current and ends, and
        // the one executor thread then runs the new one.
        if (!flag) {
            flag = true;
            sendRunnable = new SendRunnable();
            executor.execute(sendRunnable);
        }
    }

    private class SendArgData{
        public Long from_uid;
        public Long chat_id;
        public Long msg_id;
        public ChatRoomRichMsg pRichMsg;
        public EBChatManager manager;

        public SendArgData(Long from_uid, Long chat_id, Long msg_id, ChatRoomRichMsg pRichMsg,EBChatManager manager){
            this.from_uid = from_uid;
            this.chat_id = chat_id;
            this.msg_id = msg_id;
            this.pRichMsg = pRichMsg;
            this.manager = manager;
        }
    }

    /**
     * flag starts as true, so the start() call that getInstance makes right after this launches
     * nothing extra.
     */
    private PicSendQueue(){
        executor.execute(sendRunnable);
    }

    /**
     * Every call runs start(), so getting the instance after close() starts a new worker.
     */
    public static PicSendQueue getInstance(){
        if(mInstance == null) {
            mInstance = new PicSendQueue();
        }
        mInstance.start();
        return mInstance;
    }

    /**
     * Entries are appended in order with no duplicate check, and they wait here until the worker
     * stages them.
     */
    public void addQueue(Long from_uid, Long chat_id, Long msg_id, ChatRoomRichMsg pRichMsg,EBChatManager manager){
        waitsendQueue.add(new SendArgData(from_uid,chat_id,msg_id,pRichMsg,manager));
    }

    /**
     * A null msgid is ignored. Otherwise the first match is removed from sending, which frees a
     * slot, and from waiting, so it is never sent; staged entries are not searched.
     */
    public void removeQueue(Long msgid){
        if(msgid == null){
            return;
        }
        synchronized (sendingQueue){
            for(SendArgData data:sendingQueue){
                if(data.msg_id != null && msgid - data.msg_id == 0){
                    sendingQueue.remove(data);
                    break;
                }
            }
        }
        synchronized (waitsendQueue){
            for(SendArgData data:waitsendQueue){
                if(data.msg_id != null && msgid - data.msg_id == 0){
                    waitsendQueue.remove(data);
                    break;
                }
            }
        }
    }

    /**
     * Each pass sends everything that was staged, moves it to sendingQueue, and then stages at
     * most the head of the waiting list.
     */
    private class SendRunnable implements Runnable{

        @Override
        public void run() {
            while (flag && sendRunnable == this){
                //添加一个发送; close() clears the queue only between passes
                synchronized (needsendQueue){
                    for(SendArgData data:needsendQueue){
                        data.manager.eb_ds_send(data.from_uid,data.chat_id,data.msg_id,data.pRichMsg);
                        sendingQueue.add(data);//任务丢到正在发送队列
                    }
                    needsendQueue.clear();//等待执行任务清空
                }
                synchronized (waitsendQueue){
                    if(waitsendQueue.size() > 0) {
                         SendArgData data = waitsendQueue.firstElement();
                        // Only the head is examined, so a type 111 head whose status is not yet 10
                        // blocks every message behind it until its status changes or removeQueue
                        // drops it. For example, with one message sending, a non-111 head is
                        // staged, and with two sending it waits.
                        if(data.pRichMsg.getType() != 111) {//非111类型的消息直接放入发送列表
                            if(sendingQueue.size() < LIMIT_SEND){//并且发送中队列未满，则放入
                                needsendQueue.add(data);//丢到需要执行的发送队列
                                waitsendQueue.remove(data);//任务从等待发送列表删除
                            }
                        }else{//111类型的消息需等待状态为10后才可放入发送
                            if(data.pRichMsg.getStatus() == 10){
                                if(sendingQueue.size() < LIMIT_SEND){//并且发送中队列未满，则放入
                                    needsendQueue.add(data);//丢到需要执行的发送队列
                                    waitsendQueue.remove(data);//任务从等待发送列表删除
                                }
                            }
                        }
                    }
                }

                try {
                    // At 500 ms a pass, at most two messages a second leave the waiting list.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
