/*
 * Synchronized counter shared by all callers that hands out call ids 1, 2, 3 and so on.
 */
package net.galvelix.utils;

public class CallId {
	
	private static long cid=0;
	
	public synchronized static long generate(){
		// 达到上限后返回0，计数器本身不重置
		if(cid>=0xFFFFFFFFL){
			return 0;
		}
		cid=cid+1;
		return cid;
	}
	
	
}
