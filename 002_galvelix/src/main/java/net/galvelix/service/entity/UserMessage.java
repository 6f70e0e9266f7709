/*
 * Holds one chat message as a mutable bean: chat and message ids, sender and recipient names and
 * ids, type and subtype, text content, and several int fields such as size, pack_len, off_chat and
 * msg_time. There is no logic beyond plain getters and setters, so nothing checks that the fields
 * agree with each other.
 */
package net.galvelix.service.entity;

public class UserMessage {

    /**
     * The id fields are Long and read as null until set, while every int field reads as 0. dep_id
     * is a String here, unlike the Long dep_code in SysMessage and MemberInfo.
     */
    private Long chat_id;
    private String dep_id;
    private String from;
    private Long from_uid;
    private String to;
    private Long to_uid;
    /**
     * Stored as an int rather than a boolean, so any number can be set and no value is rejected.
     */
    private int isPrivate;
    private Long msg_id;
    private int msg_type;
    private String content;
    private int sub_type;
    private int size;
    private int pack_len;
    private int off_chat;
    /**
     * An int holding whatever number the caller sets; no unit or conversion is applied here.
     */
    private int msg_time;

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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Long getChat_id() {
        return chat_id;
    }

    public void setChat_id(Long chat_id) {
        this.chat_id = chat_id;
    }

    public String getDep_id() {
        return dep_id;
    }

    public void setDep_id(String dep_id) {
        this.dep_id = dep_id;
    }

    public Long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(Long from_uid) {
        this.from_uid = from_uid;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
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

    public int getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(int msg_time) {
        this.msg_time = msg_time;
    }

}
