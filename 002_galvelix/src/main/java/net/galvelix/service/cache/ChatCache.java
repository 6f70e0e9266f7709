/*
 * Keeps per-id chat session state in memory: call records keyed by a peer user id or a group code,
 * lists of sent and received rich messages keyed by recipient, and an online flag per user. A call
 * record is created by addUserCall or addGroupCall. setCallId, setCallUmServer and addChatInfo
 * then fill it in, and they do nothing when no record exists yet, so an add has to come first.
 * Lookups by call id or chat id scan every record in turn. removeCall drops both the call record
 * and the pending sent messages stored under the same id.
 */
package net.galvelix.service.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.service.entity.CallInfo;
import net.galvelix.service.entity.ChatInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;

public class ChatCache {
		
	/**
	 * Outgoing messages per recipient id. Lists are created lazily by addSendChatMsgsCache and
	 * dropped by removeSendChatMsgsCache or removeCall.
	 */
	private Map<Long,Vector<ChatRoomRichMsg>> sendChatMsgsCache = new ConcurrentHashMap<Long,Vector<ChatRoomRichMsg>>();//发送消息缓存

	private Map<Long,Vector<ChatRoomRichMsg>> chatMsgs = new ConcurrentHashMap<Long,Vector<ChatRoomRichMsg>>();//接收消息缓存
	
	/**
	 * An id that was never marked reads as offline in getChatUserState.
	 */
	private Map<Long,Boolean> chatUserStates = new ConcurrentHashMap<Long,Boolean>();

	/**
	 * Keyed by the peer user id (callTo) for user calls or by dep_code for group calls; both kinds
	 * share one key space.
	 */
	private Map<Long,CallInfo> calls = new ConcurrentHashMap<Long,CallInfo>();//会话管理缓存
	
	/**
	 * Adds a record only when none exists for toId, so a second call with a different callid
	 * leaves the old call id in place (setCallId changes it). Locking on calls makes the check and
	 * put one step across all four add methods.
	 */
	public void addUserCall(Long toId,Long callid){
		synchronized (this.calls) {
			if(!calls.containsKey(toId)){
				CallInfo callinfo = new CallInfo();
				callinfo.setCallTo(toId);
				callinfo.setCallid(callid);
				calls.put(toId, callinfo);
			}
		}
	}

	public void addUserCall(Long toId){
		synchronized (this.calls) {
			if(!calls.containsKey(toId)){
				CallInfo callinfo = new CallInfo();
				callinfo.setCallTo(toId);
				calls.put(toId, callinfo);
			}
		}
	}
	
	/**
	 * Same as addUserCall, but the record is keyed and tagged by the group code instead of a peer
	 * id.
	 */
	public void addGroupCall(Long dep_code,Long callid){
		synchronized (this.calls) {
			if(!calls.containsKey(dep_code)){
				CallInfo callinfo = new CallInfo();
				callinfo.setDep_code(dep_code);
				callinfo.setCallid(callid);
				calls.put(dep_code, callinfo);
			}
		}
	}
	
	public void addGroupCall(Long dep_code){
		synchronized (this.calls) {
			if(!calls.containsKey(dep_code)){
				CallInfo callinfo = new CallInfo();
				callinfo.setDep_code(dep_code);
				calls.put(dep_code, callinfo);
			}
		}
	}
	
	/**
	 * Ignored when no record has been added under id.
	 */
	public void setCallUmServer(Long id,String umServer){
		CallInfo callinfo = calls.get(id);
		if(callinfo!=null){
			callinfo.setUmServer(umServer);
		}
	}
	
	public void setCallId(Long id,Long callid){
		CallInfo callinfo = calls.get(id);
		if(callinfo!=null){
			callinfo.setCallid(callid);
		}
	}
	
	/**
	 * Long values are compared by subtraction, not ==, because == would compare boxed references.
	 * Only the last match is removed, keyed like removeCallByCallid: a positive dep_code wins over
	 * callTo.
	 */
	public void removeCallByChatid(Long chatid){
		Long id = null;
		for (CallInfo call : calls.values()) {
			ChatInfo chat = call.getChatInfo();
			if(chat!=null&&((chat.getChatId()-chatid)==0)){
				id = call.getCallTo();
				if(call.getDep_code()!=null&&call.getDep_code()>0) id = call.getDep_code();
			}
		}
		if(id!=null)
			calls.remove(id);
	}
	
