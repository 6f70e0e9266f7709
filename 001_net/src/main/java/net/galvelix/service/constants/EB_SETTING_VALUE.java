package net.galvelix.service.constants;

/**
 * 功能设置值
 * eb_setting_type 为2 时， 值为系统对应的功能值（如云视频）
 * eb_setting_type 为1 时，此时值前16位为企业部门ID
 * 		值低16位定义为：
 * 			EB_SETTING_ENABLE_OUTENT_CALL 启用当前外部企业的呼叫中心，即是否可以拨打外部企业组所在的电话号码或呼叫外部企业所关联的呼叫中心组：默认为0（不启用），可设置为1（启用）
 * 			EB_SETTING_AUTO_OUTENT_ACCEPT 超过指定时间自动接入模式，超过指定时间无应答，自动接入客服：默认为0（不接入），可设置为2（接入）
 * 			EB_SETTING_ENABLE_USER_CALL 启用客服热线坐席人员之间的呼叫功能，即客服热线的是否可以拨打电话给呼入的员工：默认为0（不启用），可设置为4（启用）
 * 			EB_SETTING_AUTO_USER_ACCEPT 超过指定时间自动接入模式，超过指定时间无应答，自动接入员工操作：默认为0（不接入），可设置为8（接入）
 * 			EB_SETTING_ENABLE_VISITOR_CALL 启用访客呼叫员工的功能：默认为0（不启用），可设置为16（启用）
 * 			EB_SETTING_AUTO_VISITOR_ACCEPT 超过指定时间访客不操作，默认设置：默认为0为关闭状态，可设置为32
 * 	eb_setting_type 为3 时， 值为支持移动（即离线功能）
 * 			EB_SETTING_ENABLE_OFF_CALL 启用离线方式呼叫，即员工是否可以留言或留电话，默认为0
 * 			EB_SETTING_ENABLE_OFF_FILE 启用离线文件传输，即员工是否可以收取离线文件，默认为0
 */
public enum EB_SETTING_VALUE {
	/**
	 * 企业系统设置
	 */
	EB_SETTING_ENABLE_OUTENT_CALL(0x0001),
	/**
	 * Single-bit flags meant for the low 16 bits of a type 1 setting; test them with AND, since a
	 * combined value matches no constant.
	 */
	EB_SETTING_AUTO_OUTENT_ACCEPT(0x0002),
	EB_SETTING_ENABLE_USER_CALL(0x0004),
	EB_SETTING_AUTO_USER_ACCEPT(0x0008),
	EB_SETTING_ENABLE_VISITOR_CALL(0x0010),
	EB_SETTING_AUTO_VISITOR_ACCEPT(0x0020),
	EB_SETTING_ENABLE_OFF_CALL(0x0040),
	EB_SETTING_ENABLE_OFF_FILE(0x0080),
	/**
	 * Skips 0x0100, leaving that bit unassigned here.
	 */
	EB_SETTING_AUTO_CONTACT_ACCEPT(0x0200),
	;
	private final int value;
	
	private EB_SETTING_VALUE(int value)
    {
        this.value=value;
    }
    
    public int getValue()
    {
        return value;
    }
    
    /**
     * Exact match only: a value with several bits set, or an unknown one, gives null, so callers
     * must check for it.
     */
    public static EB_SETTING_VALUE get(int value) {
    	for(EB_SETTING_VALUE setting:EB_SETTING_VALUE.values()) {
    		if(setting.getValue()== value) {
    			return setting;
    		}
    	}
    	return null;
    }
}
