/*
 * Holds a department version snapshot: an overall version, an expected entry count and a map from
 * group id to group version, kept in step with a "groupid:version;" text form. The two-argument
 * constructor parses a "version,num" header and that text. setGroupVer rewrites the text from the
 * map, and setGroupVers_content parses text into the map. checkFinish compares the text's entry
 * count with num.
 */
package net.galvelix.service.entity;

import com.lidroid.xutils.db.annotation.Transient;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public  class DepartmentVer{

    	private int id;
		private Long version;
		private int num;
		/**
		 * Marked with xUtils' Transient so the map is not stored as a column; groupVers_content
		 * carries the same pairs in stored form.
		 */
		@Transient
		private Map<Long,Long> groupVers=new HashMap<Long,Long>();
		private String groupVers_content;
		
    	public DepartmentVer(){
    		
    	}
		
    	public Map<Long,Long> getGroupVers() {
			return groupVers;
		}
		
		/**
		 * 是否已收
		 * @param goupid
		 * @return
		 */
		public boolean isExist(Long goupid){
			
			return groupVers.containsKey(goupid);
		}
		public boolean checkFinish(){
			// String.split drops the trailing empty piece, so "5:7;6:9;" counts 2 entries and
			// matches num 2.
			int verNum = groupVers_content.split(";").length;
			if (verNum==num) {
				return true;
			}
			return false;
		}
		
		public void setGroupVer(Long groupid,Long version){
			groupVers.put(groupid, version);
			// The text is rebuilt from the whole map after each put, in HashMap iteration order,
			// so it need not follow insertion order.
			initGroupVers_content();
		}
		
		private void initGroupVers_content(){
			StringBuffer buffer=new StringBuffer();
			
			for(Long groupid:groupVers.keySet()){
				buffer.append(groupid+":"+groupVers.get(groupid)+";");
			}
			groupVers_content=buffer.toString();
		}
		
		public Long getGroupVer(Long groupid){
			return groupVers.get(groupid);
		}
		
		/**
		 * 判断整体版本是否和客户端一致
		 * @param obj
		 * @return
		 */
		public boolean equalsVer(DepartmentVer obj){
			if (obj==null) {
				return false;
			}
			// Unboxed subtraction compares numeric values, so two distinct Long objects holding 12
			// count as equal, where == on Long would compare identity.
			if (this.version-obj.getVersion()==0) {
				return true;
			}
			return false;
		}
		
		/**
		 * 判断客户端发送的各版本和自身是否一致
		 * @param obj
		 * @param groupid	部门id
		 * @return
		 */
		public boolean equalsGroupVer(DepartmentVer obj,Long groupid){
			if (obj==null||groupid==null) {
				return false;
			}
			// Both maps need an entry for groupid; a group missing from either side gives false.
			if (this.groupVers.get(groupid)!=null&&obj.getGroupVer(groupid)!=null&&this.groupVers.get(groupid)-obj.getGroupVer(groupid)==0) {
				return true;
			}
			return false;
		}
		
		
		public DepartmentVer(String msg_name,String msg_content){

			if (StringUtils.isNotBlank(msg_name)) {
				String[] temps=msg_name.split(",");
				// Header "12,3" sets version 12 and num 3; any other shape leaves version null and
				// num 0.
				if (temps.length==2) {
					this.version=Long.valueOf(temps[0]);
					this.num=Integer.valueOf(temps[1]);
				}
			}
			this.groupVers_content=msg_content;
			initGroupVers();
		}
		private void initGroupVers(){
			if (StringUtils.isNotBlank(groupVers_content)) {
				String[] temps = groupVers_content.split(";");
				for (String temp:temps) {
					String[] vers = temp.split(":");
					// Pieces without exactly one colon, with a blank side, or holding the literal
					// text "null" are skipped. Entries are added to the existing map without
					// clearing it, so a later setGroupVers_content merges rather than replaces.
					if (vers.length == 2 && StringUtils.isNotBlank(vers[0]) && StringUtils.isNotBlank(vers[1]) && !StringUtils.equals(vers[0], "null") &&!StringUtils.equals(vers[1], "null")) {
						groupVers.put(Long.valueOf(vers[0]), Long.valueOf(vers[1]));
					}
				}
			}
		}

		public int getId() {
			return id;
		}


		public void setId(int id) {
			this.id = id;
		}


		public Long getVersion() {
			return version;
		}


		public void setVersion(Long version) {
			this.version = version;
		}


		public int getNum() {
			return num;
		}


		public void setNum(int num) {
			this.num = num;
		}


		public String getGroupVers_content() {
			return groupVers_content;
		}


		public void setGroupVers_content(String groupVers_content) {
			this.groupVers_content = groupVers_content;
			initGroupVers();
		}



    }
