/*
 * Declares the chat operations: send() for a whole rich message with its attachment, the chat-room
 * enter, exit, message and acknowledgement requests, and the packet send, integrity check and
 * acknowledgement steps of a file transfer, all answered through EBCallBack except send() and
 * eb_ds_send.
 */
package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.entity.ChatRoomRichMsg;

public interface EBChatManagerInterface extends EBBaseManagerInterface {

	/**
	 * Reports its result through pRichMsg's status instead of a callback, after the message
	 * request and any upload finish.
	 */
	void send(Long from_uid, Long sTo_uid, int iPrivate, final Long chatid, final byte[] attach, final ChatRoomRichMsg pRichMsg);

	/**
	 * 进入聊天群组请求
	 */
	void eb_cm_enter(int type, Long from_uid, Long dep_code, Long off_uid, Long call_id, Long chat_id, String chat_key, EBCallBack callback);

	/**
	 * 退出聊天群组请求
	 */
	void eb_cm_exit(Long from_uid, Long chat_id, String chat_key, int exit_ses, EBCallBack callback);

	/**
	 * 消息发送请求
	 */
	void eb_cm_msg(Long from_uid, String r_id, Long to_uid, int privateFlag, Long chat_id, Integer msg_type, Integer sub_type, String content, Integer size, Integer pack_len, EBCallBack callback);

	/**
	 * 消息确认
	 */
	void eb_cm_mack(Long from_uid, Long chat_id, Long r_id, Long msg_id, Integer ack_Type, EBCallBack callback);

	/**
	 * 文件分包传输
	 */
	void eb_ds_send(Long from_uid, Long chat_id, Long msg_id, byte[] attach, ChatRoomRichMsg pRichMsg);

	/**
	 * 文件完整性验证
	 */
	void eb_ds_check(Long from_uid, Long chat_id, Long msg_id, EBCallBack callback);

	/**
	 * 文件传输确认
	 */
	void eb_ds_ack(Long from_uid, Long chat_id, Long msg_id, Integer ack_Type, String is, EBCallBack callback);

}
