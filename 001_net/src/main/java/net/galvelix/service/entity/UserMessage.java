/*
 * Plain holder for one chat message: its IDs, sender and receiver, private or group flag, type and
 * subtype, body with its sizes, offline flag, send time, and the server location of an attached
 * resource. It has no logic. Setters store values as given, boxed Long fields stay null until set
 * and int fields default to 0.
 */
package net.galvelix.service.entity;

// 用户消息
public class UserMessage {
	// 消息ID
	private Long msg_id;
	// 会话ID
	private Long chat_id;
	// 消息发送者UID
	private Long from_uid;
	// 接收者UID
	private Long to_uid;
	/* 1(private)---P2P message; 0---group message */
	private int isPrivate;
	// 消息类型
	private int msg_type;
	// 二级消息类型
	private int sub_type;
	/**
	 * Stored as given. Nothing here parses it by type, unlike SysMessage.
	 */
	private String content;
	// 保存原始大小,消息体大小
	private int size;
	private int pack_len;
	/* 1: 脱机消息 */
	private int off_chat;
	// 消息发送时间
	private String msg_time;
	// 消息句柄指向的资源数据ID
	private Long res_id;

	// 文件资源服务器地址
	private String res_cm_server;
	// 文件资源服务APP名称
	private String res_cm_appname;
	
	/**
	 * res_id, res_cm_server and res_cm_appname are set separately, and nothing here keeps the
	 * three consistent.
	 */
	public Long getRes_id() {
		return res_id;
	}
	public void setRes_id(Long res_id) {
		this.res_id = res_id;
	}
	public String getRes_cm_server() {
		return res_cm_server;
	}
	public void setRes_cm_server(String res_cm_server) {
		this.res_cm_server = res_cm_server;
	}
	public String getRes_cm_appname() {
		return res_cm_appname;
	}
	public void setRes_cm_appname(String res_cm_appname) {
		this.res_cm_appname = res_cm_appname;
	}
	public Long getTo_uid() {
		return to_uid;
	}
	public void setTo_uid(Long to_uid) {
		this.to_uid = to_uid;
	}
	public int getSub_type() {
		return sub_type;
	}
	public void setSub_type(int sub_type) {
		this.sub_type = sub_type;
	}
	public Long getChat_id() {
		return chat_id;
	}
	public void setChat_id(Long chat_id) {
		this.chat_id = chat_id;
	}
	
	public Long getFrom_uid() {
		return from_uid;
	}
	public void setFrom_uid(Long from_uid) {
		this.from_uid = from_uid;
	}
	public int getIsPrivate() {
		return isPrivate;
	}
	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
	public Long getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}
	public int getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getPack_len() {
		return pack_len;
	}
	public void setPack_len(int pack_len) {
		this.pack_len = pack_len;
	}
	public int getOff_chat() {
		return off_chat;
	}
	public void setOff_chat(int off_chat) {
		this.off_chat = off_chat;
	}
	
	/**
	 * Kept as a string. No format is checked or parsed here.
	 */
	public String getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
	
}
