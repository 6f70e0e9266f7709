/*
 * Plain bean for one enterprise's details, every field nullable and changed only through its
 * getter and setter pair.
 */
package net.galvelix.service.entity;

/**
 * 企业信息(eb_sign_fent_info)
 */
public class EnterpriseInfo {

	/**
	 * A boxed Long, so an enterprise with no code is null here, whereas GroupInfo keeps its
	 * ent_code as a primitive that defaults to 0.
	 */
	private Long ent_code;
	private String ent_name;
	/**
	 * Text, unlike ContactInfo's numeric phone, so leading zeros and separators survive.
	 */
	private String phone;
	private String fax;
	private String email;
	private String url;
	private String address;
	private String description;

	public Long getEnt_code() {
		return ent_code;
	}
	public void setEnt_code(Long ent_code) {
		this.ent_code = ent_code;
	}
	public String getEnt_name() {
		return ent_name;
	}
	public void setEnt_name(String ent_name) {
		this.ent_name = ent_name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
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
}
