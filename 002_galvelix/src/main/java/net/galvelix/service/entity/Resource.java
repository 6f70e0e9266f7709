/*
 * Describes one resource as a serializable bean whose fields mirror the seven keys SysMessage
 * fills for an emotion-info message, plus a phrase string. Apart from plain accessors,
 * getResourceStr joins the id and the two CM fields into one bracketed string.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

public class Resource implements Serializable {
    
    @Transient
    public static final long serialVersionUID = -635565766184882263L;
    
    private Long res_id;
    private int index;
    private String cmServer;
    private String cmAppname;
    private int type;
    private Long ent_code;
    private int res_type;
    private String phrase;

    /**
     * Concatenation turns a null field into the text null, so res_id 12, cmServer "srv" and an
     * unset cmAppname give "[12;srv;null]". No escaping is done.
     */
    public String getResourceStr() {
        return "[" + res_id + ";" + cmServer + ";" + cmAppname + "]";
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
