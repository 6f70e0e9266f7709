/*
 * Static entry points that the UI calls for user, contact, group, department, employee and
 * enterprise operations. Each one forwards to the UserCenter singleton together with the caller's
 * listener. Most methods first call UserCenter.checkNetwork(); when it returns true, the listener
 * receives the EB_STATE_SENDFAILURE message and nothing is forwarded. Several methods fill part of
 * a request from cached data: the default member comes from MisaviaCache, and contact and
 * enterprise records come from EbCache's system data cache. When that data is absent, the method
 * reports a failure through the listener. Fixed null, 0 and empty-string arguments decide which
 * slots of the shared add-or-update calls carry values.
 */
package net.galvelix.service;

import java.util.Set;

import net.galvelix.service.api.UserCenter;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.constants.EB_GROUP_TYPE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.CallInfo;
import net.galvelix.service.entity.ContactInfo;
import net.galvelix.service.entity.EnterpriseInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.PersonGroupInfo;
import net.galvelix.service.listener.AddToPersonGroupListener;
import net.galvelix.service.listener.CheckClientVerListener;
import net.galvelix.service.listener.DelContactListener;
import net.galvelix.service.listener.DelGroupListener;
import net.galvelix.service.listener.DelMemberListener;
import net.galvelix.service.listener.EditContactListener;
import net.galvelix.service.listener.EditEntListener;
import net.galvelix.service.listener.EditGroupListener;
import net.galvelix.service.listener.EditInfoListener;
import net.galvelix.service.listener.EditMemberListener;
import net.galvelix.service.listener.FnavArgsListener;
import net.galvelix.service.listener.LoadAllMemberListener;
import net.galvelix.service.listener.LoadContactListener;
import net.galvelix.service.listener.LoadEnterpriseListener;
import net.galvelix.service.listener.LoadFnavListener;
import net.galvelix.service.listener.LoadGroupListener;
import net.galvelix.service.listener.LoadMemberListener;
import net.galvelix.service.listener.QueryUserListener;
import net.galvelix.service.listener.RegisterListener;
import net.galvelix.service.listener.SearchMemberListener;
import net.galvelix.service.listener.SetHeadListener;

/**
 * IM用户管理对象，服务于UI
 * 
 */
public class MisaviaUM
{
	/**
	 * 根据用户名称或者号码加载用户信息
	 * 
	 * @param q_account_info
	 */
	public static void loadDafaultCardInfo(String q_account_info,
			QueryUserListener listener)
	{
		// There is no network check here, unlike most methods in this class, so the request is
		// forwarded whatever checkNetwork would report.
		UserCenter.getInstance().loadDafaultCardInfo(q_account_info, listener);
	}

    /**
     * 把员工添加到多个部门
     *
     * @param dep_codes     部门code集合
     * @param emp_uid       员工编号
     * @param listener
     */
    public static void addToPersonGroup(Set<Long> dep_codes, Long emp_uid, AddToPersonGroupListener listener) {
        // A true result from checkNetwork stops the call before any request is made. The listener
        // is called without a null check, so callers that can reach this branch pass a non-null
        // listener. This same guard opens most methods below.
        if(UserCenter.getInstance().checkNetwork()){
            listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
            return;
        }
        // One addToPersonGroup request goes out per department code, and all of them share the
        // same listener, with the null and "" arguments fixed for every call. An empty set sends
        // nothing and leaves the listener uncalled; a null set throws when the loop starts.
        for(Long dep_code:dep_codes){
            UserCenter.getInstance().addToPersonGroup(dep_code, emp_uid, null, "", listener);
        }

    }

    /**
     * 把多个员工添加到部门
     *
     * @param dep_code      部门code
     * @param emp_uids      员工编号集合
     * @param listener
     */
    public static void addToPersonGroup(Long dep_code, Set<Long> emp_uids, AddToPersonGroupListener listener) {
        if(UserCenter.getInstance().checkNetwork()){
            listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
            return;
        }
        // This mirrors the overload above with the roles swapped. The department code is fixed and
        // one request is issued per employee uid, so three uids give three forwarded calls to the
        // same listener.
        for(Long emp_uid:emp_uids){
            UserCenter.getInstance().addToPersonGroup(dep_code, emp_uid, null, "", listener);
        }
    }

