/*
 * Builds and dispatches request messages for user registration and profile updates, online/offline
 * transfer state, calls and audio/video sessions, address book entries, and enterprise, department
 * and employee records. Every method runs the same sequence on the inherited clientService: get a
 * default SendData for one EB_CALL_SIGN constant, attach the caller's EBCallBack to it, append
 * named PvParam values, then pass it to send. Many boxed arguments are skipped when null, so the
 * request carries no key for them, while primitive arguments are always appended. No state is kept
 * here between calls; each request object is built and sent inside a single method.
 */
package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.SendData;

/**
 * @Description: eb协议管理类
 */
public class EBUserManager extends EBBaseManager implements
		EBUserManagerInterface {
	/**
	 * eb_服务器url
	 */
	public EBUserManager(String url) {
		// The server url is handed to the base manager unchanged; this class reaches the
		// connection only through the inherited clientService.
		super(url);
	}

	/**
	 * @Title: eb_u_reg
	 * @Description: 用户注册
	 * @param app_id
	 *            应用id
	 * @param app_ok
	 *            应用通信密钥
	 * @param account
	 *            注册帐号，可为空
	 * @param phone
	 *            注册手机，可为空
	 * @param pwd
	 *            密码
	 * @param user_name
	 *            用户名
	 * @param ent_name
	 *            模板企业名称
	 * @param null_reg_mail
	 *            是否不接收注册邮件,1=不接收
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_u_reg(String app_id, String app_ok, String account,
			Long phone, String pwd, String user_name, String ent_name,
			int null_reg_mail, EBCallBack callback) {
		// The sign constant picks which protocol operation this request is; every method here
		// starts from such a default object and then adds only its own parameters.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_U_REG);
		// The callback is attached before any parameter is added and before send, so it is already
		// bound to this request object when the request goes out.
		clientService.addCallBack(sendData, callback);
		sendData.addPv(new PvParam("app_id", app_id));
		sendData.addPv(new PvParam("app_ok", app_ok));
		// account and phone are each optional; a null one is not sent at all, so a caller
		// registering by phone only passes account as null and the request holds just a phone key.
		if (account != null) {
			sendData.addPv(new PvParam("account", account));
		}
		if (phone != null) {
			sendData.addPv(new PvParam("phone", phone));
		}
		sendData.addPv(new PvParam("pwd", pwd));
		if (user_name != null) {
			sendData.addPv(new PvParam("user-name",
					user_name));
		}
		if (ent_name != null) {
			sendData.addPv(new PvParam("ent-name", ent_name));
		}
		// null_reg_mail is a primitive int and is always sent, so 0 is transmitted explicitly
		// rather than omitted; per the parameter notes, 1 means no registration mail.
		sendData.addPv(new PvParam("null-reg-mail",
				null_reg_mail));

		// send is the last step; adding parameters to sendData after this line would not be part
		// of this call.
		clientService.send(sendData);
	}

	/**
	 * @Title: eb_u_sinfo
	 * @Description: 通知应用服务器用户个人信息
	 * @param uid
	 *            用户帐号id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param user_name
	 *            用户名
	 * @param desc
	 *            用户描述信息
	 * @param passwd
	 *            密码
	 * @param setting
	 *            用户设置
	 * @param default_emp
	 *            默认发消息身份
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_u_sinfo(Long uid, String online_key, String user_name,
			String desc, String passwd, Integer setting, Long default_emp,
			EBCallBack callback) {
		// Profile update request: uid and online-key identify the session and are always sent,
		// while each profile field is sent only when non-null, so only the fields being changed
		// need values.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_U_SINFO);

		clientService.addCallBack(sendData, callback);

		// Parameter keys are the literal wire names; some use hyphens ("online-key", "user-name")
		// and others underscores ("default_emp"), and each must match the server exactly.
		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		// Passing null for user_name, desc, passwd, setting or default_emp leaves that key out,
		// e.g. only desc set gives uid, online-key and desc.
		if (user_name != null) {
			sendData.addPv(new PvParam("user-name",
					user_name));
		}
		if (desc != null) {
			sendData.addPv(new PvParam("desc", desc));
		}
		if (passwd != null) {
			sendData.addPv(new PvParam("passwd", passwd));
		}
		if (setting != null) {
			sendData.addPv(new PvParam("setting", setting));
		}
		if (default_emp != null) {
			sendData.addPv(new PvParam("default_emp",
					default_emp));
		}
		clientService.send(sendData);
	}

	/**
	 * @Title: eb_u_shead
	 * @Description: 通知应用服务器用户头像更新
	 * @param uid
	 *            用户帐号id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param dep_code
	 *            部门id号
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_u_shead(Long uid, String online_key, String dep_code,
			EBCallBack callback) {
		// Avatar update request built from uid, online-key and dep-code, all three appended
		// unconditionally.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_U_SHEAD);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		// dep_code is a String in this method, unlike the Long department codes elsewhere in this
		// class, and is passed as given.
		sendData
				.addPv(new PvParam("dep-code", dep_code));

		clientService.send(sendData);

	}

	/**
	 * 
	 * @Title: eb_u_online
	 * @Description: 转接、添加到企业在线接口
	 * @param us_id
	 *            用户帐号id,在用户转接或从转接中删除时候用到
	 * @param type
	 *            1=add,2=sub
	 * @param uid
	 *            管理员帐号id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param state
	 *            1=on,0=off
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_u_online(Long us_id, int type, Long uid, String online_key,
			int state, EBCallBack callback) {
		// Online-transfer request; type and state are primitives and always sent, with the
		// meanings given in the parameter notes (type 1=add, 2=sub; state 1=on, 0=off).
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_U_ONLINE);
		clientService.addCallBack(sendData, callback);

		// type, uid, online-key and state are appended before the optional us_id, so when present
		// us_id is the last parameter.
		sendData.addPv(new PvParam("type", type));
		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		sendData.addPv(new PvParam("state", state));

		// us_id is sent only when it is non-null and greater than zero: null, 0 or -1 are all left
		// out, while 42 is sent as us_id=42.
		if (us_id != null && us_id > 0) {
			sendData.addPv(new PvParam("us_id", us_id));
		}

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_u_offline
	 * @Description: 转接、添中从在线接口删除
	 * @param uid
	 *            用户帐号id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_u_offline(Long uid, String online_key, EBCallBack callback) {
		// Removal from the online interface needs only the session pair uid and online-key.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_U_OFFLINE);
		clientService.addCallBack(sendData, callback);
		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		clientService.send(sendData);
	}

	/**
	 * @Title: eb_u_load
	 * @Description: 加载用户信息
	 * @param uid
	 *            用户帐号id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_u_load(Long uid, String online_key, EBCallBack callback) {
		// Load request carries only uid and online-key; the user data comes back through the
		// attached callback, not as a return value.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_U_LOAD);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key", online_key));
		clientService.send(sendData);
	}

	/**
	 * @Title: eb_c_call
	 * @Description: 呼叫
	 * @param from_uid
	 *            自身用户id
	 * @param to_uid
	 *            呼叫对象用户id
	 * @param dep_code
	 *            被呼叫对象部门id
	 * @param old_cid
	 *            微客通被叫方对象
	 * @param call_id
	 *            会话id,转接请求和转接时用到,其他为null
	 * @param c2d
	 *            是否回复到部门
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_c_call(Long from_uid, Long to_uid, Long dep_code,
			Long old_cid, Long call_id, int c2d, EBCallBack callback) {
		// Call request; from_uid and c2d are always sent, while to_uid, dep-code, old-cid and
		// call-id are each sent only when non-null.
		SendData sendData = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_C_CALL);

		clientService.addCallBack(sendData, callback);

		// from_uid is appended without a null check, unlike the four optional ids that follow.
		sendData.addPv(new PvParam("from_uid", from_uid));
		// A call aimed at a department rather than a person can pass to_uid as null and set
		// dep_code; per the parameter notes, call_id is only set for transfer requests.
		if (to_uid != null) {
			sendData.addPv(new PvParam("to_uid", to_uid));
		}
		if (dep_code != null) {
			sendData.addPv(new PvParam("dep-code", dep_code));
		}
		if (old_cid != null) {
			sendData.addPv(new PvParam("old-cid", old_cid));
		}
		if (call_id != null) {
			sendData.addPv(new PvParam("call-id", call_id));
		}
		// c2d is a primitive int, so it is sent on every call, including the value 0.
		sendData.addPv(new PvParam("c2d", c2d));

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_c_enter
	 * @Description: 进入咨询会话
	 * @param from_uid
	 *            自身用户id
	 * @param call_id
	 *            会话id
	 * @param dep_code
	 *            部门id（获取呼叫distribute过程选择部门时候使用）
	 * @param um_key
	 *            咨询类型标识
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_c_enter(Long from_uid, Long call_id, Long dep_code,
			String um_key, EBCallBack callback) {

		// Enter-session request: from_uid, call-id and um-key are always appended and dep-code
		// only when non-null.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_C_ENTER);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("from_uid", from_uid));
		sendData.addPv(new PvParam("call-id", call_id));
		// dep_code is only needed when a department is chosen during call distribution, so it is
		// optional here.
		if (dep_code != null) {
			sendData.addPv(new PvParam("dep-code", dep_code));
		}
		// um_key is appended without a null check even though it comes after the optional
		// dep-code.
		sendData.addPv(new PvParam("um-key", um_key));

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_c_ack
	 * @Description: 分配 加入 或 重定向
	 * @param from_uid
	 *            自身用户id
	 * @param call_id
	 *            会话id
	 * @param ack_type
	 *            0为分配，1加入，2重定向， 3重定向并加入
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_c_ack(Long from_uid, Long call_id, Integer ack_type,
			EBCallBack callback) {
		// Ack request with ack-type as the operation selector (0 allocate, 1 join, 2 redirect, 3
		// redirect and join, per the parameter notes); the boxed value is passed straight through
		// without a null check.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_C_ACK);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("from_uid", from_uid));
		sendData.addPv(new PvParam("call-id", call_id));
		sendData.addPv(new PvParam("ack-type", ack_type));

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_c_hangup
	 * @Description: 自身已挂断
	 * @param from
	 *            用户id
	 * @param call_id
	 *            会话id
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_c_hangup(String from, Long call_id, EBCallBack callback) {
		// Hangup request; the caller identity is a String sent under the key "from", not the
		// "from_uid" Long key that the call methods use.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_C_HANGUP);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("from", from));
		sendData.addPv(new PvParam("call-id", call_id));

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_v_request
	 * @Description: 根据vtype向call_id 的 invite窗口发起类型为vtype音视频请求
	 * @param from
	 *            自身用户id
	 * @param call_id
	 *            会话id
	 * @param v_type
	 *            音视频请求类型,0是音频，1是视频
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_v_request(String from, Long call_id, Integer v_type,
			EBCallBack callback) {
		// Audio/video request on an existing call-id; v-type selects 0 audio or 1 video per the
		// parameter notes and is appended without checks.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_V_REQUEST);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("from", from));
		sendData.addPv(new PvParam("call-id", call_id));
		sendData.addPv(new PvParam("v-type", v_type));

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_v_ack
	 * @Description: 应答call_id会话中的音视频请求
	 * @param from
	 *            自身用户id
	 * @param call_id
	 *            会话id
	 * @param ack_type
	 *            操作类型,0=拒绝，1=接受
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_v_ack(String from, Long call_id, Integer ack_type,
			EBCallBack callback) {
		// Reply to an audio/video request in the same call-id; ack-type 0 rejects and 1 accepts,
		// per the parameter notes.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_V_ACK);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("from", from));
		sendData.addPv(new PvParam("call-id", call_id));
		sendData.addPv(new PvParam("ack-type", ack_type));

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_v_end
	 * @Description: 正常中止音视频服务
	 * @param from
	 *            自身用户id
	 * @param call_id
	 *            会话id
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_v_end(String from, Long call_id, EBCallBack callback) {
		// Ends audio/video for the call-id; it carries the same "from" and "call-id" pair as the
		// request and ack methods.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_V_END);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("from", from));
		sendData.addPv(new PvParam("call-id", call_id));

		clientService.send(sendData);

	}

	// AddressBook

	/**
	 * @Title: eb_ab_edit
	 * @Description: 用户通讯录编辑
	 * @param uid
	 *            用户id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param contact
	 *            联系帐号和昵称
	 * @param group
	 *            联系人分组
	 * @param name
	 *            联系人名字
	 * @param phone
	 *            手机号
	 * @param email
	 *            邮箱
	 * @param address
	 *            地址
	 * @param description
	 *            描述
	 * @param company
	 *            公司
	 * @param job_title
	 *            职位
	 * @param fax
	 *            传真号
	 * @param tel
	 *            固定电话
	 * @param url
	 *            网址
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_ab_edit(Long uid, String online_key, String contact,
			String group, String name, Long phone, String email,
			String address, String description, String company,
			String job_title, String fax, String tel, String url,
			EBCallBack callback) {
		// Address book edit: uid, online-key and contact are always sent; every other contact
		// field is sent only when non-null, so a caller changes one field by leaving the rest
		// null.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_AB_EDIT);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		// contact is the required key for the entry being edited and is appended even when null.
		sendData.addPv(new PvParam("contact", contact));
		// The group argument goes out under the key "groupname", not "group".
		if (group != null) {
			sendData.addPv(new PvParam("groupname", group));
		}
		if (name != null) {
			sendData.addPv(new PvParam("name", name));
		}
		if (phone != null) {
			sendData.addPv(new PvParam("phone", phone));
		}
		if (email != null) {
			sendData.addPv(new PvParam("email", email));
		}
		if (address != null) {
			sendData.addPv(new PvParam("address", address));
		}
		if (description != null) {
			sendData.addPv(new PvParam("description",
					description));
		}
		if (company != null) {
			sendData.addPv(new PvParam("company", company));
		}
		if (job_title != null) {
			sendData.addPv(new PvParam("job_title",
					job_title));
		}
		if (fax != null) {
			sendData.addPv(new PvParam("fax", fax));
		}
		if (tel != null) {
			sendData.addPv(new PvParam("tel", tel));
		}
		if (url != null) {
			sendData.addPv(new PvParam("url", url));
		}
		// All fourteen value parameters have been handled by this point; the request is dispatched
		// with whichever optional keys were present.
		clientService.send(sendData);
	}

	/**
	 * @Title: eb_ab_del
	 * @Description: 用户通讯录删除接口
	 * @param uid
	 *            用户id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param contact
	 *            联系人onlykey
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_ab_del(Long uid, String online_key, String contact,
			EBCallBack callback) {
		// Delete request identifying the address book entry by its contact key alongside the
		// session pair.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_AB_DEL);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		sendData.addPv(new PvParam("contact", contact));

		clientService.send(sendData);
	}

	/**
	 * @Title: eb_ab_load
	 * @Description: 用户通讯录加载
	 * @param uid
	 *            用户id
	 * @param online_key
	 *            在线票据（与服务器保持会话）
	 * @param callback
	 *            回调实现类
	 */
	@Override
	public void eb_ab_load(Long uid, String online_key, EBCallBack callback) {
		// Address book load request; results arrive through the callback.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_AB_LOAD);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key", online_key));
		clientService.send(sendData);
	}

	// Enterprise
	/*
	 * 企业用户的设置，修改
	 */
	@Override
	public void eb_ent_edit(Long uid, String online_key, Long ent_code,
			String ent_name, String phone, String fax, String email,
			String url, String address, String description,
			EBCallBack callback) {
		// Enterprise edit: uid, online-key, ent_code and ent_name are always appended, and the
		// contact fields only when non-null.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_ENT_EDIT);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		// ent_code and ent_name are appended without null checks, unlike the fields after them.
		sendData
				.addPv(new PvParam("ent_code", ent_code));
		sendData
				.addPv(new PvParam("ent_name", ent_name));
		// phone is a String here, whereas eb_ab_edit and eb_u_reg take phone as a Long.
		if (phone != null) {
			sendData.addPv(new PvParam("phone", phone));
		}
		if (fax != null) {
			sendData.addPv(new PvParam("fax", fax));
		}
		if (email != null) {
			sendData.addPv(new PvParam("email", email));
		}
		if (url != null) {
			sendData.addPv(new PvParam("url", url));
		}
		if (address != null) {
			sendData.addPv(new PvParam("address", address));
		}
		if (description != null) {
			sendData.addPv(new PvParam("description",
					description));
		}
		clientService.send(sendData);
	}

	// Department
	/*
	 * 创建、修改部门
	 */
	@Override
	public void eb_dep_edit(Long uid, String online_key, Long ent_code,
			Long dep_code, String dep_name, Long parent_code, String phone,
			String fax, String email, String url, String address,
			String description, EBCallBack callback) {
		// Department create/edit: ent_code and parent_code are optional, while dep_code and
		// dep_name are always appended.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DEP_EDIT);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		// ent_code is checked for null here, unlike in eb_ent_edit where it is always sent.
		if (ent_code != null) {
			sendData.addPv(new PvParam("ent_code",
					ent_code));
		}
		// dep_code is appended even when null, so callers must decide what to pass for it.
		sendData.addPv(new PvParam("dep_code", dep_code));
		sendData.addPv(new PvParam("dep_name", dep_name));
		if (parent_code != null) {
			sendData.addPv(new PvParam("parent_code",
					parent_code));
		}
		if (phone != null) {
			sendData.addPv(new PvParam("phone", phone));
		}
		if (fax != null) {
			sendData.addPv(new PvParam("fax", fax));
		}
		if (email != null) {
			sendData.addPv(new PvParam("email", email));
		}
		if (url != null) {
			sendData.addPv(new PvParam("url", url));
		}
		if (address != null) {
			sendData.addPv(new PvParam("address", address));
		}
		if (description != null) {
			sendData.addPv(new PvParam("description",
					description));
		}
		clientService.send(sendData);
	}

	/*
	 * 删除部门，同时删除部门下所有人员，递归删除
	 */
	@Override
	public void eb_dep_del(Long uid, String online_key, Long dep_code,
			EBCallBack callback) {
		// Department delete request with the session pair and dep_code; per the method comment,
		// the server also removes everything beneath the department.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DEP_DEL);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		sendData.addPv(new PvParam("dep_code", dep_code));
		clientService.send(sendData);
	}

	// Employee
	/*
	 * 创建、修改人员
	 */
	@Override
	public void eb_emp_edit(Long uid, String online_key, Long dep_code,
			Long emp_code, String emp_account, String username, Integer gender,
			Integer birthday, String job_title, Integer job_position,
			String cell_phone, String fax, String work_phone, String email,
			String address, String description, int need_emp_info,
			Integer manager_level, EBCallBack callback) {
		// Employee create/edit; dep_code and need_emp_info are always sent, and each remaining
		// field only when non-null.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_EMP_EDIT);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		// The department key is sent unconditionally; emp_code directly after it is optional and
		// is omitted when null.
		sendData.addPv(new PvParam("dep_code", dep_code));
		if (emp_code != null) {
			sendData.addPv(new PvParam("emp_code",
					emp_code));
		}
		if (emp_account != null) {
			sendData.addPv(new PvParam("emp_account",
					emp_account));
		}
		if (username != null) {
			sendData.addPv(new PvParam("username",
					username));
		}
		if (gender != null) {
			sendData.addPv(new PvParam("gender", gender));
		}
		if (birthday != null) {
			sendData.addPv(new PvParam("birthday",
					birthday));
		}
		if (job_title != null) {
			sendData.addPv(new PvParam("job_title",
					job_title));
		}
		if (job_position != null) {
			sendData.addPv(new PvParam("job_position",
					job_position));
		}
		if (cell_phone != null) {
			sendData.addPv(new PvParam("cell_phone",
					cell_phone));
		}
		if (fax != null) {
			sendData.addPv(new PvParam("fax", fax));
		}
		if (work_phone != null) {
			sendData.addPv(new PvParam("work_phone",
					work_phone));
		}
		if (email != null) {
			sendData.addPv(new PvParam("email", email));
		}
		if (address != null) {
			sendData.addPv(new PvParam("address", address));
		}
		if (description != null) {
			sendData.addPv(new PvParam("description",
					description));
		}
		// need_emp_info is a primitive int and is always sent, so 0 is transmitted explicitly.
		sendData.addPv(new PvParam("need_emp_info",
				need_emp_info));
		// manager_level is the last optional field and is left out when null.
		if (manager_level != null) {
			sendData.addPv(new PvParam("manager_level",
					manager_level));
		}
		clientService.send(sendData);
	}

	/*
	 * 删除用户
	 */
	@Override
	public void eb_emp_del(Long uid, String online_key, Long emp_code,
			boolean delete_account, EBCallBack callback) {
		// Employee delete: all four values are appended without null checks, and delete_account is
		// a primitive boolean, so it is always present.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_EMP_DEL);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		sendData.addPv(new PvParam("emp_code", emp_code));
		// delete_account is handed to PvParam as a boolean; whether true or false, the key is
		// included.
		sendData.addPv(new PvParam("delete_account",
				delete_account));
		clientService.send(sendData);
	}

	/*
	 * 企业模板加载
	 */
	@Override
	public void eb_ent_load(Long uid, String online_key, Long dep_code,
			Long ent_code, int ent_dep_offset, int my_dep_offset,
			int emp_offset, int load_emp, EBCallBack callback) {
		// Enterprise template load: the three offsets and load-emp are primitives; dep-code and
		// ent-code are optional.
		SendData sendData = clientService
				.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_ENT_LOAD);

		clientService.addCallBack(sendData, callback);

		sendData.addPv(new PvParam("uid", uid));
		sendData.addPv(new PvParam("online-key",
				online_key));
		// dep_code is sent only when non-null, under the hyphenated key "dep-code".
		if (dep_code != null) {
			sendData.addPv(new PvParam("dep-code",
					dep_code));
		}
		// ent-dep-offset is only meaningful alongside ent-code, so both are sent together or not
		// at all; with ent_code null, ent_dep_offset is ignored even if it is 10.
		if (ent_code != null) {
			sendData.addPv(new PvParam("ent-code",
					ent_code));
			sendData.addPv(new PvParam("ent-dep-offset",
					ent_dep_offset));
		}
		// my-dep-offset, emp-offset and load-emp are sent on every load regardless of ent_code,
		// e.g. ent_code null with offsets 0, 20 and load 1 yields uid, online-key,
		// my-dep-offset=0, emp-offset=20, load-emp=1.
		sendData.addPv(new PvParam("my-dep-offset",
				my_dep_offset));
		sendData.addPv(new PvParam("emp-offset",
				emp_offset));
		sendData.addPv(new PvParam("load-emp", load_emp));
		clientService.send(sendData);
	}
}
