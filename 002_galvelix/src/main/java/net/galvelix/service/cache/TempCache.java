/*
 * Holds short-lived counters and buffers: the contact count, emotion download progress,
 * file-transfer data by id, message ids, and callbacks with their times keyed by string. Most
 * getters return the live collections, so callers change them in place.
 */
package net.galvelix.service.cache;

import android.util.Log;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.entity.FileCache;
import net.galvelix.sotp.entity.Response;

public class TempCache {

	/**
	 * Stays -1 until a count has been set.
	 */
	private int contactsCount = -1;

	private int emotionsNum;
	
	private int curEmotionsNum;

	private Vector<Response> fd_send_temp = new Vector<Response>();

	public ConcurrentHashMap<String, EBCallBack> getCallBacks() {
		return callBacks;
	}

	public ConcurrentHashMap<String, Long> getCallBackTimes() {
		return callBackTimes;
	}

	private Map<Long, FileCache> msgdatas = new ConcurrentHashMap<Long, FileCache>();// 文件传输缓存(文件传输ID,Bytes数据)

	private Vector<Long> msgIds = new Vector<Long>();// 消息传输缓存

	private ConcurrentHashMap<String, EBCallBack> callBacks = new ConcurrentHashMap<String, EBCallBack>();

	private ConcurrentHashMap<String, Long> callBackTimes = new ConcurrentHashMap<String, Long>();

	public int getContactsCount() {
		return contactsCount;
	}

	public void setContactsCount(int contactsCount) {
		this.contactsCount = contactsCount;
	}

	public int getEmotionsNum() {
		return emotionsNum;
	}

	public void setEmotionsNum(int emotionsNum) {
		this.emotionsNum = emotionsNum;
	}
	
	public Map<Long, FileCache> getMsgdatas() {
		return msgdatas;
	}

	public Vector<Long> getMsgIds() {
		return msgIds;
	}

	public int getCurEmotionsNum() {
		return curEmotionsNum;
	}

	public void setCurEmotionsNum(int curEmotionsNum) {
		this.curEmotionsNum = curEmotionsNum;
	}

	/**
	 * Reports completion once. When both counts are nonzero and equal (for example 12 of 12), both
	 * are reset to zero, so the next call returns false until new counts are set. A total of 0
	 * never counts as finished.
	 */
	public boolean checkEmotionsFinish(){
		Log.e("checkEmotionsFinish", curEmotionsNum+"|"+emotionsNum);
		if(emotionsNum!=0&&curEmotionsNum!=0&&curEmotionsNum==emotionsNum){
			emotionsNum = 0;
			curEmotionsNum = 0;
			return true;
		}else 
			return false;
	}

	public Vector<Response> getFd_send_temp() {
		return fd_send_temp;
	}

	/**
	 * Replaces the list; callers still holding the old one keep seeing the old contents.
	 */
	public void setFd_send_temp(Vector<Response> fd_send_temp) {
		this.fd_send_temp = fd_send_temp;
	}

}
