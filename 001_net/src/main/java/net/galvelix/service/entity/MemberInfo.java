/*
 * Describes one staff member: contact details, department, head-image location and online state,
 * read and written through plain getters and setters. compareTo orders members by online state and
 * then by name. getHeadUrl builds the head-image address from the httpserver field and the
 * resource id, and returns null when either is missing.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

import net.galvelix.service.constants.EB_USER_LINE_STATE;

import org.apache.commons.lang3.StringUtils;

/**
 * 人员类
 */
public class MemberInfo implements Serializable, Comparable {

	/**
	 * xUtils' Transient keeps the serialization constant out of the stored columns.
	 */
	@Transient
	private static final long serialVersionUID = -6030048863691735999L;

	private int id;

	private Long emp_uid; 			// 员工uid
	private Long emp_code; 			// 员工id
	private String emp_account;		// 员工账号
	private String username; 		// 员工名称
	private String job_title; 		// 职称
	private int job_position; 		// 职位
	private String cell_phone; 		// 手机
	private String fax; 			// 传真
	private String work_phone; 		// 公司号码
	private String email; 			// 电邮
	private String address; 		// 地址
	private String description; 	// 描述
	private int manager_level;		// 管理层级
	private int gender; 			// 性别
	private int birthday; 			// 生日
	private Long dep_code; 			// 部门id
	/**
	 * Starts at the offline value of EB_USER_LINE_STATE, so a member never given a state sorts as
	 * offline.
	 */
	private int state = EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE.getValue(); 				// 在线状态

	private String um_app_name; 	// 用户所在管理分区
	private String um_server;		// 用户所在管理分区um集群地址
	private String h_cm_server;		// 头像所在cm服务器
	/**
	 * getHeadUrl reads this field, not h_cm_server, when building the image address.
	 */
	private String h_cm_httpserver;		// 头像所在cm服务器httpserver
	private String h_cm_app_name;	// 头像所在cm应用
	private Long h_r_id;			// 头像资源id
	private int emp_count;			// 员工总数
	private int emp_offset;			// 顺序号
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getH_cm_httpserver() {
		return h_cm_httpserver;
	}
	public void setH_cm_httpserver(String h_cm_httpserver) {
		this.h_cm_httpserver = h_cm_httpserver;
	}
	public Long getEmp_uid() {
		return emp_uid;
	}
	public void setEmp_uid(Long emp_uid) {
		this.emp_uid = emp_uid;
	}
	public String getCell_phone() {
		return cell_phone;
	}
	public void setCell_phone(String cell_phone) {
		this.cell_phone = cell_phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getWork_phone() {
		return work_phone;
	}
	public void setWork_phone(String work_phone) {
		this.work_phone = work_phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getH_cm_server() {
		return h_cm_server;
	}
	public void setH_cm_server(String h_cm_server) {
		this.h_cm_server = h_cm_server;
	}

	public String getH_cm_app_name() {
		return h_cm_app_name;
	}
	public void setH_cm_app_name(String h_cm_app_name) {
		this.h_cm_app_name = h_cm_app_name;
	}
	public Long getH_r_id() {
		return h_r_id;
	}
	public void setH_r_id(Long h_r_id) {
		this.h_r_id = h_r_id;
	}
	public int getEmp_count() {
		return emp_count;
	}
	public void setEmp_count(int emp_count) {
		this.emp_count = emp_count;
	}
	public int getEmp_offset() {
		return emp_offset;
	}
	public void setEmp_offset(int emp_offset) {
		this.emp_offset = emp_offset;
	}
	public int getBirthday() {
		return birthday;
	}
	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}
	public Long getDep_code() {
		return dep_code;
	}
	public void setDep_code(Long dep_code) {
		this.dep_code = dep_code;
	}
	public String getEmp_account() {
		return emp_account;
	}
	public void setEmp_account(String emp_account) {
		this.emp_account = emp_account;
	}
	public Long getEmp_code() {
		return emp_code;
	}
	public void setEmp_code(Long emp_code) {
		this.emp_code = emp_code;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getJob_position() {
		return job_position;
	}
	public void setJob_position(int job_position) {
		this.job_position = job_position;
	}
	public int getManager_level() {
		return manager_level;
	}
	public void setManager_level(int manager_level) {
		this.manager_level = manager_level;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getJob_title() {
		return job_title;
	}
	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}
	public String getUm_app_name() {
		return um_app_name;
	}
	public void setUm_app_name(String um_app_name) {
		this.um_app_name = um_app_name;
	}
	public String getUm_server() {
		return um_server;
	}
	public void setUm_server(String um_server) {
		this.um_server = um_server;
	}
	/**
	 * Static accessor for the serialization constant; the value is the same for every instance.
	 */
	public static long getSerialversionuid() {
	
		return serialVersionUID;
	}
	
	@Override
	public int compareTo(Object obj) {
		// Any argument that is not a MemberInfo compares as equal.
		if(obj instanceof MemberInfo){
			MemberInfo another=(MemberInfo)obj;
			// Higher numeric state sorts first: given states 1 and 2, the member with 2 comes
			// before the one with 1.
			if(Integer.valueOf(this.state).compareTo(Integer.valueOf(another.state))==0){
				if (this.username!=null&&another.username!=null) {
					// Ties on state are broken by username in reverse lexicographic order, so "b"
					// comes before "a". If either name is null the pair compares as equal.
					return another.username.compareTo(this.username);
				}
				return 0;
			}else{
				// The operands are swapped relative to the usual this-first order, which is what
				// makes the state order descending.
				return Integer.valueOf(another.state).compareTo(Integer.valueOf(this.state));
			}
		}else{
			return 0;
		}
	}
	public String getHeadUrl() {
		// Both the http server and the resource id must be set; the id goes into the resid query
		// parameter of the rest.v01.ebwebcm.res path.
		if (StringUtils.isBlank(h_cm_httpserver) || h_r_id == null) {
			return null;
		}
		return "http://" +h_cm_httpserver + "/rest.v01.ebwebcm.res?resid=" + h_r_id;
	}
}
