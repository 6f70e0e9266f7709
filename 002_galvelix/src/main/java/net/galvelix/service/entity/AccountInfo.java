/*
 * Plain data holder for one account's identity, keys, logon type and line state, read and written
 * only through getters and setters. The password field is marked @Transient, so it is excluded
 * from the xUtils database mapping while every other field is mapped as a column. No method
 * validates or derives anything, and the object keeps no state beyond its own fields.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

import net.galvelix.service.constants.EB_USER_LINE_STATE;

public class AccountInfo {
	
	
    /**
     * Int row key, kept apart from the two Long identifiers below. No getter or setter checks how
     * it relates to them.
     */
    private int id;
    private Long us_id;
    private Long uid;
    private String account;
    @Transient
    private String pwd;
    private String username;
    private String description;
    private int setting;
    private String default_emp;
    private String app_name;
    private String address;
    /**
     * The three key strings are stored exactly as set, with no format check, and any of them may
     * be null.
     */
    private String online_key;
    private String acm_key;  
    private String oauth_key;
    private int logon_type;
    /**
     * Line state as an EB_USER_LINE_STATE value; it stays null until setLine_state is called.
     */
    private EB_USER_LINE_STATE line_state;
   
    public String getOauth_key() {
		return oauth_key;
	}
	public void setOauth_key(String oauth_key) {
		this.oauth_key = oauth_key;
	}
	
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Long getUs_id() {
		return us_id;
	}
	public void setUs_id(Long us_id) {
		this.us_id = us_id;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getSetting() {
		return setting;
	}
	public void setSetting(int setting) {
		this.setting = setting;
	}
	public String getDefault_emp() {
		return default_emp;
	}
	public void setDefault_emp(String default_emp) {
		this.default_emp = default_emp;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getOnline_key() {
		return online_key;
	}
	public void setOnline_key(String online_key) {
		this.online_key = online_key;
	}
	public String getAcm_key() {
		return acm_key;
	}
	public void setAcm_key(String acm_key) {
		this.acm_key = acm_key;
	}
	public int getLogon_type() {
		return logon_type;
	}
	public void setLogon_type(int logon_type) {
		this.logon_type = logon_type;
	}
	public EB_USER_LINE_STATE getLine_state() {
		return line_state;
	}
	public void setLine_state(EB_USER_LINE_STATE line_state) {
		this.line_state = line_state;
	}    
    
    
    
}
