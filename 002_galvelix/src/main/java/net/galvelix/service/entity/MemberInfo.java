/*
 * Holds one member's record as a mutable, serializable bean: identifiers, account and name,
 * contact details, job data, department code, several server and app-name strings, and two
 * counters. Every field has a plain getter and setter pair that neither checks nor converts
 * anything, so a value comes back exactly as it was set, including null for the Long and String
 * fields.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 成员信息
 */
public class MemberInfo implements Serializable {

    @Transient
    private static final long serialVersionUID = -6030048863691735999L;

    /**
     * Defaults to 0 until set. Unlike emp_uid, it is a primitive and can never be null.
     */
    private int id;
    /**
     * The identifier and code fields are Long, so an unset value reads as null, while the int
     * fields read as 0 until set. Callers that unbox these getters must check for null first.
     */
    private Long emp_uid;
    private Long emp_code;//员工编码
    private String emp_account;
    private String username;
    private String job_title;
    private String job_position;
    private String cell_phone;
    private String fax;
    private String work_phone;
    private String email;
    private String address;
    private String description;
    /**
     * Level, gender, birthday and state are raw ints. No method here maps them to named values or
     * checks a range, so 0 is both the default and a value a caller can set.
     */
    private int manager_level;
    private int gender;
    private int birthday;
    private Long dep_code;
    private int state;
    private String um_app_name;
    private String um_server;
    private String h_cm_server;
    private String h_cm_app_name;
    private String h_r_id;

    /**
     * These two counters are stored as given. Nothing in this class keeps them consistent with
     * each other or with any list.
     */
    private int emp_count;
    private int emp_offset;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getH_r_id() {
        return h_r_id;
    }

    public void setH_r_id(String h_r_id) {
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

    public String getJob_position() {
        return job_position;
    }

    public void setJob_position(String job_position) {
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
     * Static accessor for the serialization constant, so it needs no instance and always returns
     * the same value.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
