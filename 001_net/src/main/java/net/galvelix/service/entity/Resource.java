/*
 * Serializable record for one resource, which the field comments describe as an emoticon: its
 * numeric ID, phrase, category index, type codes, MD5 and the CM server, HTTP server and app name
 * it is fetched from. Apart from plain accessors, the only logic is getResourceStr, which packs
 * the ID, server, app name and description into one bracketed token.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

public class Resource implements Serializable{


    /**
     * The xUtils Transient annotation keeps this constant out of the database columns, while Java
     * serialization still reads it as the stream version of the class.
     */
    @Transient
    public static final long serialVersionUID = -635565766184882263L;
    // 自增ID
    public int id ;
    // 表情文字
    private String phrase;
    // 表情 资源ID
    private Long res_id;
    // 资源分类索引
    private int rindex;
    // CM服务器
    private String cmServer;
    // cm服务器 应用名称
    private String cmAppname;
    //表情的键值
    private String description;

    private int type;

    private Long ent_code;

    private int res_type;
    private String res_md5;

    public String getRes_md5() {
        return res_md5;
    }

    public void setRes_md5(String res_md5) {
        this.res_md5 = res_md5;
    }

    public String getCmhttpServer() {
        return cmhttpServer;
    }

    public void setCmhttpServer(String cmhttpServer) {
        this.cmhttpServer = cmhttpServer;
    }

    /**
     * Declared after its accessors. It is filled like the other fields and does not appear in
     * getResourceStr.
     */
    private String cmhttpServer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds "[res_id;cmServer;cmAppname;description]". For example, res_id 12, cmServer "s",
     * cmAppname "a" and description "d" give "[12;s;a;d]". A null field prints as "null", and
     * values are not escaped, so a semicolon inside one reads as an extra separator.
     */
    public String getResourceStr(){
        return new StringBuilder("[").append(res_id).append(";").append(cmServer).append(";").append(cmAppname).append(";").append(description).append("]").toString();
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public Long getRes_id() {
        return res_id;
    }

    public void setRes_id(Long res_id) {
        this.res_id = res_id;
    }

    public int getRindex() {
        return rindex;
    }

    public void setRindex(int rindex) {
        this.rindex = rindex;
    }

    public String getCmServer() {
        return cmServer;
    }

    public void setCmServer(String cmServer) {
        this.cmServer = cmServer;
    }

    public String getCmAppname() {
        return cmAppname;
    }

    public void setCmAppname(String cmAppname) {
        this.cmAppname = cmAppname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getEnt_code() {
        return ent_code;
    }

    public void setEnt_code(Long ent_code) {
        this.ent_code = ent_code;
    }

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    /**
     * Static accessor for the serialization constant. It does not depend on any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
