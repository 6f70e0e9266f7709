package net.galvelix.eb.api;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galvelix.service.entity.ChatRoomRichMsg;

/**
 * Singleton that sends picture messages in order, with at most LIMIT_SEND of them in flight at
 * once. Messages move from waitsendQueue to needsendQueue, then to sendingQueue once eb_ds_send
 * has been called. They stay in sendingQueue until removeQueue is called with their msg_id.
 */
public class PicSendQueue {
	
	/**
	 * Cap on entries in sendingQueue. A new message is taken from the wait queue only while fewer
	 * than this many are in flight. With 2 in flight, later messages wait until removeQueue frees
	 * a slot.
	 */
	private static final int LIMIT_SEND = 2;
	private Vector<SendArgData> waitsendQueue = new Vector<SendArgData>();//等待队列
	private Vector<SendArgData> sendingQueue = new Vector<SendArgData>();//正在发送队列
	private Vector<SendArgData> needsendQueue = new Vector<SendArgData>();//等待发送的队列
	private static PicSendQueue mInstance = new PicSendQueue();
	private volatile boolean flag = true;

	/**
	 * Stops the send loop after its current pass and drops every queued and in-flight entry.
	 * Entries in sendingQueue are forgotten, so later removeQueue calls for them find nothing.
	 */
	public void close(){
		flag = false;
		waitsendQueue.clear();
		sendingQueue.clear();
		needsendQueue.clear();
	}
	
	/**
	 * Starts a new loop only when close() has run. Calling it while the loop is running does
	 * nothing, so two loops never run from repeated start() calls; a loop still sleeping from
	 * before close() sees it is no longer current and ends before the one executor thread runs
	 * the new one.
	 */
	public void start(){
		if (!flag) {
			flag = true;
			sendRunnable = new SendRunnable();
			executor.execute(sendRunnable);
		}
	}
	
	private volatile SendRunnable  sendRunnable = new SendRunnable();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * The send loop starts as soon as the singleton is built, so addQueue works without a start()
	 * call.
	 */
	private PicSendQueue() {
		executor.execute(sendRunnable);
	}

	public static PicSendQueue getInstance() {
		return mInstance;
	}

	/**
	 * 一条待发送图片消息的参数
	 */
	private class SendArgData {
		public Long from_uid;
		public Long chat_id;
		public Long msg_id;
		public byte[] attach;
		public ChatRoomRichMsg pRichMsg;
		public EBChatManager manager;

		public SendArgData(Long from_uid, Long chat_id, Long msg_id, byte[] attach, ChatRoomRichMsg pRichMsg,EBChatManager manager) {
			this.from_uid = from_uid;
			this.chat_id = chat_id;
			this.msg_id = msg_id;
			this.attach = attach;
			this.pRichMsg = pRichMsg;
			this.manager = manager;
		}
	}

	/**
	 * 添加到发送等待队列
	 */
	public void addQueue(Long from_uid, Long chat_id, Long msg_id, byte[] attach, ChatRoomRichMsg pRichMsg,EBChatManager manager){
		// Only appends. The send loop decides when the message is actually sent.
		waitsendQueue.add(new SendArgData(from_uid, chat_id, msg_id, attach, pRichMsg,manager));
	}
	
	/**
	 * 发送完成后从正在发送队列移除
	 * @param msgid
	 */
	public void removeQueue(Long msgid){
		synchronized (sendingQueue) {
			for (SendArgData data : sendingQueue) {
				// Subtracting unboxes both Longs and compares their values; with == two Long
				// objects could differ even when equal, e.g. 1000 and 1000. Entries with no msg_id
				// are never matched.
				if (data.msg_id!=null && msgid-data.msg_id==0) {
					sendingQueue.remove(data);
					// Only the first matching entry is removed; leaving the loop right after
					// remove also keeps the iteration from continuing over a changed Vector.
					break;
				}
			}
		}
	}
	
	private  class SendRunnable implements Runnable{

		@Override
		public void run() {//按队列发送
			while (flag && sendRunnable == this) {
				// Everything promoted on the previous pass is sent here and counted as in flight
				// before the next pass takes more; close() clears the queue only between passes.
				synchronized (needsendQueue) {
					for (SendArgData data : needsendQueue) {
						data.manager.eb_ds_send(data.from_uid, data.chat_id, data.msg_id, data.attach, data.pRichMsg);
						sendingQueue.add(data);
					}
					needsendQueue.clear();
				}
				
				
				synchronized (waitsendQueue) {
					// 每次最多从等待队列取出第一个
					if (sendingQueue.size() < LIMIT_SEND 
							&& waitsendQueue.size()>0) {
						SendArgData data = waitsendQueue.firstElement();
						needsendQueue.add(data);
						waitsendQueue.remove(data);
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
