/*
 * Tracks a file received in fixed-size packets. The constructor lists the byte offset of every
 * expected packet. addFileData moves each arriving packet from that outstanding list into a map
 * keyed by offset, and getData joins the stored packets in offset order once checkFinish reports
 * nothing outstanding. curSize, startTime and curReceiveTime are set by callers and feed the
 * percent, speed and elapsed-time strings. The outstanding list is guarded by synchronizing on
 * itself, and the packet map is a ConcurrentHashMap.
 */
package net.galvelix.service.entity;

import com.misavia.utils.AbMd5;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.utils.ByteUtils;
import net.galvelix.utils.DateStrUtils;

public class FileCache {
    private Long msgId;
    private Long chatId;
    /**
     * Byte offsets of packets not yet received; addFileData removes each offset as its packet is
     * accepted.
     */
    private Vector<Long> ailist;
    private long totalSize;
    private long curSize;
    private int pack_len;
    private String 	fileName;
    private String 	filePath;
	private int sub_type;
	private String msg_time;
    private long startTime=0;
    private long curReceiveTime = 0;
    private Map<Long,byte[]> fileDataMap=new ConcurrentHashMap<Long,byte[]>();
    private String   cmServer;

    public FileCache(Long msgId, Long chatId, long totalSize, int pack_len) {
        this.totalSize = totalSize;
        this.pack_len = pack_len;
        this.msgId = msgId;
        this.chatId = chatId;
        this.ailist = new Vector<Long>();
        // Rounds the packet count up: totalSize 2500 with pack_len 1000 gives 2, 2*1000-2500 is
        // -500, so n becomes 3 and the offsets are 0, 1000 and 2000.
        long n = totalSize / pack_len;
        if (n*pack_len - totalSize != 0)
            n++;
        for (long i = 0; i < n; i++) {
            ailist.add(i * pack_len);
        }
    }

	public String getMsg_time() {
		return msg_time;
	}

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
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
    public String getTempFilePathName() {
        // filePath is used as a plain prefix with no separator added, followed by the AbMd5.MD5
        // digest of fileName and a ".temp" suffix.
        return getFilePath()+AbMd5.MD5(fileName)+".temp";
    }
    public Vector<Long> getAilist() {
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
    public String getTotalSizeStr(){
        return ByteUtils.getSize(totalSize);
    }
    public void updateCurSize(long size){
        // Accumulated separately from fileDataMap; callers add each packet's size themselves.
        this.curSize += size;
    }
    public long getCurSize(){
        return curSize ;
    }
    public String getPercent(){
        return ByteUtils.percent(getCurSize(), totalSize);
    }

    public String getCurSpeed() {
        if (getCurSize()==0||curReceiveTime==0||startTime==0||curReceiveTime-startTime==0) {
            return "0";
        }else {
            // Elapsed milliseconds are floored to whole seconds with a minimum of 1, so 3,000,000
            // bytes over 2500 ms reports 1,500,000 bytes per second.
            long time=(curReceiveTime-startTime)/1000;    //unit:s
            if (time<1) {
                time=1;
            }
            return ByteUtils.getSize((getCurSize()/time));
        }
    }
    public String getTimeStr(){
        if (curReceiveTime-startTime==0) {
            return "0";
        }
        return DateStrUtils.format(curReceiveTime-startTime);
    }
    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public Map<Long,byte[]> getFileDataMap() {
        return fileDataMap;
    }

    public String getAckDataIndexs(){
    	synchronized (ailist) {
    		if(!ailist.isEmpty()){
                StringBuffer buffer=new StringBuffer();
                int num=0;
                for(Long index:ailist){
                    // Stops after 141 numbers (num 0 through 140). Each offset is divided by
                    // pack_len to give a packet number, so outstanding offsets 1000 and 2000 with
                    // pack_len 1000 give "1,2" once the trailing comma is cut.
                    if (num>140) {
                        break;
                    }
                    
                    buffer.append(index/pack_len + ",");
                    num++;
                }
                return buffer.substring(0, buffer.length()-1);
    		}
    		return null;
			
		}
    }
    
    public boolean checkFinish(){
        return ailist.isEmpty();
    }
    public byte[] getData(){
        byte[] newbyte=new byte[new Long(totalSize).intValue()];
        Object[] indexs= fileDataMap.keySet().toArray();
        // Keys are Long offsets, so the natural sort puts packets in file order before they are
        // copied back to back into an array of totalSize bytes.
        Arrays.sort(indexs);
        int index=0;
        for (int i = 0; i < indexs.length; i++) {
            System.arraycopy(fileDataMap.get(indexs[i]), 0, newbyte, index, fileDataMap.get(indexs[i]).length);
            index += fileDataMap.get(indexs[i]).length;
        }
        return newbyte;
    }
    public void addFileData(long index,byte[] data){
        synchronized (ailist) {
            // The autoboxed offset is found by equals. An offset that is not outstanding,
            // including a repeat of one already received, is ignored and its data is not stored.
            int i = ailist.indexOf(index);
            if (i >= 0) {
                ailist.remove(i);
                fileDataMap.put(index, data);
            }
		}
    }

    public long getTotalSize() {
        return totalSize;
    }
    public void setTotalSize(long totalSize) {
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
    public String getFilePathName(){
        return filePath+fileName;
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
