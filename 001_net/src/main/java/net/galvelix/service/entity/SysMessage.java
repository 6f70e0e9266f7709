/*
 * Holds one system message and turns its raw semicolon-separated msg_content into named fields
 * according to msg_type. getMsg_content splits the string once, maps fixed positions to the key
 * constants below for each known type, and caches the map. getF_info likewise caches a CardInfo
 * built from f_info. Both caches are filled on first read, so type and raw strings must be set
 * before that. getMsg_groupidsStr reads the same content again, without caching, to extract group
 * IDs from online-state messages.
 */
package net.galvelix.service.entity;

import java.util.HashMap;
import java.util.Map;

import net.galvelix.service.constants.EB_MSG_TYPE;

import org.apache.commons.lang3.StringUtils;

public class SysMessage {
    // 系统消息ID
    private Long msg_id;
    // 消息发布者ID
    private Long from_uid;
    // 消息发布者名称
    private String from;
    private String f_info;
    // 消息类型
    private int msg_type;
    // 消息内容
    private String msg_content;

    private Long dep_code;

    /**
     * Keys of the map returned by getMsg_content. Subscribe-function messages use their own raw
     * keys instead.
     */
    public static final String CALLID = "callid";

    public static final String CHATID = "chatid";

    public static final String UMSERVER = "UMServer";

    public static final String UMAPPNAME = "UMAppName";

    public static final String UMKEY = "UMKey";

    public static final String DEPNAME = "DepName";

    public static final String EXITACCOUNT = "ExitAccount-UID";

    public static final String REMOVEACCOUNT = "RemoveAccount-UID";

    public static final String ONLINESTATE = "onlinestate";

    public static final String HEADRESOURCEID = "HeadResourceId";

    public static final String CMSERVER = "CMServer";

    public static final String CMAPPNAME = "CMAppName";

    public static final String DESCRIPTION = "description";

    public static final String RESMD5 = "res_md5";

    public static final String CMHTTPSERVER = "cmhttpServer";

    public static final String RESID = "res_id";

    public static final String INDEX = "index";

    public static final String TYPE = "type";

    public static final String ENTCODE = "ent_code";

    public static final String RESTYPE = "res_type";
    /**
     * Cache for getF_info. setF_info does not clear it, so a later f_info is ignored once this has
     * been built.
     */
    private CardInfo f_infoObj;

    /**
     * Cache for getMsg_content. Neither setMsg_content nor setMsg_type clears it.
     */
    private Map<String, String> msg_contentMap;

    public Long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(Long msg_id) {
        this.msg_id = msg_id;
    }

    public Long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(Long from_uid) {
        this.from_uid = from_uid;
    }

    public String getMsg_name() {
        return msg_name;
    }

    public void setMsg_name(String msg_name) {
        this.msg_name = msg_name;
    }

    private String msg_name;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Builds the CardInfo only on the first call and returns the same object afterwards.
     */
    public CardInfo getF_info() {
        if (f_infoObj == null) {
            f_infoObj = new CardInfo(f_info);
        }
        return f_infoObj;
    }

