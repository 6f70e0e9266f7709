/*
 * Keeps outgoing frames that expect a reply until a matching ACK arrives. addSendData stores them
 * by seq with the send time, acceptACK removes them, and getList exposes the map to the resending
 * code.
 */
package net.galvelix.sotp.api;

import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;

public class RewireDataManager {
	public static final int SEND_TIMES = 4;// 数据重发次数
	public static final int SEND_WAITTIME = 3;// 重发默认等待时间(秒)
	private ConcurrentHashMap<Integer, SendData> sendDataList = new ConcurrentHashMap<Integer, SendData>();// 待ACK发送的数据集合

	public void clear() {
		sendDataList.clear();
	}

	/**
	 * Frames whose NAck is not NACK_RESPONSE are ignored, and a second frame with the same seq
	 * replaces the first.
	 */
	public void addSendData(SendData sd) {
		if (sd != null && sd.getNack() == SOTPConstants.NACK_RESPONSE) {
			sd.setSendTime(System.currentTimeMillis());
			sendDataList.put(sd.getSeq(), sd);
		}
	}

	public void acceptACK(Response res) {
		if (SOTPConstants.ACK_STR.equals(res.getHeadType()))
			sendDataList.remove(res.getSeq());
	}

	/**
	 * Returns the field itself, so changes made by the caller affect the tracked frames.
	 */
	public ConcurrentHashMap<Integer, SendData> getList() {
		return sendDataList;
	}

}
