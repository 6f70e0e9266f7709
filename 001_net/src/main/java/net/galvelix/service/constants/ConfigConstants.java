/*
 * Fixed string constants: one host:port address string, and name strings that mostly repeat their
 * constant names, for example ACCOUNT is "Account" and DEPLOY_ID is "Deploy_id".
 */
package net.galvelix.service.constants;

/**
 * 配置常量类
 */
public class ConfigConstants {
	
	public static final String LOGONCENTER_ADDR = "logoncenter.example:18012";
	
	public static final String CONFIG_NAME = "misavia_config";
	
	public static final String USER_ID = "user_id";
	
	public static final String US_ID =  "us_id";
	
	public static final String ACCOUNT = "Account";
	
	public static final String DEFAULLOGON = "DefaulLogon";
	
	public static final String OAUTH_KEY = "oauth_key";
	
	public static final String LOGON_SERVICEADDR_NAME = "logon_serviceAddr";
	
	public static final String ACCOUNTHISTORY = "AccountHistory";
	
	public static final String DEPLOY_ID = "Deploy_id";
}