    public void setF_info(String f_info) {
        this.f_info = f_info;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getContent() {
        return msg_content;
    }

    public Map<String, String> getMsg_content() {

        // The map is built only once. A null msg_content or an unlisted msg_type leaves it empty,
        // and that empty map is cached too.
        if (msg_contentMap == null) {
            msg_contentMap = new HashMap<String, String>();
            if (msg_content != null) {
                // split drops trailing empty parts, so "a;;" gives one element. A type that reads
                // a fixed index then throws ArrayIndexOutOfBoundsException if the content is
                // short.
                String[] contents = msg_content.split(";");
                if (msg_type == EB_MSG_TYPE.EB_MSG_RICH.getValue() || msg_type == EB_MSG_TYPE.EB_MSG_FILE.getValue()) {
                    //callid;chatid;UMServer;UMAppName;UMKey
                    msg_contentMap.put(CALLID, contents[0]);
                    // Rich and file messages need all five parts. "7;9;host;app;key" maps callid
                    // to 7, chatid to 9, UMServer to host, UMAppName to app and UMKey to key.
                    msg_contentMap.put(CHATID, contents[1]);
                    msg_contentMap.put(UMSERVER, contents[2]);
                    msg_contentMap.put(UMAPPNAME, contents[3]);
                    msg_contentMap.put(UMKEY, contents[4]);
                } else if (msg_type == EB_MSG_TYPE.EB_MSG_DELETE_GROUP.getValue()) {
                    //DepName;
                    msg_contentMap.put(DEPNAME, contents[0]);
                } else if (msg_type == EB_MSG_TYPE.EB_MSG_EXIT_GROUP.getValue()) {
                    // exitId
                    msg_contentMap.put(EXITACCOUNT, contents[0]);
                } else if (msg_type == EB_MSG_TYPE.EB_MSG_REMOVE_GROUP.getValue()) {
                    //removeId
                    msg_contentMap.put(REMOVEACCOUNT, contents[0]);
                } else if (msg_type == EB_MSG_TYPE.EB_MSG_CALL_2_GROUP.getValue()) {
                    //callid
                    msg_contentMap.put(CALLID, contents[0]);
                } else if (msg_type == EB_MSG_TYPE.EB_MSG_USER_LINE_STATE.getValue()) {
                    // Online-state messages read three leading parts. Any fourth and fifth parts
                    // are group IDs, read by getMsg_groupidsStr.
                    msg_contentMap.put(ONLINESTATE, contents[0]);
                    msg_contentMap.put(UMSERVER, contents[1]);
                    msg_contentMap.put(UMAPPNAME, contents[2]);
                } else if (msg_type == EB_MSG_TYPE.EB_MSG_USER_HEAD_CHANGE.getValue()) {
                    //HeadResourceId;CMServer;CMAppName
                    msg_contentMap.put(HEADRESOURCEID, contents[0]);
                    msg_contentMap.put(CMSERVER, contents[1]);
                    msg_contentMap.put(CMAPPNAME, contents[2]);
                } else if (EB_MSG_TYPE.EB_MSG_EMOTION_INFO.getValue() == msg_type) {// resourceId;CMserver;CMappName;index;type;ent_code;res_type;res_md5;cmhttpServer;description
                    msg_contentMap.put(RESID, contents[0]);
                    msg_contentMap.put(CMSERVER, contents[1]);
                    msg_contentMap.put(CMAPPNAME, contents[2]);
                    msg_contentMap.put(INDEX, contents[3]);
                    msg_contentMap.put(TYPE, contents[4]);
                    msg_contentMap.put(ENTCODE, contents[5]);
                    msg_contentMap.put(RESTYPE, contents[6]);
                    msg_contentMap.put(RESMD5, contents[7]);
                    if (contents.length > 8) {
                        msg_contentMap.put(CMHTTPSERVER, contents[8]);
                    }
                    if (contents.length > 9) {
                        msg_contentMap.put(DESCRIPTION, contents[9]);
                    }
                } else if (EB_MSG_TYPE.EB_MSG_SUBSCRIBE_FUNC_INFO.getValue() == msg_type) {
                    // Each part is a key=value pair. Parts without exactly one "=" are skipped, so
                    // "a=1;b;c=2=3" yields only a→1. A repeated key keeps its last value.
                    for (String content : contents) {
                        String[] strs = content.split("=");
                        if (strs.length == 2) {
                            msg_contentMap.put(strs[0], strs[1]);
                        }
                    }
                }
            }
        }
        return msg_contentMap;
    }

    /**
     * Returns group IDs only for online-state messages. With 4 parts it returns the fourth; with
     * 5, the fourth and fifth joined by a comma ("1;srv;app;100;200" gives "100,200"). Any other
     * count, type or blank content gives null.
     */
    public String getMsg_groupidsStr() {
        if (StringUtils.isNotBlank(msg_content)) {
            String[] contents = msg_content.split(";");
            if (msg_type == EB_MSG_TYPE.EB_MSG_USER_LINE_STATE.getValue()) {
                if (contents.length == 4) {
                    return contents[3];
                } else if (contents.length == 5) {
                    return new StringBuilder().append(contents[3]).append(",").append(contents[4]).toString();
                }
            }
        }
        return null;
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
