/*
 * User settings as single bits from 0x1 to 0x100, so several settings can be held in one int mask.
 */
package net.galvelix.service.constants;

/**
 * 用户设置值
 *
 */
public enum EB_SETTING_VALUE {
	EB_SETTING_ENABLE_OUTENT_CALL(0x00000001),      //外部企业会话
	
	EB_SETTING_AUTO_OUTENT_ACCEPT(0x00000002),		 	//自动接受外部企业会话
	
	/**
	 * 是否可私聊
	 */
	EB_SETTING_ENABLE_USER_CALL(0x00000004),		//用户会话
	
	/**
	 * 是否自动通过聊天消息确认
	 */
	EB_SETTING_AUTO_USER_ACCEPT(0x00000008),		//自动接受用户会话
	
	EB_SETTING_ENABLE_VISITOR_CALL(0x00000010),	 	//访客会话
	
	EB_SETTING_AUTO_VISITOR_ACCEPT(0x00000020), 	//自动访客用户会话
	
	EB_SETTING_ENABLE_OFF_CALL(0x00000040),			//离线消息
	
	/**
	 * 接收文件发送
	 */
	EB_SETTING_ENABLE_OFF_FILE(0x00000080),			//是否接受文件
	
	EB_SETTING_CONNECTED_OPEN_CHAT(0x00000100);		//连接后打开聊天窗口
	
	private final int value;
    private EB_SETTING_VALUE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    
    /**
     * Linear search for an exact value: a single bit such as 0x4 returns
     * EB_SETTING_ENABLE_USER_CALL, but a combined mask like 0x5, or 0, returns null.
     */
    public static EB_SETTING_VALUE get(int value) {
    	for (EB_SETTING_VALUE code : EB_SETTING_VALUE.values()) {
    		if (code.value == value) {
				return code;
			}
    	}
    	return null;
    }
}
