/*
 * Holds the config name and the key strings for the user id, us_id, OAuth key and default-login
 * entries within it.
 */
package net.galvelix.service.constants;

/**
 * Config使用的数据
 * 
 * 
 */
public class ConfigConstants
{

    public static final String CONFIG_NAME = "misavia_config";

    public static final String USER_ID = "user_id";
    public static final String US_ID = "us_id";
    public static final String OAUTH_KEY = "oauth_key";
    public static final String USER_DEFAULTLOGIN = "user_defaultLogin";

}
