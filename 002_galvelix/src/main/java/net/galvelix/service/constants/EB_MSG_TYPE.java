/*
 * Message type codes fall into bands: 0 to 2 for content, 0x101 to 0x106 for group and call
 * events, and 0x111 and up for user state and resource notices.
 */
package net.galvelix.service.constants;

/**
 * 消息类型值
 

 */
public enum EB_MSG_TYPE {

	/**
	 * 未知类型
	 */
	EB_MSG_UNKNOWN(0),
	
	/**
	 * 普通的消息
	 */
	EB_MSG_RICH(1),
	
	EB_MSG_FILE(2),			// 附件信息
	
	/**
	 * 解散群
	 */
	EB_MSG_DELETE_GROUP(0x101),
	
	/**
	 * 退出群
	 */
	EB_MSG_EXIT_GROUP(0x102),
	
	/**
	 * 更新群
	 */
	EB_MSG_UPDATE_GROUP(0x103),
	
	/**
	 * 移除群
	 */
	EB_MSG_REMOVE_GROUP(0x104),
	
	/**
	 * 呼叫群
	 */
	EB_MSG_CALL_2_GROUP(0x105),
	
	EB_MSG_USER_ONLINE_INCALL(0x106),	// 点对点会话呼叫，会话加入时状态消息通知
	EB_MSG_USER_LINE_STATE(0x111),	// 状态改变，用户在线状态信息（参见EB_USER_LINE_STATE）
	EB_MSG_ONLINE_ANOTHER(0x112),	// 在线提示
	EB_MSG_USER_HEAD_CHANGE(0x121),	// 头像改变，用户头像信息更改
	EB_MSG_DELETE_RESOURCE(0x131),	// 删除资源消息
	EB_MSG_EMOTION_INFO(0x132);		// 资源自定义表情信息
	
	/**
	 * There is no lookup by number here, so a raw code has to be compared against each constant's
	 * getValue().
	 */
	private final int value;

	private EB_MSG_TYPE(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
