/*
 * Keeps in-memory state shared between the service threads and UIHandler: callbacks and their
 * last-result times keyed by CallBackUtils keys, a per-message check counter, emotion download
 * progress, file message maps and id vectors, and a vector of pending responses. The getters hand
 * out the live collections, so callers add and remove entries directly instead of going through
 * methods here.
 */
package net.galvelix.service.cache;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.entity.FileCache;
import net.galvelix.sotp.entity.Response;

/**
 * 临时数据存放、消息回调、文件消息
 *
 */
public class TempCache {
	
	
	/**
	 * 消息回调
	 */
	private ConcurrentHashMap<String, EBCallBack> callBacks = new ConcurrentHashMap<String, EBCallBack>();
	
	/**
	 * Last time, in System.currentTimeMillis milliseconds, that UIHandler delivered a result for
	 * the callback stored under the same key.
	 */
	private ConcurrentHashMap<String, Long> callBackTimes = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Counter per message id; an id never added reads as 0, so the first addDs_check_times(42)
	 * stores 1 and the second stores 2.
	 */
	private ConcurrentHashMap<Long, Integer> ds_check_times = new ConcurrentHashMap<Long, Integer>();
	
	
	public Integer getDs_check_times(Long msgid) {
		Integer times =  ds_check_times.get(msgid);
		if(times == null) return 0;
		return times;
	}

	public void addDs_check_times(Long msgid) {
		ds_check_times.put(msgid, getDs_check_times(msgid)+1);
	}



	public ConcurrentHashMap<String, EBCallBack> getCallBacks() {
		return callBacks;
	}

	public ConcurrentHashMap<String, Long> getCallBackTimes() {
		return callBackTimes;
	}

	
	/**
	 * 表情版本下载
	 */
	private int emotionsNum;
	
	private int curEmotionsNum;
	
	public int getEmotionsNum() {
		return emotionsNum;
	}

	public void setEmotionsNum(int emotionsNum) {
		this.emotionsNum = emotionsNum;
	}

	private Map<Long, FileCache> msgdatas = new ConcurrentHashMap<Long, FileCache>();
	
	private Vector<Long> msgIds = new Vector<Long>();
	
	private Vector<Long> msgFinishIds = new Vector<Long>();
	
	public Map<Long, FileCache> getMsgdatas() {
		return msgdatas;
	}

	public Vector<Long> getMsgIds() {
		return msgIds;
	}
	
	public Vector<Long> getMsgFinishIds() {
		return msgFinishIds;
	}
	
	public int getCurEmotionsNum() {
		return curEmotionsNum;
	}

	public void setCurEmotionsNum(int curEmotionsNum) {
		this.curEmotionsNum = curEmotionsNum;
	}
	
	/**
	 * 检查表情是否下载完毕
	 * @return
	 */
	public boolean checkEmotionsFinish() {
		
		// Returns true only once per completed batch: with emotionsNum 5 and curEmotionsNum 5 both
		// are reset to 0, so the next call hits this zero check and returns false until new counts
		// are set.
		if (emotionsNum == 0||curEmotionsNum == 0) {
			return false;
		}
		
		if (curEmotionsNum == emotionsNum) {
			emotionsNum = 0;
			curEmotionsNum = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * 临时通话
	 */
	
	private Vector<Response> fd_send_temp = new Vector<Response>();

	public Vector<Response> getFd_send_temp() {
		return fd_send_temp;
	}

	/**
	 * Replaces the vector outright; a reference taken earlier from getFd_send_temp still points at
	 * the old one.
	 */
	public void setFd_send_temp(Vector<Response> fd_send_temp) {
		this.fd_send_temp = fd_send_temp;
	}

}
