/*
 * Logon kinds as single-bit flags: identifier kinds use the low bits, client platforms start at
 * 0x100, and AppId and Oauth start at 0x100000. Because the bits are distinct they can be OR'ed,
 * e.g. 0x400 | 0x2 = 0x402.
 */
package net.galvelix.service.constants;

/**
 * 登陆类型
 

 */
public enum EB_LOGON_TYPE {
	/** 未知 */
	LOGON_TYPE_UNKNOWN(0x00000000),
	
	/** 电子邮件地址 */
	LOGON_TYPE_EMAIL(0x00000001),
	
	/** 手机号码 */
	LOGON_TYPE_PHONE(0x00000002),
	
	/** 访客 */
	LOGON_TYPE_VISITOR(0x00000004),
	
	/** pc端 */
	LOGON_TYPE_PC(0x00000100),
	
	/** iOS端 */
	LOGON_TYPE_IOS(0x00000200),
	
	/** Android端 */
	LOGON_TYPE_ANDROID(0x00000400),
	
	/** WP端 */
	LOGON_TYPE_WP(0x00000800),
	
	/** WEB端 */
	EB_LOGON_TYPE_WEB(0x00001000),
	
	/** AppId*/
	EB_LOGON_TYPE_APPID(0x00100000),
	
	/** Oauth*/
	EB_LOGON_TYPE_OAUTH(0x00200000);
	

	private final int value;
	private EB_LOGON_TYPE(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
}
