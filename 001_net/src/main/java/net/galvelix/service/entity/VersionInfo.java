/*
 * Stores three version numbers, for contacts, enterprise departments and groups, in two copies:
 * current and old. Only the id and the old copies are persisted by xUtils; the current ones are
 * Transient and live only in memory.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

public class VersionInfo {
	
	private int id;
	/**
	 * Transient, so xUtils neither writes nor reads this column. A copy loaded from the database
	 * has it null.
	 */
	@Transient
	private Long my_contact_info_ver;
	@Transient
	private Long ent_dep_info_ver;
	@Transient
	private Long my_group_info_ver;
	/**
	 * The persisted counterparts of the transient versions above. Nothing here copies one into the
	 * other; callers must set both.
	 */
	private Long old_my_contact_info_ver;
	private Long old_ent_dep_info_ver;
	private Long old_my_group_info_ver;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Long getEnt_dep_info_ver() {
		return ent_dep_info_ver;
	}
	public void setEnt_dep_info_ver(Long ent_dep_info_ver) {
		this.ent_dep_info_ver = ent_dep_info_ver;
	}
	public Long getMy_group_info_ver() {
		return my_group_info_ver;
	}
	public void setMy_group_info_ver(Long my_group_info_ver) {
		this.my_group_info_ver = my_group_info_ver;
	}
	public Long getMy_contact_info_ver() {
		return my_contact_info_ver;
	}
	public void setMy_contact_info_ver(Long my_contact_info_ver) {
		this.my_contact_info_ver = my_contact_info_ver;
	}
	public Long getOld_my_contact_info_ver() {
		return old_my_contact_info_ver;
	}
	public void setOld_my_contact_info_ver(Long old_my_contact_info_ver) {
		this.old_my_contact_info_ver = old_my_contact_info_ver;
	}
	public Long getOld_ent_dep_info_ver() {
		return old_ent_dep_info_ver;
	}
	public void setOld_ent_dep_info_ver(Long old_ent_dep_info_ver) {
		this.old_ent_dep_info_ver = old_ent_dep_info_ver;
	}
	public Long getOld_my_group_info_ver() {
		return old_my_group_info_ver;
	}
	public void setOld_my_group_info_ver(Long old_my_group_info_ver) {
		this.old_my_group_info_ver = old_my_group_info_ver;
	}
	
}
