package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;

public interface EBUserManagerInterface extends EBBaseManagerInterface {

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
	public void eb_u_reg(String app_id, String app_ok, String account,
			Long phone, String pwd, String user_name, String ent_name,
			int null_reg_mail, EBCallBack callback);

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
	public void eb_u_sinfo(Long uid, String online_key, String user_name,
			String desc, String passwd, Integer setting, Long default_emp,
			EBCallBack callback);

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
	public void eb_u_shead(Long uid, String online_key, String dep_code,
			EBCallBack callback);

	/**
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
	public void eb_u_online(Long us_id, int type, Long uid, String online_key,
			int state, EBCallBack callback);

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
	public void eb_u_offline(Long uid, String online_key, EBCallBack callback);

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
	public void eb_u_load(Long uid, String online_key, EBCallBack callback);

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
	public void eb_c_call(Long from_uid, Long to_uid, Long dep_code,
			Long old_cid, Long call_id, int c2d, EBCallBack callback);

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
	public void eb_c_enter(Long from_uid, Long call_id, Long dep_code,
			String um_key, EBCallBack callback);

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
	public void eb_c_ack(Long from_uid, Long call_id, Integer ack_type,
			EBCallBack callback);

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
	public void eb_c_hangup(String from, Long call_id, EBCallBack callback);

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
	public void eb_v_request(String from, Long call_id, Integer v_type,
			EBCallBack callback);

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
	public void eb_v_ack(String from, Long call_id, Integer ack_type,
			EBCallBack callback);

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
	public void eb_v_end(String from, Long call_id, EBCallBack callback);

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
	public void eb_ab_edit(Long uid, String online_key, String contact,
			String group, String name, Long phone, String email,
			String address, String description, String company,
			String job_title, String fax, String tel, String url,
			EBCallBack callback);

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
	public void eb_ab_del(Long uid, String online_key, String contact,
			EBCallBack callback);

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
	public void eb_ab_load(Long uid, String online_key, EBCallBack callback);

	/*
	 * 企业用户的设置，修改
	 */
	public void eb_ent_edit(Long uid, String online_key, Long ent_code,
			String ent_name, String phone, String fax, String email,
			String url, String address, String description, EBCallBack callback);

	/*
	 * 创建、修改部门
	 */
	public void eb_dep_edit(Long uid, String online_key, Long ent_code,
			Long dep_code, String dep_name, Long parent_code, String phone,
			String fax, String email, String url, String address,
			String description, EBCallBack callback);

	/*
	 * 删除部门，同时删除部门下所有人员，递归删除
	 */
	public void eb_dep_del(Long uid, String online_key, Long dep_code,
			EBCallBack callback);

	/*
	 * 创建、修改人员
	 */
	public void eb_emp_edit(Long uid, String online_key, Long dep_code,
			Long emp_code, String emp_account, String username, Integer gender,
			Integer birthday, String job_title, Integer job_position,
			String cell_phone, String fax, String work_phone, String email,
			String address, String description, int need_emp_info,
			Integer manager_level, EBCallBack callback);

	/*
	 * 删除用户
	 */
	public void eb_emp_del(Long uid, String online_key, Long emp_code,
			boolean delete_account, EBCallBack callback);

	/*
	 * 企业模板加载
	 */
	public void eb_ent_load(Long uid, String online_key, Long dep_code,
			Long ent_code, int ent_dep_offset, int my_dep_offset,
			int emp_offset, int load_emp, EBCallBack callback);
}
