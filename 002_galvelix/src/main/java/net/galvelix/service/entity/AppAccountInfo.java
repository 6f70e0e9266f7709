/*
 * A plain bean for one app's logon, read and written only through its getters and setters.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

/**
 * 应用(开发者)登录信息: 应用登录的应答填入 app_online_key, app_id 与密码由调用方补上
 */
public class AppAccountInfo {

	private int id;
	private String app_id;
	@Transient
	private String pwd;
	private String app_online_key;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getApp_online_key() {
		return app_online_key;
	}
	public void setApp_online_key(String app_online_key) {
		this.app_online_key = app_online_key;
	}
}