    /**
	 * fnav module
	 */
	public static void fnavArgs(String url, FnavArgsListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().fnavArgs(url, listener);
	}
	/**
	 * 根据关键字查找群成员
	 * @param search_key
	 * @param listener
	 */
	public static void searchMember(String search_key, SearchMemberListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The search key is passed through as given, with no trimming or empty check here.
		UserCenter.getInstance().searchMember(search_key,listener);
	}
	/**
	 * 根据用户信息模块ID加载此模块权限
	 * @param func_id
	 * @param listener
	 */
	public static void loadFnav(Long func_id, LoadFnavListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().loadFnav(func_id,listener);
	}
		// reload member from web
	public static void loadMembers(Long groupId, LoadAllMemberListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Reloads the member list of one group id through UserCenter.
		UserCenter.getInstance().loadMembers(groupId, listener);
	}

    public static void loadMemberByCode(Long empcode, LoadMemberListener listener) {
        if(UserCenter.getInstance().checkNetwork()){
            listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
            return;
        }
        // Fetches a single member by employee code, the per-member counterpart of loadMembers
        // above.
        UserCenter.getInstance().loadMemberByCode(empcode, listener);
    }
		// service member from web
	public static void loadServiceMembers(Long groupId,
			LoadAllMemberListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Takes the same group-id input and listener type as loadMembers, but is routed to
		// loadServiceMembers, a separate UserCenter request.
		UserCenter.getInstance().loadServiceMembers(groupId, listener);
	}
	/**
	 * 加载群名称
	 */
	public static void loadGroup(LoadGroupListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().loadGroup(listener);
	}
	public static void loadContact(LoadContactListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().loadContact(listener);
	}
	/**
	 * 设置头像
	 * @param res_id
	 * @param listener
	 * @param emp_code
	 */
	public static void setUserHead(Long res_id,Long emp_code,SetHeadListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The caller supplies the employee code here; the two-argument overload below takes it
		// from the cached default member instead.
		UserCenter.getInstance().setUserHead(res_id, emp_code, listener);
	}
	/**
	 * 设置当前用户的默认头像
	 * @param res_id 头像id
	 * @param listener
	 */
	public static void setUserHead(Long res_id, SetHeadListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The default member's emp_code decides which card gets the new head image. Without a
		// cached default member there is no code to send, so the call fails locally with a message
		// and nothing reaches UserCenter.
		MemberInfo member = MisaviaCache.getMyDefaultMember();
		if((member == null)){
			listener.onFailure("用户还未设置默认名片");
			return;
		}
		UserCenter.getInstance().setUserHead(res_id, member.getEmp_code(),listener);
	}

	/**
	 * 用户注册
	 * 
	 * @param email
	 * @param listener
	 */
	public static void emailRegister(String email, String sPwd,
			RegisterListener listener) {
		// This overload skips the network guard. It passes null for the name and enterprise name,
		// which the five-argument emailRegister further down supplies.
		UserCenter.getInstance().register(email, sPwd, null, null, listener);
	}

	/**
	 * 修改个人地址信息和签名
	 * 
	 * @param sNewDescription
	 * @param listener
	 */
	public static void setDescription(String sNewDescription,
			EditInfoListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Only the description is sent here; editUserInfo sends a new name and description
		// together through updatePersonInfo.
		UserCenter.getInstance().setDescription(sNewDescription, listener);
	}

	/**
	 * 修改个人信息
	 * 
	 * @param sNewUserName
	 * @param listener
	 */
	public static void editUserInfo(String sNewUserName,
			String sNewDescription, EditInfoListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().updatePersonInfo(sNewUserName, sNewDescription, listener);
	}
	/**
	 * 修改用户显示名称
	 * 
	 * @param sNewUserName
	 * @param listener
	 */
	public static void changeUserName(String sNewUserName,
			EditInfoListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().changeUserName(sNewUserName,listener);
			
	}

	/**
	 * 修改密码
	 * 
	 * @param sNewPassword
	 * @param listener
	 */
	public static void changePassword(String sNewPassword,String oldPassword,
			EditInfoListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().changePassword(
				sNewPassword,oldPassword, listener);

	}
	/**
	 * 修改个人的默认员工特征码 就是切换个人默认的名片
	 * 
	 * @param sNewDefaultMemberCode
	 * @param listener
	 */
	public static void setMyDefaultMemberCode(Long sNewDefaultMemberCode,EditInfoListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The value is a Long member code despite the "s" prefix, and it is forwarded as the new
		// default card.
		UserCenter.getInstance().setMyDefaultMemberCode(sNewDefaultMemberCode,listener);
	}

