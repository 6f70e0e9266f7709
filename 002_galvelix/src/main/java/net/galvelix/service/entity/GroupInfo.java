/*
 * Plain bean for one group, with setters for every field and ownType starting at 1.
 */
package net.galvelix.service.entity;

/**
 * 群组: ent_code 非 0 为企业部门, 0 为个人群组
 */
public class GroupInfo {

	private int id;
	/**
	 * Primitive, so a group whose enterprise code is never set reads as 0.
	 */
	private long ent_code;
	/**
	 * Boxed, so it stays null until setDep_code is called.
	 */
	private Long dep_code;
	private String dep_name;
	/**
	 * 0: 当前用户所属的企业部门(加载成员时设置), 其它: 别的部门
	 */
	private int ownType = 1;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getEnt_code() {
		return ent_code;
	}
	public void setEnt_code(long ent_code) {
		this.ent_code = ent_code;
	}
	public Long getDep_code() {
		return dep_code;
	}
	public void setDep_code(Long dep_code) {
		this.dep_code = dep_code;
	}
	public String getDep_name() {
		return dep_name;
	}
	public void setDep_name(String dep_name) {
		this.dep_name = dep_name;
	}
	public int getOwnType() {
		return ownType;
	}
	public void setOwnType(int ownType) {
		this.ownType = ownType;
	}
}
