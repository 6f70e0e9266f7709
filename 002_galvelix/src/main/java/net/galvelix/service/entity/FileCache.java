/*
 * Tracks a file that arrives in fixed-size chunks, keyed by byte offset, until every chunk is in.
 * ailist holds the offsets still missing, and fileDataMap holds the received bytes. Both are
 * updated together under the ailist lock in addFileData. The progress, speed and time methods
 * derive their values from the received bytes and the two timestamps set by callers. getData joins
 * the chunks once checkFinish reports that none are missing.
 */
package net.galvelix.service.entity;

import com.misavia.utils.AbMd5;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.utils.ByteUtils;
import net.galvelix.utils.DateStrUtils;

public class FileCache {
	private Long msgId;
	private Long chatId;
	private Vector<Integer> ailist;
	private int totalSize;
	private int pack_len;

	private String fileName;

	private String filePath;
	
	private int sub_type;
	private long startTime = 0;
	private long curReceiveTime = 0;
	private Map<Integer, byte[]> fileDataMap = new ConcurrentHashMap<Integer, byte[]>();
	
	private String cmServer;

	/**
	 * Fills ailist with the start offset of each expected chunk, rounding the chunk count up. For
	 * example, totalSize 2500 and pack_len 1000 give n=2, then 3, so the offsets are 0, 1000 and
	 * 2000. A totalSize of 0 gives an empty list that is finished at once, and a pack_len of 0
	 * throws ArithmeticException.
	 */
	public FileCache(Long msgId, Long chatId, int totalSize, int pack_len) {
		this.totalSize = totalSize;
		this.pack_len = pack_len;
		this.msgId = msgId;
		this.chatId = chatId;
		ailist = new Vector<Integer>();
		int n = totalSize / pack_len;
		if (n * pack_len != totalSize) {
			n++;
		}
		for (int i = 0; i < n; i++) {
			ailist.add(i * pack_len);
		}
	}
	
	public String getCmServer() {
		return cmServer;
	}

	public int getSub_type() {
		return sub_type;
	}

	public void setSub_type(int sub_type) {
		this.sub_type = sub_type;
	}

	public void setCmServer(String cmServer) {
		this.cmServer = cmServer;
	}

	/**
	 * The temp name is the MD5 of fileName plus ".temp", placed under filePath.
	 */
	public String getTempFilePathName() {
		return getFilePath() + AbMd5.MD5(fileName)
				+ ".temp";
	}

	public Vector<Integer> getAilist() {
		return ailist;
	}

	public Long getMsgId() {
		return msgId;
	}

	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}

	public Long getChatId() {
		return chatId;
	}

	public void setChatId(Long chatId) {
		this.chatId = chatId;
	}

	public String getTotalSizeStr() {
		return ByteUtils.getSize(totalSize);
	}

	public int getCurSize() {
		int length = 0;
		for (byte[] b : fileDataMap.values())
			length += b.length;
		return length;
	}
	
	public String getPercent() {
		return ByteUtils.percent(getCurSize(),
				totalSize);
	}

	/**
	 * Returns bytes per second formatted by ByteUtils, using whole seconds with a minimum of one.
	 * For example, 3000 bytes over 2500 ms gives time 2 and a rate of 1500. It returns "0" if
	 * either timestamp is unset or no bytes have arrived.
	 */
	public String getCurSpeed() {
		if(getCurSize()==0||curReceiveTime==0||startTime==0||(curReceiveTime-startTime)==0){
			return "0";
		}else{		
			long time = (curReceiveTime - startTime) / 1000;
			if (time < 1) {
				time = 1;
			}
			return ByteUtils.getSize(getCurSize() / time);			
		}
	}
	
	public String getTimeStr(){
		if((curReceiveTime - startTime) == 0){
			return "0";
		}else{
			return DateStrUtils.format((curReceiveTime - startTime));			
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public Map<Integer, byte[]> getFileDataMap() {
		return fileDataMap;
	}

	/**
	 * Returns the pending chunk numbers, each offset divided by pack_len, joined by commas, for
	 * example "0,2". It returns null when nothing is pending.
	 */
	public String getAckDataIndexs() {
		synchronized (ailist) {
			if (ailist.isEmpty())
				return null;
			StringBuffer buffer = new StringBuffer();
			for (Integer i : ailist) {
				buffer.append(i / pack_len + ",");
			}
			return buffer.substring(0, buffer.length() - 1);
		}
	}

	public boolean checkFinish() {
		return ailist.isEmpty();
	}

	/**
	 * Sorts the offsets ascending and copies the chunks back to back into a totalSize array. Any
	 * gap leaves trailing zero bytes.
	 */
	public byte[] getData() {
		byte[] newbyte = new byte[totalSize];
		Object[] indexs = fileDataMap.keySet().toArray();
		Arrays.sort(indexs);
		int index = 0;
		for (int i = 0; i < indexs.length; i++) {
			System.arraycopy(fileDataMap.get(indexs[i]), 0, newbyte, index,
					fileDataMap.get(indexs[i]).length);
			index += fileDataMap.get(indexs[i]).length;
		}
		return newbyte;
	}

	/**
	 * Index is a byte offset, not a chunk number. Data is stored only while that offset is still
	 * pending, so duplicates and unknown offsets are ignored. Removing the offset and storing the
	 * data happen under one lock, so checkFinish and getAckDataIndexs always see both changes
	 * together.
	 */
	public void addFileData(int index, byte[] data) {
		synchronized (ailist) {
			int i = ailist.indexOf(index);
			if (i >= 0) {
				ailist.remove(i);
				fileDataMap.put(index, data);
			}
		}
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getPack_len() {
		return pack_len;
	}

	public void setPack_len(int pack_len) {
		this.pack_len = pack_len;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Uses only the last path component of fileName, so any directories in the name are dropped
	 * before it is joined to filePath.
	 */
	public String getFilePathName(){
		return getFilePath() + baseName(fileName);
	}

	private static String baseName(String name) {
		if (name == null) {
			return name;
		}
		return new File(name).getName();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getCurReceiveTime() {
		return curReceiveTime;
	}

	public void setCurReceiveTime(long curReceiveTime) {
		this.curReceiveTime = curReceiveTime;
	}

}
