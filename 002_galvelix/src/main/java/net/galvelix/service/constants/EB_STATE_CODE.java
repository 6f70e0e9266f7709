/*
 * Pairs numeric status codes with display messages. UIHandler treats only EB_STATE_OK as success
 * and logs the text for any other code via getMessage(int). The codes are not contiguous: there
 * are gaps such as 12 to 14, and 1001 and 1002 sit apart from the rest.
 */
package net.galvelix.service.constants;

/**
 * 回调状态值
 *
 */
public enum EB_STATE_CODE {
	/**
	 * 成功
	 */
	EB_STATE_OK(0,"成功"),
	/**
	 * 其他错误
	 */
	EB_STATE_ERROR(1, "其他错误"),
	
	/**
	 * 没有权限
	 */
	EB_STATE_NOT_AUTH_ERROR(2, "没有权限 "),
	
	/**
	 * 账户或密码错误
	 */
	EB_STATE_ACC_PWD_ERROR(3, "帐号或密码错误"),
	
	/**
	 * 需要重发数据
	 */
	EB_STATE_NEED_RESEND(4, "需要重发数据"),
	
	/**
	 * 超时错误
	 */
	EB_STATE_TIMEOUT_ERROR(5, "超时错误"),
	
	/**
	 * 存在离线消息
	 */
	EB_STATE_EXIST_OFFLINE_MSG(6, "存在离线消息"),
	
	/**
	 * 用户离线状况
	 */
	EB_STATE_USER_OFFLINE(7, "用户离线状况 "),
	/**
	 * 用户繁忙状态
	 */
	EB_STATE_USER_BUSY(8, "用户线路忙 "),
	
	/**
	 * 用户挂断会话
	 */
	EB_STATE_USER_HANGUP(9, "用户挂断会话"),
	
	/**
	 * OAUTH转发
	 */
	EB_STATE_OAUTH_FORWARD(10, "OAUTH转发"),
	
	/**
	 * 未验证错误
	 */
	EB_STATE_UNAUTH_ERROR(11, "未验证错误"),
	
	/**
	 * 参数错误
	 */
	EB_STATE_PARAMETER_ERROR(15, "参数错误"),
	
	EB_STATE_DATABASE_ERROR(16, "数据库操作错误 "),
	
	/**
	 * 新版本
	 */
	EB_STATE_NEW_VERSION(17, "新版本"),
	
	/**
	 * 账号不存在
	 */
	EB_STATE_ACCOUNT_NOT_EXIST(20, "帐号不存在"),
	
	/**
	 * 账号已经存在
	 */
	EB_STATE_ACCOUNT_ALREADY_EXIST(21, "帐号已经存在"),
	
	/**
	 * 禁止离线会话
	 */
	EB_STATE_ACCOUNT_DISABLE_OFFCALL(22, "禁止离线会话"),
	
	/**
	 * 禁止外部会话
	 */
	EB_STATE_ACCOUNT_DISABLE_EXTCALL(23, "禁止外部会话"),
	
	/**
	 * 公司名字已经存在
	 */
	EB_STATE_ENTERPRISE_ALREADY_EXIST(30, "公司名称已经存在"),
	
	/**
	 * 没有公司信息（企业不存在）
	 */
	EB_STATE_ENTERPRISE_NOT_EXIST(31, "没有公司信息（企业不存在）"),
	
	/**
	 * This message text starts with a space, and some others, such as code 2's, end with one;
	 * those spaces appear as-is in logged text.
	 */
	EB_STATE_DEP_NOT_EXIST(32, " 不存在群组（部门）"),
	
	/**
	 * 存在子部门
	 */
	EB_STATE_EXIST_SUB_DEPARTMENT(33, "存在子部门"),
	
	/**
	 * 群组或成员不存在
	 */
	EB_STATE_DEP_ACC_ERROR(34, "群组或成员不存在 "),  
	
	/**
	 * 加入企业部门失败
	 */
	EB_STATE_ENT_GROUP_ERROR(39, "加入企业部门失败"),
	
	EB_STATE_ONLINE_KEY_ERROR(40, "KEY错误"),
	
	/**
	 * Several constants use their own name as the message text, so getMessage shows that name
	 * rather than a readable description.
	 */
	EB_STATE_UM_KEY_ERROR(41, "EB_STATE_UM_KEY_ERROR"),
	
	EB_STATE_CM_KEY_ERROR(42, "EB_STATE_CM_KEY_ERROR"),
	
	EB_STATE_DEVID_KEY_ERROR(43, "EB_STATE_DEVID_KEY_ERROR"),
	
	EB_STATE_APPID_KEY_ERROR(44, "AppKey验证失败"), 
	
	EB_STATE_APP_ONLINE_KEY_TIMEOUT(45, "EB_STATE_APP_ONLINE_KEY_TIMEOUT"), 
	
	EB_STATE_CALL_NOT_EXIST(50, "EB_STATE_CALL_NOT_EXIST"), 
	
	EB_STATE_CHAT_NOT_EXIST(51, "EB_STATE_CHAT_NOT_EXIST"), 
	
	/**
	 * 消息不存在
	 */
	EB_STATE_MSG_NOT_EXIST(52, "EB_STATE_MSG_NOT_EXIST"), 
	
	/**
	 * 资源不存在
	 */
	EB_STATE_RES_NOT_EXIST(53, "EB_STATE_RES_NOT_EXIST"), 
	
	EB_STATE_NOT_MEMBER_ERROR(54, "EB_STATE_NOT_MEMBER_ERROR"), 
	
	EB_STATE_ATTACHMENT_NOT_EXIST(55, "EB_STATE_ATTACHMENT_NOT_EXIST"), 
	
	EB_STATE_NO_UM_SERVER(60, "没有UM服务器"), 
	
	EB_STATE_NO_CM_SERVER(61, "EB_STATE_NO_CM_SERVER"), 
	
	EB_STATE_NO_VM_SERVER(62, "EB_STATE_NO_VM_SERVER"), 
	
	EB_STATE_OVERTIME(1001, "服务器访问超时！"), 
	
	EB_STATE_SENDFAILURE(1002, "本地网络已断开，请检查！");
	
	private final int value;
    private final String msg;

	
	private EB_STATE_CODE(int value, String msg) {
		this.value = value;
        this.msg = msg;
	}

	public int getValue() {
		return value;
	}

    public String getMessage() {
        return msg;
    }

    /**
     * Scans values() in declaration order and returns the first match; an unknown code such as 99
     * yields the string "99", so the result is never null.
     */
    public static String getMessage(int value) {
		for (EB_STATE_CODE code : EB_STATE_CODE.values()) {
			if (code.value == value) {
				return code.msg;
			}
		}
		return String.valueOf(value);
	}
	
	/**
	 * Same scan, but it returns the constant itself and null for an unknown code, so callers must
	 * check before calling getValue() or getMessage().
	 */
	public static EB_STATE_CODE get(int value) {
		for (EB_STATE_CODE code : EB_STATE_CODE.values()) {
			if (code.value == value) {
				return code;
			}
		}
		return null;
	}

}
