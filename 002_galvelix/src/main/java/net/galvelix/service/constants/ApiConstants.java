/*
 * Groups plain int flags used across the service, each group with its own small code range, plus a
 * fixed chat image width.
 */
package net.galvelix.service.constants;

/**
 * 方法常量
 * 
 * 
 */
public class ApiConstants
{

    /**
     * 标志位 - 成员加载中 : 0
     */
    public static final int EB_ENT_LOAD_NOTLOAD_EMP = 0;

    /**
     * 标志位 - 成员加载完毕 ： 1
     */
    public static final int EB_ENT_LOAD_LOAD_EMP = 1;

    /**
     * 标志位 - EB_L_QUERY_REG_NOMAL : 0 - 普通查询
     */
    public static final int EB_L_QUERY_REG_NOMAL = 0;

    /**
     * 标志位 - EB_L_QUERY_REG_REGISTER : 1 - 注册账号查询
     */
    public static final int EB_L_QUERY_REG_REGISTER = 1;

    /**
     * 标志位 - EB_C_ACK_ACCEPT ： 1 - 接受
     */
    public static final int EB_C_ACK_ACCEPT = 1;

    /**
     * 标志位 - EB_C_ACK_REFUSE ： 2 - 拒绝
     */
    public static final int EB_C_ACK_REFUSE = 2;

    /**
     * EmCallAckType
     */
    public static final int EB_CAT_UNKNOWN = 0;
    /**
     * Call acknowledgement types run from 0 to 4; EB_CAT_ACCEPT shares the value 1 with
     * EB_C_ACK_ACCEPT, so an int alone does not say which group it belongs to.
     */
    public static final int EB_CAT_ACCEPT = 1;
    public static final int EB_CAT_REJECT = 2;
    public static final int EB_CAT_OFF_ACCEPT = 3;
    public static final int EB_CAT_TIMEOUT = 4;

    /**
     * cm_mark_ack_type : 消息标示状态
     */
    public static final int CM_MARK_ACK_TYPE_OK = 0;
    /**
     * Mark acknowledgement states run from 0 to 3, with 0 meaning OK, unlike the other ack groups,
     * which start acceptance at 1.
     */
    public static final int CM_MARK_ACK_TYPE_FAILURE = 1;
    public static final int CM_MARK_ACK_TYPE_CANCEL = 2;
    public static final int CM_MARK_ACK_TYPE_RECEIVEFILE = 3;

    /**
     * 标志位 - EB_DS_ACK_ACK_TYPE_FINISH ： 1 - 文件接受完成回复
     */
    public static final int DS_ACK_ACK_TYPE_FINISH = 1;


    /**
     * 标志位 - EB_DS_ACK_ACK_TYPE_ACK ： 2 - 文件接受收到对方通知完成文件传输
     */
    public static final int DS_ACK_ACK_TYPE_ACK = 2;

    /**
     * 聊天图片的宽度
     */
    public static final int CHAT_IMG_WIDTH = 150;
}
