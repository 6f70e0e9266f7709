/*
 * Builds and sends logon-center requests: logon, re-logon, directory query, registration auth and
 * password recovery. Each method takes a default `SendData` for its sign from the inherited
 * `clientService`, registers the callback, adds `PvParam` values and sends. The callback is
 * registered before sending so the reply can be matched to it.
 */
package net.galvelix.eb.api;

import com.misavia.utils.MD5;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.SendData;

/**
 * 
 * 功能 : 登录 注册
 *
 */
public class EBLogonCenter extends EBBaseManager implements EBLogonCenterInterface {


	public EBLogonCenter(String addr) {
		super(addr);
	}

	/**
	 * Only non-null arguments are added. The password is never sent as given, only as the MD5 of
	 * account+pwd; for example, account "a" with pwd "b" sends MD5("ab"). When `app_id` is given
	 * without `app_ok`, a second "pwd" of MD5(app_id+pwd) is added, so both values can appear.
	 */
	@Override
	public void eb_l_logon(int type, String account, String app_id,
			String oauth_key, String pwd, String req_code, String app_ok,
			EBCallBack callback) {
		SendData data = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_L_LOGON);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("type", type));

		if (account != null) {
			data.addPv(new PvParam("account", account));

			if (pwd != null) {// 帐号+用户密码的组合生成的MD5值.
				String pwdMd5 = MD5.GetMD5Code(account + pwd);
				data.addPv(new PvParam("pwd", pwdMd5));
			}
		}

		if (app_id != null) {
			data.addPv(new PvParam("app_id", app_id));
			if (app_ok == null) {
				String pwdMd5 = MD5.GetMD5Code(app_id + pwd);
				data.addPv(new PvParam("pwd", pwdMd5));
			}
		}

		if (oauth_key != null) {
			data.addPv(new PvParam("oauth_key", oauth_key));
		}

		if (req_code != null) {
			data.addPv(new PvParam("req_code", req_code));
		}

		if (app_ok != null) {
			data.addPv(new PvParam("app_ok", app_ok));
		}

		clientService.send(data);
	}

	/**
	 * Reuses the `L_LOGON` sign but sends `acm-key` instead of a hashed password. `acm-key` is
	 * added only together with `account`.
	 */
	@Override
	public void eb_l_logon_again(int type, String account, String app_id,
			String oauth_key, String acm_key, String req_code, String app_ok,
			EBCallBack callback) {
		SendData data = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_L_LOGON);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("type", type));

		if (account != null) {
			data.addPv(new PvParam("account", account));
			data.addPv(new PvParam("acm-key", acm_key));
		}

		if (app_id != null) {
			data.addPv(new PvParam("app_id", app_id));
		}

		if (oauth_key != null) {
			data.addPv(new PvParam("oauth_key", oauth_key));
		}

		if (req_code != null) {
			data.addPv(new PvParam("req_code", req_code));
		}

		if (app_ok != null) {
			data.addPv(new PvParam("app_ok", app_ok));
		}

		clientService.send(data);
	}

	/**
	 * Optional filters are added only when non-null; `reg` is always sent.
	 */
	@Override
	public void eb_l_query(Long from_uid, String account, Long dep_code,
			Long member_code, int reg, EBCallBack callback) {
		SendData data = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_L_QUERY);
		clientService.addCallBack(data, callback);

		if (from_uid != null) {
			data.addPv(new PvParam("from_uid", from_uid));
		}
		if (account != null) {
			data.addPv(new PvParam("account", account));
		}

		if (member_code != null) {
			data.addPv(new PvParam("member_code", member_code));
		}

		if (dep_code != null) {
			data.addPv(new PvParam("dep_code", dep_code));
		}

		data.addPv(new PvParam("reg", reg));

		clientService.send(data);
	}
	
	/**
	 * Account, app id, app key and code are always added; `reset_pwd` is added only when non-null.
	 */
	@Override
	public void eb_l_regauth(String app_id, String app_ok, String account,int reg_code,String reset_pwd,EBCallBack callback) {
		SendData data = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_L_REGAUTH);
		clientService.addCallBack(data, callback);
		
		data.addPv(new PvParam("account", account));
		data.addPv(new PvParam("app_id", app_id));
		data.addPv(new PvParam("app_ok", app_ok));
		data.addPv(new PvParam("reg_code", reg_code));
		if(reset_pwd!=null){
			data.addPv(new PvParam("reset_pwd", reset_pwd));
		}
		
		clientService.send(data);
	}
	/**
	 * All three values are always added, whatever they hold.
	 */
	@Override
	public void eb_l_findpwd(String app_id, String app_ok, String account,EBCallBack callback) {
		SendData data = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_L_FINDPWD);
		clientService.addCallBack(data, callback);
		
		data.addPv(new PvParam("account", account));
		data.addPv(new PvParam("app_id", app_id));
		data.addPv(new PvParam("app_ok", app_ok));
		clientService.send(data);
	}

}
