/*
 * Holds a chat's id, server address and key.
 */
package net.galvelix.service.entity;

public class ChatInfo {
	private Long chatId;
	private String cm_server;
	private String chatkey;

	public Long getChatId() {
		return chatId;
	}

	public void setChatId(Long chatId) {
		this.chatId = chatId;
	}

	public String getCm_server() {
		return cm_server;
	}

	public void setCm_server(String cm_server) {
		this.cm_server = cm_server;
	}

	public String getChatkey() {
		return chatkey;
	}

	public void setChatkey(String chatkey) {
		this.chatkey = chatkey;
	}
	
	/**
	 * Joins the fields with "|" in the order id, server, key; unset fields print as "null".
	 */
	public String toString(){
		return chatId+"|"+cm_server+"|"+chatkey;
	}
	
	
	
}
