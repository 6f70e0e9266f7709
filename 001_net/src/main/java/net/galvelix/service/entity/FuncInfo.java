/*
 * Describes one function entry with display, window and resource fields, ordered by its numeric
 * display index. getIconUrl builds the icon resource address from res_http and icon_res_id.
 * getFunc_url builds the function page address from the logged-in user held in EbCache plus this
 * entry's sub_id, adding a digest parameter and an optional tab type.
 */
package net.galvelix.service.entity;

import com.misavia.utils.MD5;

import java.io.Serializable;

import net.galvelix.service.cache.EbCache;

import org.apache.commons.lang3.StringUtils;

public class FuncInfo implements Comparable<FuncInfo>,Serializable {
	private static final long serialVersionUID = -5874688234483516751L;
	
	private int id;
	private String sub_id;
	private String display_index;
	private String icon_cm_server;
	private String location;
	
	private String func_name;
	private String func_mode;
	private String win_w;
	private String win_h;
	private String func_ext;
	private String res_md5;
	private String res_http;  //格式为 ip:port，即 cm服务器地址+端口号
	private String icon_res_id;
	
	
	public static final String BC_MSG = "bc_msg"; 	  // 广播消息
	public static final String SYS_MSG = "sys_msg"; 	  // 系统消息
	
	
	public String getIcon_res_id() {
		return icon_res_id;
	}
	public void setIcon_res_id(String icon_res_id) {
		this.icon_res_id = icon_res_id;
	}
	
	public String getRes_http() {
		return res_http;
	}
	public void setRes_http(String res_http) {
		this.res_http = res_http;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSub_id() {
		return sub_id;
	}
	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}
	public String getDisplay_index() {
		return display_index;
	}
	public void setDisplay_index(String display_index) {
		this.display_index = display_index;
	}
	public String getIcon_cm_server() {
		return icon_cm_server;
	}
	public void setIcon_cm_server(String icon_cm_server) {
		this.icon_cm_server = icon_cm_server;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getFunc_name() {
		return func_name;
	}
	public void setFunc_name(String func_name) {
		this.func_name = func_name;
	}
	public String getFunc_mode() {
		return func_mode;
	}
	public void setFunc_mode(String func_mode) {
		this.func_mode = func_mode;
	}
	public String getWin_w() {
		return win_w;
	}
	public void setWin_w(String win_w) {
		this.win_w = win_w;
	}
	public String getWin_h() {
		return win_h;
	}
	public void setWin_h(String win_h) {
		this.win_h = win_h;
	}
	public String getFunc_ext() {
		return func_ext;
	}
	public void setFunc_ext(String func_ext) {
		this.func_ext = func_ext;
	}
	public String getRes_md5() {
		return res_md5;
	}
	public void setRes_md5(String res_md5) {
		this.res_md5 = res_md5;
	}
	
	/**
	 * Both indices must be non-blank; otherwise the pair compares as equal, so entries lacking an
	 * index keep their relative place in a stable sort. Indices are parsed as integers, so "10"
	 * sorts after "9". A non-numeric index makes Integer.valueOf throw NumberFormatException.
	 */
	@Override
	public int compareTo(FuncInfo arg0) {
		if (StringUtils.isNotBlank(this.display_index)&&StringUtils.isNotBlank(arg0.getDisplay_index())) {
			return Integer.valueOf(this.display_index).compareTo(Integer.valueOf(arg0.getDisplay_index()));
		}else {
			return 0;
		}
	}
	
	public String getIconUrl() {
		// Returns null unless both the host:port value and the icon resource id are present.
		if (StringUtils.isBlank(res_http) || icon_res_id == null) {
			return null;
		}
		return "http://" +res_http + "/rest.v01.ebwebcm.res?resid=" + icon_res_id;
	}
	
	public String getFunc_url(String tab_type) {
		// The current user comes from the shared system data cache; without a user, none of the
		// uid, key or address parts exist, so no URL is built.
		AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
		if (user == null) {
			return null;
		}
		// The fk value is the MD5.GetMD5Code digest of uid, acm key and sub_id joined by
		// semicolons in that order, so all three must match on the receiving side.
		String url = "http://" + user.getHttp_address() + user.getFunc_url() + "?uid=" + user.getUid() + "&ok=" + user.getOnline_key() + "&sub_id=" + this.getSub_id() + "&color=56bef5"
				+ "&fk=" + MD5.GetMD5Code(user.getUid() +";" +user.getAcm_key() + ";" +this.getSub_id());
		// tab_type is appended only when given; null leaves the query without it.
		if(tab_type != null){
			url += "&tab_type=" + tab_type; 
		}
		return url;
	}
	
	
	
}