	/**
	 *添加联系人
	 *
	 * @param contact
	 * @param name
	 * @param desc
	 * @param listener
	 */
	public static void addContact(String contact, String name, String desc,Long groupid, EditContactListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The first argument, the contact id, is null here, whereas both editContact overloads
		// pass a con_id. Only the group id, contact, name and description carry values; the other
		// ten value slots are null.
		UserCenter.getInstance().addOrUpdateContact(null,groupid, null,contact,name,
				null,null,null,desc,null,null,null,null,null,listener);
	}
	//判断是否是联系人
	public static boolean isContactMember(MemberInfo member){
		// Membership is decided only by the local system data cache, keyed on the member's
		// emp_uid, with no server call. A null member throws, and a contact that is not in the
		// cache gives false.
		ContactInfo ct  =  EbCache.getInstance().getSysDataCache().getContactInfo(member.getEmp_uid());
		if(ct!=null){
			return true;
		}
		return false;
	}
	/**
	 * 添加联系人分组
	 * @param groupname
	 * @param listener
	 */
	public static void addContactGroup(String groupname,EditGroupListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// A null group id is passed to addOrUpdateUG here, while editContactGroup passes an
		// existing ugid to the same call.
		UserCenter.getInstance().addOrUpdateUG(null,groupname, listener);
	}
	/**
	 * 根据分组ID修改联系人分组信息
	 * @param ugid
	 * @param groupname
	 * @param listener
	 */
	public static void editContactGroup(Long ugid,String groupname,EditGroupListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().addOrUpdateUG(ugid,groupname,listener);
	}
	/**
	 * 根据分组ID删除联系人分组
	 * @param ugid
	 * @param listener
	 */
	public static void delContactGroup(Long ugid,DelGroupListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// delUG receives only the group id and the listener.
		UserCenter.getInstance().delUG(ugid,listener);
	}
	
	/**
	 * 添加联系人(根据成员)
	 *
	 * @param member   成员
	 * @param addReason  添加原因
	 * @param listener
	 */
	public static void addContact(MemberInfo member, String addReason, EditContactListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// A null member makes the method return without calling the listener.
		if(member!=null){
			// Contact values are copied from the member, the group id is 0, and addReason fills
			// the slot that carries the description in the other addOrUpdateContact calls.
			UserCenter.getInstance().addOrUpdateContact(null,0l, member.getEmp_uid(),member.getEmp_account(),member.getUsername(),
					null,member.getEmail(),member.getAddress(),addReason,null,member.getJob_title(),member.getFax(),member.getWork_phone(),null,listener);
		}
	}
	
	/**
	 * 添加联系人(根据通话对象信息)，已在我的联系人内时返回失败
	 *
	 * @param call
	 * @param listener
	 */
	public static void addContact(CallInfo call, EditContactListener listener)
	{
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Duplicate detection looks up the callee's account in the system data cache. A hit ends
		// the call with a failure message, and the listener is null-checked before that message is
		// sent.
		ContactInfo ct  =  EbCache.getInstance().getSysDataCache().getContactInfo(call.getCallTo_account());
		if(ct!=null){
			if(listener!=null){
				listener.onFailure("添加的联系人已经存在！");
			}
			return;
		}
		// The callee id and account fill the uid and contact slots, and four values from the
		// call's card info fill later slots. getCardInfo() is dereferenced four times without a
		// check, so a call whose card info is null throws here.
		UserCenter.getInstance().addOrUpdateContact(null,0l, call.getCallTo(),call.getCallTo_account(),call.getCardInfo().getNa(),
				null,call.getCardInfo().getEm(),null,null,call.getCardInfo().getEn(),null,null,call.getCardInfo().getTel(),null,listener);
	}

    /**
	 * 修改联系人信息
	 *
	 * @param contact
	 * @param con_id
	 * @param name
	 * @param description
	 */
	public static void editContact(Long con_id, String contact, String name, String description, EditContactListener listener)
	{
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The existing con_id is passed with a null group id, so only contact, name and
		// description carry values besides the id.
		UserCenter.getInstance().addOrUpdateContact(con_id, null,null,contact,name,null,null,null,description,null,null,null,null,null,listener);
	}
	/**
	 * 移动联系人到特定组
	 * @param con_id
	 * @param listener
	 */
	public static void moveContact(Long con_id,Long ugid,EditContactListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Only the contact id and the target group id are set; every other value slot passed to
		// addOrUpdateContact is null.
		UserCenter.getInstance().addOrUpdateContact(con_id,ugid,null,null,null,
				null,null,null,null,null,null,null,null,null,listener);
	}

