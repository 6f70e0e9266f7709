/*
 * Declares the chat operations EBChatManager implements: entering and leaving a chat, announcing
 * and acknowledging messages, and sending, checking and acknowledging block data.
 */
package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.entity.ChatRoomRichMsg;

/**
 * 发送聊天信息管理
 * 
 */
public interface EBChatManagerInterface extends EBBaseManagerInterface {

    /**
     * Announces a message and then, once a msg-id comes back, sends its payload.
     */
    public void send(final Long from_uid,final Long sTo_uid,int iPrivate, final Long chatid, int msg_type,int off_file, ChatRoomRichMsg pRichMsg);
    
    public void eb_cm_enter(int type, Long from_uid, Long dep_code, Long off_uid, Long call_id, Long chat_id, String chat_key, EBCallBack callback);

    public void eb_cm_exit(Long from_uid, Long chat_id, String chat_key, int exit_ses, EBCallBack callback);

    public void eb_cm_msg(Long from_uid, String r_id, Long to_uid, int privateFlag, Long chat_id, Integer msg_type, Integer sub_type, String content,
        Long size, Integer pack_len, Integer off_file, EBCallBack callback);

    public void eb_cm_mack(Long from_uid, Long chat_id, Long r_id, Long msg_id, Integer ack_Type, EBCallBack callback);

    /**
     * Sends the payload of a message that already has a server msg-id.
     */
    public void eb_ds_send(final Long from_uid,final Long chat_id,final Long msg_id,ChatRoomRichMsg pRichMsg);

    public void eb_ds_check(Long from_uid, Long chat_id, Long msg_id, EBCallBack callback);

    public void eb_ds_ack(Long from_uid, Long chat_id, Long msg_id, Integer ack_Type, String is, EBCallBack callback);
}
