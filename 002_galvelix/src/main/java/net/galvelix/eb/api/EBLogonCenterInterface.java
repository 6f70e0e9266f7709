package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;

/**
 * Login, registration and directory-query requests. In EBLogonCenter each method sends one request
 * and returns at once. The result arrives later through the EBCallBack, and a null callback means
 * no response handler is registered.
 */
public interface EBLogonCenterInterface extends EBBaseManagerInterface {
	
	/**
	 * eb_l_logon
	 * 移动端登录接口
	 * @param type
	 * @param account
	 * @param app_id
	 * @param oauth_key
	 * @param pwd
	 * @param req_code
	 * @param app_ok
	 * @param callback
	 */
	void eb_l_logon(int type, String account, String app_id,
			String oauth_key, String pwd, String req_code, String app_ok,
			EBCallBack callback);
	/**
	 * 会话被淘汰后重新登陆接口
	 * @param type
	 * @param account
	 * @param app_id
	 * @param oauth_key
	 * @param acm_key
	 * @param req_code
	 * @param app_ok
	 * @param callback
	 */
	void eb_l_logon_again(int type, String account, String app_id,
			String oauth_key, String acm_key, String req_code, String app_ok,
			EBCallBack callback);
	/**
	 * 目录信息查询接口
	 * @param from_uid
	 * @param account
	 * @param dep_code
	 * @param member_code
	 * @param reg
	 * @param callback
	 */
	void eb_l_query(Long from_uid, String account, Long dep_code,
			Long member_code, int reg, EBCallBack callback);
	/**
	 * eb_l_regauth
	 * 邮箱或手机号码注册授权
	 * @param app_id
	 * @param app_ok
	 * @param account
	 * @param reg_code
	 * @param reset_pwd
	 * @param callback
	 */
	void eb_l_regauth(String app_id, String app_ok, String account,int reg_code,String reset_pwd,EBCallBack callback);
	/**
	 * eb_l_findpwd
	 * 邮箱或手机号码找回密码接口
	 * @param app_id
	 * @param app_ok
	 * @param account
	 * @param callback
	 */
	void eb_l_findpwd(String app_id, String app_ok, String account,EBCallBack callback);
	
}
