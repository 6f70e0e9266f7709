/*
 * Plain bean for one address-book contact: the long constructor fills the descriptive fields at
 * once, while the setters let each field change on its own.
 */
package net.galvelix.service.entity;

/**
 * 通讯录联系人(eb_ab_load 每个联系人一包), 以帐号 contact 区分
 */
public class ContactInfo {

	/**
	 * Not set by either constructor; stays 0 until setId is called.
	 */
	private int id;
	private String contact;
	/**
	 * Also left out of the long constructor, so it is null until setContact_uid is called.
	 */
	private Long contact_uid;
	private String groupname;
	private String name;
	/**
	 * The phone is a nullable Long, so a number with a leading zero or separators does not fit;
	 * tel and fax are text.
	 */
	private Long phone;
	private String email;
	private String address;
	private String description;
	private String company;
	private String job_title;
	private String fax;
	private String tel;
	private String url;

	/**
	 * Leaves every object field null and id at 0.
	 */
	public ContactInfo() {
	}

	/**
	 * Parameters come in field order, minus id and contact_uid; null is allowed for phone since it
	 * is a Long.
	 */
	public ContactInfo(String contact, String groupname, String name, Long phone, String email,
			String address, String description, String company, String job_title, String fax,
			String tel, String url) {
		this.contact = contact;
		this.groupname = groupname;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.address = address;
		this.description = description;
		this.company = company;
		this.job_title = job_title;
		this.fax = fax;
		this.tel = tel;
		this.url = url;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public Long getContact_uid() {
		return contact_uid;
	}
	public void setContact_uid(Long contact_uid) {
		this.contact_uid = contact_uid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getPhone() {
		return phone;
	}
	public void setPhone(Long phone) {
		this.phone = phone;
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
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getJob_title() {
		return job_title;
	}
	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
