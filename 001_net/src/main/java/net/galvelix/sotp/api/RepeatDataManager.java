/*
 * Detects repeated incoming frames by sequence number. checkRepeat records each new seq with its
 * arrival time, and clearOverTime later evicts records older than the wait window, after which the
 * same seq is accepted again.
 */
package net.galvelix.sotp.api;

import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.Response;

public class RepeatDataManager {
	// SOTP/2.0响应包集合
	private ConcurrentHashMap<Integer, Response> waitResMaps = new ConcurrentHashMap<Integer, Response>();
	private final int WAIT_TIMES = 15;

	public void clear() {
		waitResMaps.clear();
	}

	/**
	 * An entry is dropped when its receive time is more than WAIT_TIMES*1000 = 15000 ms old: a
	 * frame stored at t is removed by a call at t+15001 but kept by a call at t+15000.
	 */
	public void clearOverTime() {
		long curTime = System.currentTimeMillis();
		for (Response res : waitResMaps.values()) {
			if (curTime - res.getReceiveTime() > WAIT_TIMES * 1000) {
				waitResMaps.remove(res.getSeq());
			}
		}
	}

	/**
	 * Returns true when the seq is already stored. ACK frames, frames with NAck 0 and frames with
	 * seq 0 are never stored and report false.
	 */
	public boolean checkRepeat(Response res) {
		if (SOTPConstants.ACK_STR.equals(res.getHeadType()) || res.getNack() == SOTPConstants.NACK_UNRESPONSE || res.getSeq() == 0)
			return false;
		boolean flag;
		Long curTime = System.currentTimeMillis();
		// The lock makes the containsKey test and the put one step, so two copies of a frame that
		// arrive together cannot both be reported as new.
		synchronized (waitResMaps) {
			flag = waitResMaps.containsKey(res.getSeq());
			if (!flag) {
				res.setReceiveTime(curTime);
				waitResMaps.put(res.getSeq(), res);
			}
		}
		return flag;
	}
}