	/**
	 * 
	 * 删除联系人
	 * 
	 * @param con_id
	 * @param listener
	 */
	public static void delContact(Long con_id, DelContactListener listener)
	{
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The null and 0 arguments are the same for every deletion made through this method.
		UserCenter.getInstance().delContact(con_id, null,0, listener);
	}

	/**
	 * 用户注册
	 * 
	 * @param email
	 * @param listener
	 */
	public static void emailRegister(String email, String name, String sPwd, String sEnterpriseName, RegisterListener listener)
	{
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// This makes the same register call as the two-argument overload, but it is guarded by the
		// network check and supplies the display name and enterprise name.
		UserCenter.getInstance().register(email, sPwd, name, sEnterpriseName, listener);
	}

	/**
	 * 调用服务端接口加载企业所有用户（包括部门、员工和企业信息）
	 * 
	 * @param listener
	 */
	public static void loadEnterprise(LoadEnterpriseListener listener)
	{
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		UserCenter.getInstance().loadEnterprise(listener);
	}
	
	/**
	 * 添加个人组联系人模块
	 * @param group
	 */
	public static void addPersonGroup(PersonGroupInfo group,EditGroupListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The group object built by the caller is forwarded unchanged, with no field checks at
		// this level.
		UserCenter.getInstance().addOrUpdatePersonGroup(group,listener);
	}
	/**
	 * 删除个人组模块
	 * @param dep_id
	 * @param listener
	 */
	public static void delPersonGroup(Long dep_id,DelGroupListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Forwards to UserCenter.delGroup with the same arguments that delDepartment passes.
		UserCenter.getInstance().delGroup(dep_id,listener);
	}
	
