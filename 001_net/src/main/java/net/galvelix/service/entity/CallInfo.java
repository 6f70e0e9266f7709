/*
 * Holds one call's data: the target's id and account, a department code, a server address, the
 * linked chat and card objects, an int progress type and a creation time. Everything is set
 * through setters after construction, except the time, which the constructor stamps.
 */
package net.galvelix.service.entity;

public class CallInfo {
	private String callTo_account;
	
	private Long callid=null;
	private Long callTo=null;
	private Long dep_code=null;
	private String umServer;
	private ChatInfo chatInfo;
	private CardInfo cardInfo;

	/**
	 * Epoch milliseconds from the constructor; setTime can replace it, including with null.
	 */
	private Long time;

	public CallInfo(){
		time=System.currentTimeMillis();
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * Defaults to 0, which equals TYPE_CALLING; setType stores any int without checking it against
	 * the TYPE_ constants.
	 */
	private int type=0;

	public static int TYPE_CALLING=0;
	public static int TYPE_ACCEPT=1;
	public static int TYPE_REJECT=2;
	public static int TYPE_TIMEOUT=3;

	public CardInfo getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public String getCallTo_account() {
		return callTo_account;
	}
	public void setCallTo_account(String callTo_account) {
		this.callTo_account = callTo_account;
	}
	@Override
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append("callid:"+callid+"\n");
		buf.append("callTo:"+callTo+"\n");
		
		buf.append("dep_code:"+dep_code+"\n");
		buf.append("umServer:"+umServer+"\n");
		if(chatInfo!=null){
			buf.append("chatInfo.getChatId():"+chatInfo.getChatId()+"\n");
			buf.append("chatInfo.getCm_server():"+chatInfo.getCm_server());
		}
		return buf.toString();
	}
	
}