	/**
	 * Uses the same key choice as removeCallByChatid, so a record with dep_code 7 and callTo 3 is
	 * removed under 7. A match with no callTo and no positive dep_code leaves id null, and nothing
	 * is removed.
	 */
	public void removeCallByCallid(Long callId){
		Long id = null;
		for (CallInfo call : calls.values()) {
			if(call.getCallid()!=null&&(callId-call.getCallid())==0){
				if(call.getCallTo()!=null) id = call.getCallTo();
				if(call.getDep_code()!=null&&call.getDep_code()>0) id = call.getDep_code();
			}
		}
		if(id!=null)
			calls.remove(id);
	}
	
	/**
	 * Removes both caches under one id, so a peer's pending sent messages go with its call record.
	 */
	public void removeCall(Long id){
		calls.remove(id);
		sendChatMsgsCache.remove(id);
	}
	
	public void addChatInfo(Long id,ChatInfo chatInfo){
		CallInfo call = calls.get(id);
		if(call!=null){
			call.setChatInfo(chatInfo);
		}
	}
	
	public CallInfo getCallInfo(Long id){
		return calls.get(id);
	}
	
	/**
	 * Matches on the call id, not a chat id, and returns the first match in map iteration order.
	 */
	public CallInfo getCallFromChatId(Long callId){
		for (CallInfo call : calls.values()) {
			if(call.getCallid()!=null&&(call.getCallid()-callId)==0)
				return call;
		}
		return null;
	}
	
	public ChatInfo getChatInfo(Long id){
		CallInfo call = calls.get(id);
		if(call!=null){
			return call.getChatInfo();
		}
		return null;
	}
	
	/**
	 * Adds one entry per call record, including null for records whose ChatInfo has not been set
	 * yet.
	 */
	public Vector<ChatInfo> getAllChatInfos(){
		Vector<ChatInfo> chats = new Vector<ChatInfo>();
		for(CallInfo call : calls.values()){
			chats.add(call.getChatInfo());
		}
		return chats;
	}
	
	public ChatInfo getChatInfoFromChatId(Long chatId){
		Iterator<CallInfo> iterator = this.calls.values().iterator();
		while(iterator.hasNext()){
			CallInfo call = iterator.next();
			ChatInfo chatInfo = call.getChatInfo();
			if(chatInfo!=null&&(chatInfo.getChatId()-chatId)==0){
				return chatInfo;
			}
		}
		return null;
	}
	
	public boolean getChatUserState(Long user){
		Boolean state = chatUserStates.get(user);
		if(state==null) return false;
		return state;
	}
	
	public  void chatUserOnLine(Long user){
		chatUserStates.put(user,true);
	}
	
	public void chatUserOffLine(Long user){
		chatUserStates.put(user,false);
	}
	
	public void addSendChatMsgsCache(Long sTo,ChatRoomRichMsg pRichMsg){
		synchronized (sendChatMsgsCache) {
			// The lock makes create-then-add atomic, so two threads queuing for the same sTo end
			// up sharing one list.
			if(sendChatMsgsCache.get(sTo)==null) sendChatMsgsCache.put(sTo, new Vector<ChatRoomRichMsg>());
			sendChatMsgsCache.get(sTo).add(pRichMsg);
		}
	}
	
	/**
	 * Returns the live map, so changes made by the caller change the cache.
	 */
	public Map<Long,Vector<ChatRoomRichMsg>> getChatMsgs(){
		return chatMsgs;
	}
	
	public void addChatMsgs(Long sTo,ChatRoomRichMsg pRichMsg){
		synchronized (chatMsgs) {
			if(chatMsgs.get(sTo)==null) chatMsgs.put(sTo, new Vector<ChatRoomRichMsg>());
			chatMsgs.get(sTo).add(pRichMsg);
		}
	}
	
	/**
	 * For an unknown id an empty list is created and stored, so messages the caller adds stay
	 * cached. A null id gets a detached empty list, because ConcurrentHashMap rejects null keys.
	 */
	public Vector<ChatRoomRichMsg> getChatMsgs(Long to){
		if(to==null) return new Vector<ChatRoomRichMsg>();
		synchronized (chatMsgs) {
			if(chatMsgs.get(to)==null) chatMsgs.put(to, new Vector<ChatRoomRichMsg>());
		}
		return chatMsgs.get(to);
	}
	
	/**
	 * Returns null when nothing has been queued for to.
	 */
	public Vector<ChatRoomRichMsg> getSendChatMsgsCache(Long to){
		return sendChatMsgsCache.get(to);
	}
	
	public void removeSendChatMsgsCache(Long sTo){
		synchronized (sendChatMsgsCache) {
			if(sendChatMsgsCache.get(sTo)!=null)sendChatMsgsCache.remove(sTo);
		}
	}

}
