/*
 * Carries one call's identifiers and server address, plus an optional ChatInfo for the chat tied
 * to that call. toString prints each field on its own line for logging.
 */
package net.galvelix.service.entity;

public class CallInfo {
	/**
	 * All three Long ids start as null, so callers must check for null before unboxing them.
	 */
	private Long callid=null,
			callTo=null,
			dep_code=null;
	private String umServer;
	private ChatInfo chatInfo;
	
	public ChatInfo getChatInfo() {
		return chatInfo;
	}
	public void setChatInfo(ChatInfo chatInfo) {
		this.chatInfo = chatInfo;
	}
	public Long getDep_code() {
		return dep_code;
	}
	public void setDep_code(Long dep_code) {
		this.dep_code = dep_code;
	}
	public Long getCallid() {
		return callid;
	}
	public void setCallid(Long callid) {
		this.callid = callid;
	}
	public Long getCallTo() {
		return callTo;
	}
	public void setCallTo(Long callTo) {
		this.callTo = callTo;
	}
	public String getUmServer() {
		return umServer;
	}
	public void setUmServer(String umServer) {
		this.umServer = umServer;
	}
	/**
	 * Prints the chat id and chat server only when chatInfo is set. The last line has no trailing
	 * newline.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("callid:" + callid + "\n");
		buf.append("callTo:" + callTo + "\n");
		buf.append("dep_code:" + dep_code + "\n");
		buf.append("umServer:" + umServer + "\n");
		if (chatInfo != null) {
			buf.append("chatInfo.getChatId():" + chatInfo.getChatId() + "\n");
			buf.append("chatInfo.getCm_server():" + chatInfo.getCm_server());			
		}
		return buf.toString();
	}
	
	
}
