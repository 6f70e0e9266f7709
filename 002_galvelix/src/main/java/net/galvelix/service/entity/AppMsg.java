package net.galvelix.service.entity;

/**
 * 应用中心推送的消息(sign_fa_msg), msg_id 用于 eb_a_mack 回执
 */
public class AppMsg {

	/**
	 * A Long, so it is null when the push carries no msg_id.
	 */
	private Long msg_id;

	public Long getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}
}
