/*
 * Carries one system message: the sender id and name, a raw card string, a type code and a raw
 * semicolon-separated content string. Two getters parse lazily and cache their result. getF_info
 * wraps the card string in a CardInfo, and getMsg_content splits the content into a map keyed by
 * the public constants, choosing the field layout from msg_type. Each cache is built once on first
 * read and the setters never clear it, so msg_type, msg_content and f_info must be set before the
 * matching getter is first called.
 */
package net.galvelix.service.entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.galvelix.service.constants.EB_MSG_TYPE;

public class SysMessage {

    private Long from_uid;
    private String from;
    private String f_info;
    private int msg_type;
    private String msg_content;
    private Long dep_code;
    
    /**
     * Keys of the map that getMsg_content returns. Several layouts reuse one key, such as CALLID
     * for rich, file and call-to-group messages, and CMSERVER for head-change and emotion-info
     * messages.
     */
    public static final String CALLID = "callid";
    public static final String CHATID = "chatid";
    public static final String UMSERVER = "UMServer";
    public static final String UMAPPNAME = "UMAppName";
    public static final String UMKEY = "UMKey";
    public static final String DEPNAME="DepName";
    public static final String EXITACCOUNT="ExitAccount";
    public static final String REMOVEACCOUNT="RemoveAccount";
    public static final String ONLINESTATE="onlinestate";
    public static final String HEADRESOURCEID="HeadResourceId";
    public static final String CMSERVER="CMServer";
    public static final String CMAPPNAME="CMAppName";
    public static final String RESID="res_id";
    public static final String INDEX="index";
    public static final String TYPE="type";
    public static final String ENTCODE="ent_code";
    public static final String RESTYPE="res_type";

    /**
     * Caches filled on first read; null means not parsed yet.
     */
    private CardInfo f_infoObj;
    private Map<String,String> msg_contentMap;

    public Long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(Long from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The CardInfo is built from whatever f_info holds at the first call, and every later call
     * returns that same object.
     */
    public CardInfo getF_info() {
        if(f_infoObj==null)
            f_infoObj = new CardInfo(f_info);
        return f_infoObj;
    }

    /**
     * Has no effect on a CardInfo already returned by getF_info, since the cached object is not
     * reset here.
     */
    public void setF_info(String f_info) {
        this.f_info = f_info;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    // 首次调用时按消息类型解析以分号分隔的消息内容
    public Map<String, String> getMsg_content() {
        // Built only once. A null msg_content, or a msg_type that matches none of the branches,
        // leaves the map empty rather than null.
        if(msg_contentMap==null){
            msg_contentMap = new HashMap<String,String>();
            if (msg_content != null) {
                // String.split drops trailing empty fields, so "a;b;;" gives only 2 parts; the
                // array is padded to the 7 fields the longest type reads, and a field that is not
                // there maps to null.
                String msg_content_arr[] = Arrays.copyOf(msg_content.split(";"), 7);

                // Rich and file messages share one five-field layout: call id, chat id, UM server,
                // UM app name and UM key.
                if(msg_type==EB_MSG_TYPE.EB_MSG_RICH.getValue()||msg_type==EB_MSG_TYPE.EB_MSG_FILE.getValue()) {
                    msg_contentMap.put(CALLID, msg_content_arr[0]);
                    msg_contentMap.put(CHATID, msg_content_arr[1]);
                    msg_contentMap.put(UMSERVER, msg_content_arr[2]);
                    msg_contentMap.put(UMAPPNAME, msg_content_arr[3]);
                    msg_contentMap.put(UMKEY, msg_content_arr[4]);
                }else if(msg_type==EB_MSG_TYPE.EB_MSG_DELETE_GROUP.getValue()){
                    msg_contentMap.put(DEPNAME, msg_content_arr[0]);
                }else if(msg_type==EB_MSG_TYPE.EB_MSG_EXIT_GROUP.getValue()){
                    msg_contentMap.put(EXITACCOUNT, msg_content_arr[0]);
                }else if(msg_type==EB_MSG_TYPE.EB_MSG_REMOVE_GROUP.getValue()){
                    msg_contentMap.put(REMOVEACCOUNT, msg_content_arr[0]);
                }else if(msg_type==EB_MSG_TYPE.EB_MSG_CALL_2_GROUP.getValue()){
                    msg_contentMap.put(CALLID, msg_content_arr[0]);

                }else if(msg_type==EB_MSG_TYPE.EB_MSG_USER_LINE_STATE.getValue()) {
                    msg_contentMap.put(ONLINESTATE, msg_content_arr[0]);
                    msg_contentMap.put(UMSERVER, msg_content_arr[1]);
                    msg_contentMap.put(UMAPPNAME, msg_content_arr[2]);
                }else if(msg_type==EB_MSG_TYPE.EB_MSG_USER_HEAD_CHANGE.getValue()) {
                    msg_contentMap.put(HEADRESOURCEID, msg_content_arr[0]);
                    msg_contentMap.put(CMSERVER, msg_content_arr[1]);
                    msg_contentMap.put(CMAPPNAME, msg_content_arr[2]);
                }else if(EB_MSG_TYPE.EB_MSG_EMOTION_INFO.getValue()==msg_type){
                    msg_contentMap.put(RESID, msg_content_arr[0]);
                    msg_contentMap.put(CMSERVER, msg_content_arr[1]);
                    msg_contentMap.put(CMAPPNAME, msg_content_arr[2]);
                    msg_contentMap.put(INDEX, msg_content_arr[3]);
                    msg_contentMap.put(TYPE, msg_content_arr[4]);
                    msg_contentMap.put(ENTCODE, msg_content_arr[5]);
                    msg_contentMap.put(RESTYPE, msg_content_arr[6]);
                }
            }
        }
        // All values stay strings, so callers parse numbers themselves. The same mutable map is
        // handed out on every call, so one caller's change is seen by later callers.
        return msg_contentMap;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public Long getDep_code() {
        return dep_code;
    }

    public void setDep_code(Long dep_code) {
        this.dep_code = dep_code;
    }

}