	/**
	 * 更新企业
	 * @param phone
	 * @param fax
	 * @param email
	 * @param url
	 * @param address
	 * @param description
	 * @param listener
	 */
	public static void updateEnterprise(String phone,String fax,String email,String url,String address,String description,EditEntListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The enterprise code and name come from the cached enterprise record, not the caller, so
		// the cached name is what gets sent. With no cached record, the listener gets a failure
		// message and nothing is sent.
		EnterpriseInfo enterprise = EbCache.getInstance().getSysDataCache().getEnterpriseInfo();
		if(enterprise==null){
			if(listener!=null){
				listener.onFailure("当前用户没有加载企业信息，无法修改企业信息！");
			}
			return;
		}
		UserCenter.getInstance().updateEnterprise(enterprise.getEnt_code(), enterprise.getEnt_name(),phone, fax, email, url, address, description,listener);
	}
	/**
	 * 添加企业部门
	 * @param dep_name
	 * @param listener
	 */
	public static void addDepartment(String dep_name,Long parent_code,String phone,String fax,String email,String url,String address,String description,EditGroupListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		EnterpriseInfo enterprise = EbCache.getInstance().getSysDataCache().getEnterpriseInfo();
		// The initial 0 is never sent, because the request goes out only in the branch where an
		// enterprise record exists, and that branch overwrites it.
		Long ent_code = 0l;
		if(enterprise!=null){
			ent_code = enterprise.getEnt_code();
			// Group id 0 and the department group type are passed here, whereas editGroup passes
			// the caller's group id and group type to the same call.
			UserCenter.getInstance().addOrUpdateGroup(ent_code,0l,dep_name,parent_code,phone,fax,email,url,address,description,EB_GROUP_TYPE.EB_GROUP_TYPE_DEPARTMENT.getValue(),listener);	
		}else{
			if(listener!=null){
				listener.onFailure("当前用户没有加载企业信息，无法添加企业用户！");
			}
		}
	}
	/**
	 * 编辑部门/企业 信息
	 * @param group_id
	 * @param parent_code
	 * @param group_name
	 * @param phone
	 * @param fax
	 * @param email
	 * @param url
	 * @param address
	 * @param description
	 * @param groupType
	 * @param listener
	 */
	public static void editGroup(Long group_id,String group_name,Long parent_code,String phone,String fax,String email,String url,String address,String description,int groupType,EditGroupListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// ent_code stays null for any groupType other than EB_GROUP_TYPE_DEPARTMENT.getValue(),
		// and that null is sent as is. Only the department case reads the cached enterprise code,
		// and a missing record ends that case with a failure before any request.
		Long ent_code = null;
		if(groupType==EB_GROUP_TYPE.EB_GROUP_TYPE_DEPARTMENT.getValue()){

			EnterpriseInfo enterprise = EbCache.getInstance().getSysDataCache().getEnterpriseInfo();
			if(enterprise==null){
				if(listener!=null){
					listener.onFailure("当前用户没有加载企业信息，无法编辑企业用户！");
				}
				return;
			}
			ent_code = enterprise.getEnt_code();
		}
		UserCenter.getInstance().addOrUpdateGroup(ent_code,group_id,group_name,parent_code,phone,fax,email,url,address,description,groupType,listener);
	}
	/**
	 * 删除部门
	 * @param dep_id
	 * @param listener
	 */
	public static void delDepartment(Long dep_id,DelGroupListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Makes the same delGroup call as delPersonGroup.
		UserCenter.getInstance().delGroup(dep_id,listener);
	}
	/**
	 * 编辑我的联系人信息
	 * @param con_id
	 * @param contact
	 * @param name
	 * @param phone
	 * @param email
	 * @param address
	 * @param description
	 * @param company
	 * @param job_title
	 * @param fax
	 * @param tel
	 * @param url
	 * @param listener
	 */
	public static void editContact(Long con_id, String contact, String name,Long phone, String email, String address, String description,
		String company, String job_title, String fax, String tel, String url,EditContactListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// This fuller overload fills every contact value slot from the caller and leaves the group
		// id and uid null. The phone parameter is a Long, while fax and tel are strings.
		UserCenter.getInstance().addOrUpdateContact(con_id,null,null,
				contact,name,phone,email,address,description,company,job_title,fax,tel,url,listener);
	}
	/**
	 * 添加企业员工
	 * @param dep_code
	 * @param emp_account
	 * @param username
	 * @param listener
	 */
	public static void addEmployer(Long dep_code,String emp_account,String username,EditMemberListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Only the department code, account and display name are set, and the employee code is
		// null. The int slot near the end is 0, the value that every addOrUpdateMember call in
		// this class passes.
		UserCenter.getInstance().addOrUpdateMember(dep_code,null,null,emp_account,username,
		null,null,null,null,null,null,null,null,null,null,0,null,listener);
	}
	/**
	 * 编辑企业员工信息
	 * @param dep_code
	 * @param emp_code
	 * @param username
	 * @param gender
	 * @param birthday
	 * @param job_title
	 * @param job_position
	 * @param cell_phone
	 * @param fax
	 * @param work_phone
	 * @param email
	 * @param address
	 * @param description
	 * @param manager_level
	 * @param listener
	 */
	public static void editEmployer(Long dep_code,Long emp_code,String username,Integer gender, Integer birthday, String job_title,
			Integer job_position, String cell_phone, String fax,
			String work_phone, String email, String address,
			String description,Integer manager_level,EditMemberListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The employee code identifies the member, and the account slot stays null, so this method
		// sends no new account. manager_level goes in the last value slot, after the fixed 0.
		UserCenter.getInstance().addOrUpdateMember(dep_code,emp_code,null,null,username,gender,birthday,job_title,job_position,
				cell_phone,fax,work_phone,email,address,description,0,manager_level,listener);
	}
	/**
	 * 移动组员工到其他组
	 * @param dep_code
	 * @param emp_code
	 * @param listener
	 */
	public static void moveEmployer(Long dep_code,Long emp_code,EditMemberListener listener) {
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// Reuses addOrUpdateMember with only the department and employee codes set; every other
		// value slot is null.
		UserCenter.getInstance().addOrUpdateMember(dep_code,emp_code,null,null,null,
				null,null,null,null,null,null,null,null,null,null,0,null,listener);
	}
	/**
	 * 删除组员工
	 * @param empCode
	 * @param listener
	 */
	public static void delGroupMember(Long empCode,DelMemberListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The false flag is the same for every deletion made through this method.
		UserCenter.getInstance().delMember(empCode, false,listener);
	}
	/**
	 * 检查版本更新
	 * @param clientVer
	 * @param listener
	 */
	public static void checkClientVer(String clientVer,CheckClientVerListener listener){
		if(UserCenter.getInstance().checkNetwork()){
			listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			return;
		}
		// The client version string is forwarded without parsing.
		UserCenter.getInstance().checkClientVer(clientVer,listener);
	}

}
