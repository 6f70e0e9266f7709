/*
 * Plain bean for one search hit; nothing ties obj's class to type, so whoever fills it must set
 * both to match.
 */
package net.galvelix.service.entity;

/**
 * 联系人搜索结果: type 0 群组成员(obj 为 MemberInfo), 1 群组(GroupInfo), 2 联系人(ContactInfo)
 */
public class SearchContact {

	private int type;
	private String name;
	private Long uid;
	/**
	 * 来源说明, 如 "个人群组(xx)成员"
	 */
	private String src;
	/**
	 * Held as Object, so reading it needs a cast chosen by type.
	 */
	private Object obj;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
}
