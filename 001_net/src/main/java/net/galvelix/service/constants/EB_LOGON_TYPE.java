/*
 * Logon kinds and client platforms; every value except UNKNOWN is a distinct single bit, so a
 * logon kind and a platform ORed together, such as 2 | 0x400, can be split apart again.
 */
package net.galvelix.service.constants;

public enum EB_LOGON_TYPE {
	/*未定义*/
	LOGON_TYPE_UNKNOWN(0),
	/*邮箱登陆*/
	LOGON_TYPE_EMAIL(1),
	/*手机登陆*/
	LOGON_TYPE_PHONE(2),
	/*访客登陆*/
	LOGON_TYPE_VISITOR(4),
	EB_LOGON_TYPE_MAIL_TEST(16),
	/*PC*/
	LOGON_TYPE_PC(0x00000100),
	/*IOS*/
	LOGON_TYPE_IOS(0x00000200),
	/*ANDROID*/
	LOGON_TYPE_ANDROID(0x00000400),
	/*WP*/
	LOGON_TYPE_WP(0x00000800),
	/*WEB*/
	EB_LOGON_TYPE_WEB(0x00001000),
	/*账号、密码登陆，使用指定APPID登陆，此时登录名为企业APPID标识*/
	EB_LOGON_TYPE_APPID(0x00100000),
	/**
	 * oauth_key
	 */
	EB_LOGON_TYPE_OAUTH(0x00200000),
	;
	
	
	
	private final int value;
	
	    private EB_LOGON_TYPE(int value)
	    {
	        this.value=value;
	    }
	    public int getValue()
	    {
	        return value;
	    }
}
